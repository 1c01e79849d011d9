/*
 * Lets the user submit one line of text once. onCreate restores a previously accepted message from
 * the msg preference and, if one exists, locks the field and the upload button. onClickUpload
 * rejects blank text, then posts it with the stored member id to event2.xml on a worker thread and
 * parses the XML reply. A UI-thread Handler saves the text under msg and locks the screen only
 * when the result is success.
 */
package com.galrira.knowledgefair2016;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import com.galrira.knowledgefair2016.base.Config;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Event2Activity extends RootActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event2);
		String msg = PrefUtils.getStringPreference( getDialogContext(), "msg" );
		// A blank or whitespace-only stored value counts as no earlier submission.
		if( msg!=null&&msg.trim().length()>0){
			((EditText)findViewById( R.id.msg )).setText( msg );
			((EditText)findViewById( R.id.msg )).setEnabled( false);
			findViewById(R.id.uploadBtn).setEnabled(false);
		}
	}
	
	public void onClickUpload(View view){
		// Read once on the UI thread and captured as final, so the thread sends and the handler
		// stores exactly this text even if the field changes meanwhile.
		final String m = ((EditText)findViewById( R.id.msg )).getText().toString();
		// Whitespace-only input is rejected, but accepted text is sent untrimmed.
		if( m==null||m.trim().length()==0){
			alert("한줄 댓글을 입력해 주세요.");
		}else{
			final Context context = getDialogContext(this);
			final ProgressDialog progressDialog= ProgressDialog.show( getDialogContext(this), "", "저장중...", true );
			progressDialog.setCancelable( true );
			// Handler bound to the UI thread; -1 means a caught failure, otherwise only a result
			// of exactly success saves and locks.
			final Handler handler = new Handler(){
				public void handleMessage( Message msg){
					progressDialog.dismiss();
					if(msg.what==-1){
						alert("장애가 발생하였습니다.");
					}else{
						Bundle b = msg.getData();
						if(b!=null){
							String result = b.getString( "result" );
							if("success".equals( result)){
								// Saving m makes the next onCreate show it read-only.
								PrefUtils.setPreference( getDialogContext(), "msg", m );
								((EditText)findViewById( R.id.msg )).setEnabled( false);
								findViewById(R.id.uploadBtn).setEnabled(false);
								alert("정상적으로 등록하였습니다.");
							}else{
								alert("장애가 발생하였습니다.");
							}
						}else{
							alert("장애가 발생하였습니다.");
						}
					}
				}
			};
			
			Thread uploadThread = new Thread(){
				public void run(){
					HttpClient httpclient = new DefaultHttpClient();
					String url = Config.url + "/xml/event2.xml";
					HttpPost httppost = new HttpPost(url);

					try {
						MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

						// Both parts are UTF-8 text; the member id comes from preferences.
						reqEntity.addPart("data[Message][member_id]", new StringBody( PrefUtils.getStringPreference(context, "member_id"), 
								Charset.forName( "UTF-8")));
						reqEntity.addPart("data[Message][msg]", new StringBody( m, 
								Charset.forName( "UTF-8")));
						
						httppost.setEntity(reqEntity);
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity resEntity = response.getEntity();
						InputStream is = resEntity.getContent();
						BufferedInputStream bis = new BufferedInputStream( is, 8192 );
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						int current = 0;
						// Reads the whole reply byte by byte into a buffer that grows from 50
						// bytes, then decodes it with the platform default charset.
						while((current=bis.read())!=-1) {
							baf.append(current);
						}
						String uploadResult = new String( baf.toByteArray() );
						System.out.println( "uploadResult : "+uploadResult);
						
						// The reply is parsed with LoginHandler, and only its result entry is
						// forwarded to the handler.
						LoginHandler dHandler = new LoginHandler();  
						SAXParserFactory spf = SAXParserFactory.newInstance();  
						SAXParser sp = spf.newSAXParser();  
						XMLReader xr = sp.getXMLReader();  
						xr.setContentHandler(dHandler);  
						// 외부 엔티티는 불러오지 않는다.
						xr.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource( new StringReader( "" ) );
							}
						});
						InputSource input = new InputSource( new StringReader( uploadResult ) );  
						xr.parse(input);
						Map<String,String> r = dHandler.getData();
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString( "result", r.get( "result" ));
						msg.setData(b);
						handler.sendMessage( msg );
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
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
						// Shuts the client down on success and after every caught failure.
						httpclient.getConnectionManager().shutdown();
					}
				}
			};
			uploadThread.start();
		}
	}
}
