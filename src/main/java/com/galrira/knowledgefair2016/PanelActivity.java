/*
 * Lets the user cast up to two votes among presenter buttons and keeps them in preferences, so
 * buttons already chosen stay greyed after a restart. onCreate restores the saved picks under the
 * keys bp1 and bp2 and counts them. Each click goes to mark, which ignores repeat taps and a third
 * pick, then starts a background thread that sends the member id and choice to the select.xml
 * endpoint. That thread parses the XML reply and posts result and score in a Bundle to a Handler
 * on the UI thread, which greys the button, stores the pick in the first free key and raises the
 * count.
 */
package com.galrira.knowledgefair2016;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.galrira.knowledgefair2016.base.Config;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PanelActivity extends RootActivity {
	
	//bp 아이콘
	private RelativeLayout bp1_bg, bp2_bg, bp3_bg, bp4_bg ;
	private ImageView bp1_img, bp2_img, bp3_img, bp4_img, bp5_img ;
	/**
	 * Number of votes already cast: restored from preferences in onCreate and raised after each
	 * successful vote. mark blocks further votes once it reaches 2.
	 */
	private int totalSelectedCount=0;  
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel);
		
		bp1_img = (ImageView) findViewById(R.id.bp1_img);
		bp2_img = (ImageView) findViewById(R.id.bp2_img);
		bp3_img = (ImageView) findViewById(R.id.bp3_img);
		bp4_img = (ImageView) findViewById(R.id.bp4_img);
		
		bp1_bg = (RelativeLayout) findViewById(R.id.bp1_bg);
		bp2_bg = (RelativeLayout) findViewById(R.id.bp2_bg);
		bp3_bg = (RelativeLayout) findViewById(R.id.bp3_bg);
		bp4_bg = (RelativeLayout) findViewById(R.id.bp4_bg);
		
		// Saved picks hold the button number as text, e.g. "3"; a non-blank value means that vote
		// was already cast, so its button is shown greyed and counted.
		String bp1 = PrefUtils.getStringPreference(this.getDialogContext(), "bp1");
		if(bp1 != null && bp1.trim().length() != 0) {
			setSelected(bp1, "bp1_score");
			totalSelectedCount++;
		}
		
		String bp2 = PrefUtils.getStringPreference(this.getDialogContext(), "bp2");
		if(bp2 != null && bp2.trim().length() != 0) {
			setSelected(bp2, "bp2_score");
			totalSelectedCount++;
		}
		
	}
	
	private void setSelected(String selectedBp, String scoreKey) {
		// parseInt throws NumberFormatException if the stored text is not numeric.
		int bp = Integer.parseInt(selectedBp);
		ImageView imgView = null;
		RelativeLayout bg = null;
		
		if(bp == 1) {
			imgView = bp1_img;
			bg = bp1_bg;
		} else if(bp == 2) {
			imgView = bp2_img;
			bg = bp2_bg;
		} else if(bp == 3) {
			imgView = bp3_img;
			bg = bp3_bg;
		} else if(bp == 4) {
			imgView = bp4_img;
			bg = bp4_bg;
		} else if(bp == 5) {
			imgView = bp5_img;
			bg = bp4_bg;
		}
	
		//배경색 회색
		imgView.setImageResource( R.drawable.simsa2_button_bg1_off );
		// Tag 1 marks a button as voted; mark checks it to ignore repeat taps.
		imgView.setTag(1);
		bg.setBackgroundResource( R.drawable.simsa2_button_bg2_off );	
	}
	
	/********************** 
	 * 항목선택
	 * */
	public void onClickBp1(View view) {
		mark(1);
	}
	
	public void onClickBp2(View view) {
		mark(2);
	}
	
	public void onClickBp3(View view) {
		mark(3);
	}
	
	public void onClickBp4(View view) {
		mark(4);
	}
	
	public void onClickBp5(View view) {
		mark(5);
	}
	
	public void mark(final int bp) {
		ImageView imgView = null;
		RelativeLayout bg = null ;
		
		if(bp == 1) {
			imgView = bp1_img;
			bg = bp1_bg;
		} else if(bp == 2) {
			imgView = bp2_img;
			bg = bp2_bg;
		} else if(bp == 3) {
			imgView = bp3_img;
			bg = bp3_bg;
		} else if(bp == 4) {
			imgView = bp4_img;
			bg = bp4_bg;
		}
		
		 
		// A button already voted on returns silently without sending a request.
		if(imgView.getTag() != null && (Integer)imgView.getTag() == 1) {
			return;
		}
		
		// With two votes cast, further taps only alert and send nothing.
		if(totalSelectedCount == 2) {
			alert("발표자 2명을 이미 선택하셨습니다.");
			return;
		}
		
		// The dialog is cancelable, so the user may dismiss it while the request is still running;
		// handleMessage dismisses it again when the reply arrives.
		final ProgressDialog progressDialog = ProgressDialog.show(PanelActivity.this.getDialogContext(PanelActivity.this), "", "투표중...", true);
		progressDialog.setCancelable(true); 
		
		// Copied to a final local so the anonymous Handler can capture it.
		final RelativeLayout finalBg = bg;
		
		/** 핸들러 */
		final Handler handler = new Handler(){

			// Runs on the thread that created the Handler, here the UI thread, so view and dialog
			// calls are allowed. A result of "end" means voting is closed, "success" records the
			// vote, and any other value, including no value at all, shows the failure alert.
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				
				ImageView imgView = null;
				
				Bundle b = msg.getData();
				if(b == null) {
					PanelActivity.this.alert("장애가 발생하였습니다.");
					return;
				}
				
				String result = b.getString("result");
				b.getString("score");
				if("end".equals(result)) {
					PanelActivity.this.alert("종료된 투표입니다.");
				} else if("success".equals(result)) {
				
					if(bp == 1) {
						imgView = bp1_img;
						 
					} else if(bp == 2) {
						imgView = bp2_img;
						 
					} else if(bp == 3) {
						imgView = bp3_img;
						 
					} else if(bp == 4) {
						imgView = bp4_img;
						 
					} else if(bp == 5) {
						imgView = bp5_img;
						 
					}
				
					//배경색 회색
					imgView.setImageResource( R.drawable.simsa2_button_bg1_off );
					imgView.setTag(1);
					if(finalBg != null) {
						finalBg.setBackgroundResource( R.drawable.simsa2_button_bg2_off );	
					}
				
					// Fills bp1 first and bp2 second: if bp1 already holds "3", a vote for 2
					// writes "2" to bp2 and the count goes from 1 to 2.
					String bp1 = PrefUtils.getStringPreference(PanelActivity.this.getDialogContext(), "bp1");
					if(bp1 != null && bp1.trim().length() != 0) {					
						PrefUtils.setPreference(PanelActivity.this.getDialogContext(), "bp2", String.valueOf(bp));
					} else {
						PrefUtils.setPreference(PanelActivity.this.getDialogContext(), "bp1", String.valueOf(bp));					
					}
					totalSelectedCount++;
					PanelActivity.this.alert("정상적으로 투표하였습니다.");
				} else {
					PanelActivity.this.alert("장애가 발생하였습니다.");
				}
			}
		}; 
		
		// Network I/O runs off the UI thread; results reach the views only through handler.
		Thread voteThread = new Thread(){
			public void run(){
				
				String memberId = PrefUtils.getStringPreference(PanelActivity.this.getDialogContext(), "member_id");
				HttpClient httpclient = new DefaultHttpClient();
				// Builds the GET query from the stored member id and the chosen button number,
				// e.g. bp=2.
				String url = Config.url + "/xml/select.xml?member_id="+memberId+"&bp="+bp;
				HttpGet httpget = new HttpGet(url);
				
				try {
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity he = response.getEntity();
					
					InputStream is = he.getContent();
					
					BufferedInputStream bis = new BufferedInputStream(is , 8192);		
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					
					int current = 0;
					// Reads byte by byte through the 8 KB buffer into a growable array until the
					// stream ends.
					while((current = bis.read()) != -1) {
						baf.append(current);
					}
					
					// Decodes the bytes with the platform default charset.
					String voteResult = new String(baf.toByteArray());
					
					System.out.println("voteResult : "+voteResult);
					LoginHandler dHandler = new LoginHandler();

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(dHandler);
					
					InputSource input = new InputSource(new StringReader(voteResult));
					xr.parse(input);

					// The parsed map supplies the result and score values passed on to the
					// handler.
					Map<String, String> r = dHandler.getData();
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("result", r.get("result"));
					b.putString("score", r.get("score"));
				
					msg.setData(b);
					handler.sendMessage(msg);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Every failure sends what=-1 with no data, so handleMessage finds no result
					// and shows the failure alert.
					handler.sendEmptyMessage(-1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} catch (SAXException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} finally {
					// Runs on both the success and the failure path, releasing the client's
					// connections after each vote.
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		voteThread.start();		
	}
}
