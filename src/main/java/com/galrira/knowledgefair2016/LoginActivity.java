/*
 * Logs a member in. onClickLogin sends the id and password as URL-encoded query parameters of a
 * GET to the server's login endpoint on a worker thread. The worker parses the XML reply with
 * LoginHandler, stores the resulting map in field r, then signals a UI-thread Handler with what 0,
 * or with -1 on a checked failure. The Handler shows a welcome dialog only when result is "0",
 * otherwise a toast. Confirming saves the member details, opens MainActivity and finishes this
 * activity; the other button only clears the fields. onClickJoin opens JoinActivity.
 */
package com.galrira.knowledgefair2016;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LoginActivity extends RootActivity
{

	/**
	 * Shared between the worker thread, which replaces it right before sending its message, and
	 * the Handler, which reads it. Starting with an empty map keeps the containsKey check valid
	 * before any reply.
	 */
	private Map<String, String> r = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

	}

	public void onClickLogin(View view)
	{
		final Context context = getDialogContext();
		final String loginId = ((EditText) findViewById(R.id.loginId)).getText().toString();
		final String loginPwd = ((EditText) findViewById(R.id.loginPwd)).getText().toString();

		final ProgressDialog progressDialog = ProgressDialog.show(getDialogContext(this), "", "로그인중...", true);
		progressDialog.setCancelable(true);

		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				// Success needs all three: no failure signal, a result entry, and the exact text
				// "0". For example, <result>0</result> opens the welcome dialog, while
				// <result>1</result>, no result element, or any what -1 shows the toast.
				if (msg.what != -1 && r.containsKey("result")
						&& r.get("result").equals("0"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this.getDialogContext());
					// The name comes from the reply. If it is missing, string concatenation
					// inserts the text null.
					builder.setMessage(r.get("name") + "님 환영합니다.").setCancelable(false)
							.setPositiveButton("확인", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// The login id comes from the field and the rest from the
									// reply. is_special is what MainActivity later compares with
									// "Y" or "N" to gate its two boards.
									PrefUtils.setPreference(context, "loginId", loginId);
									PrefUtils.setPreference(context, "is_special", r.get("is_special"));
									PrefUtils.setPreference(context, "member_id", r.get("member_id"));
									PrefUtils.setPreference(context, "name", r.get("name"));
									PrefUtils.setPreference(context, "loggined", true);
									dialog.cancel();
									Intent intent = new Intent(LoginActivity.this.getDialogContext(),
											MainActivity.class);
									LoginActivity.this.startActivity(intent);
									// Finishing removes the login screen, so Back from
									// MainActivity does not return here.
									LoginActivity.this.finish();
								}
							}).setNegativeButton("로그아웃", new DialogInterface.OnClickListener()
							{
								// Clears both fields and saves nothing, leaving the user on the
								// login screen.
								public void onClick(DialogInterface dialog, int id)
								{
									((EditText) LoginActivity.this.findViewById(R.id.loginId)).setText("");
									((EditText) LoginActivity.this.findViewById(R.id.loginPwd)).setText("");
									dialog.cancel();
								}
							});
					AlertDialog welcomeDialog = builder.create();
					welcomeDialog.show();
				}
				else
				{
					Toast.makeText(context, "아이디와 비밀번호를 확인하세요.", Toast.LENGTH_SHORT).show();
				}
			}
		};

		Thread loginThread = new Thread()
		{
			public void run()
			{
				HttpClient httpclient = new DefaultHttpClient();

				// Uri.encode percent-encodes both values, so characters such as & or spaces in the
				// id or password cannot split the query string.
				String url = Config.url + "/xml/login.xml?loginId=" + Uri.encode(loginId) + "&loginPwd=" + Uri.encode(loginPwd);
				System.out.println("loginId : " + loginId);

				HttpGet httpget = new HttpGet(url);

				InputStream is;
				String loginResult;
				try
				{
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity he = response.getEntity();
					is = he.getContent();

					// Same byte-by-byte read as registration, decoded with the platform default
					// charset.
					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while ((current = bis.read()) != -1)
					{
						baf.append(current);
					}
					loginResult = new String(baf.toByteArray());
					System.out.println("loginResult : " + loginResult);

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
					InputSource input = new InputSource(new StringReader(loginResult));

					xr.parse(input);

					// Replaces the shared map before signalling, because the Handler reads r and
					// not the message.
					r = dHandler.getData();

					// what 0 only says the request and parse completed. The Handler decides
					// success from the result value.
					handler.sendEmptyMessage(0);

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
					// Releases the client's connections on success and on every caught failure.
					httpclient.getConnectionManager().shutdown();
				}

			}
		};

		loginThread.start();

	}

	/**
	 * 회원가입 화면으로 이동합니다.
	 * 
	 * @param view
	 */
	public void onClickJoin(View view)
	{
		// The login activity is not finished here, so Back from the join screen returns to it.
		Intent intent = new Intent(this.getDialogContext(), JoinActivity.class);
		this.startActivity(intent);
	}

}
