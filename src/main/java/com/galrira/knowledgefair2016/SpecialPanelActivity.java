/*
 * Lets the user score up to five booths and remembers which ones were scored. onCreate restores
 * earlier scores from preferences through setSelected. Each onClickBpN button opens the score list
 * in selectScore, and the chosen value goes to mark. mark sends it to the server on a worker
 * thread, and a Handler on the UI thread updates the views and preferences. For booth N, the
 * preference key "bpN" holds the string N and "bpN_score" holds the chosen score, so both onCreate
 * and mark must use that key pattern.
 */
package com.galrira.knowledgefair2016;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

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

public class SpecialPanelActivity extends RootActivity {

	private TextView bp1_score;
	private TextView bp2_score;
	private TextView bp3_score;
	private TextView bp4_score;
	private ImageView bp1_img;
	private ImageView bp2_img;
	private ImageView bp3_img;
	private ImageView bp4_img;
	private ImageView bp5_img;
	private TextView bp5_score;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_panel);

		// Only the first four score and image views are looked up here.
		bp1_score = (TextView) findViewById(R.id.bp1_score);
		bp2_score = (TextView) findViewById(R.id.bp2_score);
		bp3_score = (TextView) findViewById(R.id.bp3_score);
		bp4_score = (TextView) findViewById(R.id.bp4_score);

		bp1_img = (ImageView)findViewById(R.id.bp1_img);
		bp2_img = (ImageView)findViewById(R.id.bp2_img);
		bp3_img = (ImageView)findViewById(R.id.bp3_img);
		bp4_img = (ImageView)findViewById(R.id.bp4_img);

		// A booth counts as already scored only when "bpN" holds a non-blank value; null or
		// whitespace leaves its views as the layout defines them.
		String bp1 = PrefUtils.getStringPreference(getDialogContext(), "bp1");
		if (bp1 != null && bp1.trim().length() != 0) {
			setSelected(bp1, "bp1_score");
		}
		String bp2 = PrefUtils.getStringPreference(getDialogContext(), "bp2");
		if (bp2 != null && bp2.trim().length() != 0) {
			setSelected(bp2, "bp2_score");
		}
		String bp3 = PrefUtils.getStringPreference(getDialogContext(), "bp3");
		if (bp3 != null && bp3.trim().length() != 0) {
			setSelected(bp3, "bp3_score");
		}
		String bp4 = PrefUtils.getStringPreference(getDialogContext(), "bp4");
		if (bp4 != null && bp4.trim().length() != 0) {
			setSelected(bp4, "bp4_score");
		}
		String bp5 = PrefUtils.getStringPreference(getDialogContext(), "bp5");
		if (bp5 != null && bp5.trim().length() != 0) {
			setSelected(bp5, "bp5_score");
		}

	}

	/**
	 * Shows the stored score for one booth and hides its image. The parsed value of selectedBp
	 * picks the views, and scoreKey only picks the preference to read. For example,
	 * setSelected("3", "bp3_score") uses bp3_score/bp3_img and reads "bp3_score". A non-numeric
	 * value makes parseInt throw, and a number outside 1..5 leaves both views null.
	 */
	private void setSelected(String selectedBp, String scoreKey) {
		int bp = Integer.parseInt(selectedBp);
		TextView scoreTV = null;
		ImageView imgView = null;

		if (bp == 1) {
			scoreTV = bp1_score;
			imgView = bp1_img;
		} else if (bp == 2) {
			scoreTV = bp2_score;
			imgView = bp2_img;
		} else if (bp == 3) {
			scoreTV = bp3_score;
			imgView = bp3_img;
		} else if (bp == 4) {
			scoreTV = bp4_score;
			imgView = bp4_img;
		}else if (bp == 5) {
			scoreTV = bp5_score;
			imgView = bp5_img;
		}

		scoreTV.setVisibility(View.VISIBLE);
		String score = PrefUtils.getStringPreference(getDialogContext(), scoreKey);
		// A booth marked as scored but with a missing score still shows the "-" placeholder.
		if(score == null || score.trim().length() == 0){
			score = "-";
		}
		scoreTV.setText(score + "점");
		
		imgView.setVisibility(View.GONE);
		imgView.setTag(1);
	}

	public void onClickBp1(final View view) {
		selectScore(1);
	}

	public void onClickBp2(final View view) {
		selectScore(2);
	}

	public void onClickBp3(final View view) {
		selectScore(3);
	}

	public void onClickBp4(final View view) {
		selectScore(4);
	}
	public void onClickBp5(final View view) {
		selectScore(5);
	}

	public void selectScore(final int bp){

		// Builds 21 choices in steps of 5, from "100" at i = 0 down to "0" at i = 20.
		final String[] items = new String[21];
		for (int i = 0; i <= 20; i++) {
			items[i] = String.valueOf(100 - (i * 5));
		}
		// The overridden getView writes the score plus a suffix into text1 of each row, so the
		// list shows more than the plain items array.
		ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.score_list_row, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Reuses a recycled row when the list supplies one and inflates a new row only
				// when it does not.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.score_list_row, null);
				}

				TextView tv = (TextView) convertView.findViewById(R.id.text1);
				tv.setText(items[position] + " 점");
				return convertView;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		builder.setTitle("점수를 선택하세요.");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The clicked position indexes the same items array, so mark receives the bare
				// number without the suffix.
				mark(bp, items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void mark(final int bp, final String score) {
		// The progress dialog stays up until handleMessage dismisses it, and every outcome path
		// sends a message. It is cancelable, so the user can dismiss it early, but the request
		// keeps running.
		final ProgressDialog progressDialog = ProgressDialog.show(getDialogContext(this), "", "채점중...", true);
		progressDialog.setCancelable(true);
		// Created here on the calling UI thread, so handleMessage runs on that thread and can
		// touch views the worker thread must not.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				Bundle b = msg.getData();
				if(b != null){
					String result = b.getString("result");
					// The server's "result" value picks the outcome: "end" shows a closed-vote
					// alert, and "success" saves and shows the score. Anything else, including a
					// missing value, shows the error alert.
					if("end".equals(result)){
						alert("종료된 투표입니다.");
					}else if("success".equals(result)){
						TextView scoreTV = null;
						ImageView imgView = null;
						if(bp == 1){
							scoreTV = bp1_score;
							imgView = bp1_img;
							// Storing "bpN" = N is what makes onCreate restore this booth through
							// setSelected on the next launch.
							PrefUtils.setPreference(getDialogContext(), "bp1", "" + 1);
							PrefUtils.setPreference(getDialogContext(), "bp1_score", score);
						}else if(bp == 2){
							scoreTV = bp2_score;
							imgView = bp2_img;
							PrefUtils.setPreference(getDialogContext(), "bp2", "" + 2);
							PrefUtils.setPreference(getDialogContext(), "bp2_score", score);
						}else if(bp == 3){
							scoreTV = bp3_score;
							imgView = bp3_img;
							PrefUtils.setPreference(getDialogContext(), "bp3", "" + 3);
							PrefUtils.setPreference(getDialogContext(), "bp3_score", score);
						}else if(bp == 4){
							scoreTV = bp4_score;
							imgView = bp4_img;
							PrefUtils.setPreference(getDialogContext(), "bp4", "" + 4);
							PrefUtils.setPreference(getDialogContext(), "bp4_score", score);
						}else if(bp == 5){
							scoreTV = bp5_score;
							imgView = bp5_img;
							PrefUtils.setPreference(getDialogContext(), "bp5", "" + 5);
							PrefUtils.setPreference(getDialogContext(), "bp5_score", score);
						}
						
						scoreTV.setVisibility(View.VISIBLE);
						scoreTV.setText(score + "점");
						imgView.setVisibility(View.GONE);
						alert("정상적으로 채점하였습니다.");
					}else{
						// Failure paths send an empty message with no "result" key, so they end up
						// here.
						alert("장애가 발생하였습니다.");
					}					
				}else{
					alert("장애가 발생하였습니다.");
				}
				
			}
		};

		Thread markThread = new Thread() {
			@Override
			public void run() {
				String memberId = PrefUtils.getStringPreference(getDialogContext(), "member_id");

				HttpClient httpclient = new DefaultHttpClient();
				// Sends the score as query parameters of a GET request. For example, bp = 2 and
				// score "85" give ".../xml/mark.xml?member_id=<id>&bp=2&score=85". The values are
				// concatenated without URL encoding.
				String url = Config.url + "/xml/mark.xml?member_id=" + memberId + "&bp=" + bp
						+ "&score=" + score;
				HttpGet httpget = new HttpGet(url);

				try {
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity he = response.getEntity();
					InputStream is = he.getContent();

					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;

					// Copies the response one byte at a time into a buffer that grows from 50
					// bytes as needed.
					while ((current = bis.read()) != -1) {
						baf.append(current);
					}

					// Decodes the bytes with the platform default charset.
					String markResult = new String(baf.toByteArray());
					System.out.println("markResult : " + markResult);

					// 파싱
					LoginHandler dHandler = new LoginHandler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// external entities in the server response are not resolved
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(dHandler);
					InputSource input = new InputSource(new StringReader(markResult));
					xr.parse(input);

					// Only the "result" entry collected by LoginHandler is forwarded to the UI
					// thread.
					Map<String, String> r = dHandler.getData();
					
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("result", r.get("result"));					
					msg.setData(b);
					handler.sendMessage(msg);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Every exception ends in an empty message, so the progress dialog is always
					// dismissed.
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
					// Runs on success and on failure, releasing the connection manager's
					// connections.
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		markThread.start();
	}

}
