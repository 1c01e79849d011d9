/*
 * Registers a new member. onClickJoin checks three text fields, then shows a cancelable progress
 * dialog and starts a worker thread. The worker posts the fields as a multipart form to the
 * server's registration endpoint, reads the whole XML reply and parses it with LoginHandler. It
 * passes "result" and "member_id" to a UI-thread Handler in a Bundle, or sends an empty message
 * with what -1 on a checked failure. The Handler dismisses the progress dialog and picks a
 * success, duplicate-id or failure dialog; login state is saved only when the user confirms
 * success.
 */
package com.galrira.knowledgefair2016;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class JoinActivity extends RootActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
	}

	public void onClickJoin(View view)
	{
		final String loginId = ((EditText) findViewById(R.id.loginId)).getText().toString();
		final String loginPwd = ((EditText) findViewById(R.id.loginPwd)).getText().toString();
		final String name = ((EditText) findViewById(R.id.name)).getText().toString();

		// Fields are checked in the order id, password, name. Only the first empty one is
		// reported, and nothing is sent to the server until all three are filled.
		if (loginId == null || loginId.length() == 0)
		{
			alert("아이디를 입력하세요.");
			return;
		}
		if (loginPwd == null || loginPwd.length() == 0)
		{
			alert("비밀번호를 입력하세요.");
			return;
		}
		if (name == null || name.length() == 0)
		{
			alert("이름을 입력하세요.");
			return;
		}

		// Kept final so the dialog's click listener can still write preferences after the worker
		// thread has ended.
		final Context context = getDialogContext(this);
		final ProgressDialog progressDialog = ProgressDialog.show(getDialogContext(this), "", "가입중...", true);
		// Cancelling only closes the progress dialog. The worker thread keeps running, and the
		// Handler still dismisses the dialog and shows whatever result arrives.
		progressDialog.setCancelable(true);

		// A Handler built with no Looper binds to the calling thread, here the UI thread.
		// handleMessage can therefore touch dialogs and views, while the worker only sends
		// messages.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				// -1 is the failure signal from the catch blocks. A successful reply arrives as a
				// plain Message, whose what defaults to 0, carrying a Bundle.
				if (msg.what != -1)
				{
					Bundle b = msg.getData();
					if (b != null)
					{
						// Holds the text of the reply's result element. If that element was absent
						// this is null, and because equals is called on the literals, null falls
						// through to the generic failure alert.
						String result = b.getString("result");
						final String member_id = b.getString("member_id");
						if ("success".equals(result))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(JoinActivity.this
									.getDialogContext());
							// The dialog cannot be dismissed without pressing the button, so
							// preferences are written only through that click.
							builder.setMessage("정상적으로 가입하였습니다.").setCancelable(false)
									.setPositiveButton("확인", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
											PrefUtils.setPreference(context, "loginId", loginId);
											PrefUtils.setPreference(context, "name", name);
											// is_special is always "N" for a fresh registration.
											// MainActivity therefore opens the attendee board and
											// refuses the special board for this account.
											PrefUtils.setPreference(context, "is_special", "N");
											PrefUtils.setPreference(context, "member_id", member_id);
											PrefUtils.setPreference(context, "loggined", true);
											Intent intent = new Intent(JoinActivity.this.getDialogContext(),
													MainActivity.class);
											JoinActivity.this.startActivity(intent);
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
						else if ("duplicated".equals(result))
						{
							// The id is read again from the field for the message; the dialog is
							// given a BackwardAlertListener bound to this activity.
							alert("아이디 " + ((EditText) JoinActivity.this.findViewById(R.id.loginId)).getText().toString() + "는 이미 가입되어있습니다.", new BackwardAlertListener(JoinActivity.this));
						}
						else
						{
							alert("장애가 발생하였습니다.");
						}
					}
					else
					{
						alert("장애가 발생하였습니다.");
					}
				}
				else
				{
					alert("장애가 발생하였습니다.");
				}
			}
		};

		Thread joinThread = new Thread()
		{
			public void run()
			{
				HttpClient httpclient = new DefaultHttpClient();

				// Config.url is the server base and the registration path is appended to it.
				String url = Config.url + "/xml/regist.xml";

				HttpPost httppost = new HttpPost(url);

				InputStream is;
				String joinResult;
				try
				{

					// Each part is a UTF-8 StringBody, so non-ASCII names and ids keep their
					// characters. The org field is always sent as an empty string.
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

					reqEntity.addPart("data[Member][email]", new StringBody(loginId, Charset.forName("UTF-8")));
					reqEntity.addPart("data[Member][pwd]", new StringBody(loginPwd, Charset.forName("UTF-8")));
					reqEntity.addPart("data[Member][org]", new StringBody("", Charset.forName("UTF-8")));
					reqEntity.addPart("data[Member][name]", new StringBody(name, Charset.forName("UTF-8")));

					httppost.setEntity(reqEntity);

					HttpResponse response = httpclient.execute(httppost);
					HttpEntity he = response.getEntity();
					is = he.getContent();

					// Reads one byte at a time through an 8192-byte buffer into a ByteArrayBuffer
					// that starts at 50 bytes and grows. The bytes are then decoded with the
					// platform default charset.
					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while ((current = bis.read()) != -1)
					{
						baf.append(current);
					}
					joinResult = new String(baf.toByteArray());
					System.out.println("joinResult : " + joinResult);

					// Parsing
					LoginHandler dHandler = new LoginHandler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(dHandler);
					// external entities are never resolved
					xr.setEntityResolver(new EntityResolver()
					{
						public InputSource resolveEntity(String publicId, String systemId)
						{
							return new InputSource(new StringReader(""));
						}
					});
					// The parser reads from the string already held in memory, not from the
					// network stream.
					InputSource input = new InputSource(new StringReader(joinResult));

					xr.parse(input);

					// The map holds only the keys of elements that appeared in the reply. For
					// example, a reply with just result yields no member_id, and the Bundle then
					// holds null for it.
					Map<String, String> r = dHandler.getData();

					Message msg = new Message();

					Bundle b = new Bundle();

					b.putString("result", r.get("result"));
					b.putString("member_id", r.get("member_id"));

					msg.setData(b);

					handler.sendMessage(msg);

				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				catch (ParserConfigurationException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				catch (SAXException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				finally
				{
					// Runs on success and on every caught failure, releasing the client's
					// connections.
					httpclient.getConnectionManager().shutdown();
				}

			}
		};

		joinThread.start();

	}

	private void duplicated()
	{
	}
}
