/*
 * Lets the user pick one photo from the gallery or take one with the camera, shows it rotated
 * upright according to its EXIF tag, and uploads it once as a PNG. onClickChoosePic starts the
 * picker with request code 0 or 1, and onActivityResult decodes the returned file into bm1.
 * onClickUpload writes bm1 to a PNG on a worker thread, posts it with the stored member id, and
 * hands the parsed result back to a UI-thread Handler. On success the PNG path is saved under the
 * preference key bm1, which onCreate reads to show that image and disable both controls.
 */
package com.galrira.knowledgefair2016;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Event1Activity extends RootActivity{
	/**
	 * Target file of the camera capture, set when the camera button is pressed and read in
	 * onActivityResult case 1; being static, it is shared by every instance in the process, so it
	 * still holds the path if a different instance receives the result.
	 */
	public static Uri imageUri;
	/**
	 * Rotated image from the latest pick; null until a pick decodes, and onClickUpload refuses to
	 * upload while it is null.
	 */
	private Bitmap bm1;
	/**
	 * Path of the uploaded PNG: loaded from the bm1 preference in onCreate, overwritten by the
	 * upload thread before it reports, and persisted by the handler only on success.
	 */
	private String picPath;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event1);
		
		// A non-blank stored path means an earlier upload succeeded, so the picker and upload
		// button are disabled and the saved PNG is shown instead.
		picPath = PrefUtils.getStringPreference( getDialogContext(), "bm1" );
		if( picPath!=null&&picPath.trim().length()>0){
			// 저장된 값이 있는 경우 클릭 되지 않게 해준다.
			findViewById(R.id.cameraIcon).setEnabled(false);
			findViewById(R.id.uploadBtn).setEnabled(false);
			
			InputStream is;
			try {
				is = new FileInputStream(new File(picPath));
				BufferedInputStream bis = new BufferedInputStream(is);
				
				Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				((ImageView) findViewById(R.id.cameraIcon)).setImageBitmap(bm);
			} catch (IOException e) {
				// A missing or unreadable file is only logged; the controls stay disabled and the
				// view keeps whatever the layout set.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 앨범 선택 기능
	 * @param view
	 */
	public void onClickChoosePic(View view){
		// Three-button chooser: positive opens the gallery (request 0), neutral the camera
		// (request 1), negative only closes.
		OpenAlertDialog openAlertDialog = new OpenAlertDialog(getDialogContext());
		// Each button's handler clears this flag again before calling dismiss().
		openAlertDialog.setStayOpen(true);
		openAlertDialog.setTitle("이미지 선택 방법을 선택하세요.");
		openAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "갤러리", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent( Intent.ACTION_PICK );
				intent.setType("image/*");
				// Request code 0 selects the gallery branch of onActivityResult, which reads the
				// picked image from the returned intent's data URI.
				startActivityForResult( intent, 0);
				
				((OpenAlertDialog) dialog).setStayOpen(false);
				dialog.dismiss();
			}
		});
		openAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "카메라", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The capture goes to a new file in the external storage root named by the current
				// time in milliseconds plus .jpg; EXTRA_OUTPUT makes the camera write there, so
				// case 1 reads the image from imageUri rather than from the result intent.
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
				Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult( intent, 1);
				
				((OpenAlertDialog) dialog).setStayOpen(false);
				dialog.dismiss();
			}
		});
		openAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "닫기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				((OpenAlertDialog) dialog).setStayOpen(false);
				dialog.dismiss();
			}
		});
		openAlertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// Other request codes, and any result other than RESULT_OK, are ignored, leaving bm1 and
		// the view unchanged.
		switch(requestCode) { 
		case 0:
			if(resultCode == RESULT_OK){ 
				Uri currImageURI = imageReturnedIntent.getData();
				
				// getRealPathFromURI, inherited, turns the gallery URI into a file path, which
				// both FileInputStream and ExifInterface below need.
				String realPathFromURI = getRealPathFromURI(currImageURI);
				try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each side, one sixteenth of the pixels: a 4000x3000
				// photo becomes a 1000x750 bitmap, keeping memory low for display and upload.
				options.inSampleSize = 4;
				options.inPurgeable = true;
				FileInputStream fis = new FileInputStream(realPathFromURI);
				Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				// The decoded bitmap ignores the EXIF orientation tag, so the tag is read from the
				// same file and applied by rotate; a missing tag defaults to ORIENTATION_NORMAL,
				// meaning no rotation.
				ExifInterface exifInterface = new ExifInterface(realPathFromURI);
				int exifOrientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int exifDegree = exifOrientationToDegrees(exifOrientation);
				// An exception before this line keeps the previous bm1; a stream that decodes to
				// null sets bm1 to null, since rotate returns null unchanged.
				bm1 = rotate(bm, exifDegree);
				ImageView imageView = (ImageView) findViewById(R.id.cameraIcon);
				imageView.setImageBitmap(bm1);
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if(resultCode == RESULT_OK){ 
				// Same decode, EXIF and rotate steps as case 0, applied to the file the camera
				// wrote at imageUri.
				String realPathFromURI = imageUri.getPath();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					options.inPurgeable = true;
					FileInputStream fis = new FileInputStream(realPathFromURI);
					Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
					fis.close();
					ExifInterface exifInterface = new ExifInterface(realPathFromURI);
					int exifOrientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					int exifDegree = exifOrientationToDegrees(exifOrientation);
					bm1 = rotate(bm, exifDegree);
					ImageView imageView = (ImageView) findViewById(R.id.cameraIcon);
					imageView.setImageBitmap(bm1);
					imageView.invalidate();
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 *  EXIF정보를 회전각도로 변환하는 메서드
	 * @param exifOrientation EXIF 회전각
	 * @return 실제 각도
	 */
	public int exifOrientationToDegrees(int exifOrientation) { 
	    // Only the three pure rotations map to an angle; NORMAL, UNDEFINED and the flip or
	    // transpose values all yield 0, so mirrored images are left as they are.
	    if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { 
	        return 90; 
	    } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { 
	        return 180; 
	    } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { 
	        return 270; 
	    } 
	    return 0; 
	}
	
	/**
	 * 이미지를 회전시킵니다.
	 * 
	 * @param bitmap 비트맵 이미지
	 * @param degrees 회전 각도
	 * @return 회전된 이미지
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) { 
	    if(degrees != 0 && bitmap != null) { 
	        // Rotating about the centre and letting createBitmap size the result to the rotated
	        // bounds turns, for example, a 1000x750 bitmap rotated by 90 into a 750x1000 one.
	        Matrix m = new Matrix(); 
	        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
	        try { 
	            // filter=true smooths the resampled pixels; createBitmap may hand back the same
	            // object, hence the identity check before recycling.
	            Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true); 
	            if(bitmap != converted) { 
	                // The input is recycled once a new bitmap exists, so callers must use the
	                // returned bitmap and drop their reference to the argument.
	                bitmap.recycle(); 
	                bitmap = converted; 
	            } 
	        } catch(OutOfMemoryError ex) { 
	        } 
	    } 
	    // After an OutOfMemoryError the unrotated input is returned intact; null input and 0
	    // degrees also come back unchanged.
	    return bitmap; 
	}
	public void onClickUpload(View view){
		// Nothing is sent until a pick has set bm1.
		if( bm1==null){
			alert("사진을 선택해 주세요.");
		}else{
			final Context context = getDialogContext(this);
			// Indeterminate progress dialog that the user may cancel; otherwise the handler
			// dismisses it when the thread reports.
			final ProgressDialog progressDialog= ProgressDialog.show( getDialogContext(this), "", "저장중...", true );
			progressDialog.setCancelable( true );
			// Created on the UI thread during the click, this Handler runs handleMessage there, so
			// the worker reports through it instead of touching views; what == -1 signals any
			// caught failure, otherwise the bundle's result string decides.
			final Handler handler = new Handler(){
				public void handleMessage( Message msg){
					progressDialog.dismiss();
					if(msg.what==-1){
						alert("장애가 발생하였습니다.");
					}else{
						Bundle b = msg.getData();
						if(b!=null){
							String result = b.getString( "result" );
							// Only the exact string success counts; a missing result entry gives
							// null and falls through to the failure alert.
							if("success".equals( result)){
								// Persists the path of the PNG the worker just wrote, which the
								// next onCreate uses to lock the screen and show the image.
								PrefUtils.setPreference( getDialogContext(), "bm1", picPath );
								findViewById(R.id.cameraIcon).setEnabled(false);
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
			
			// Network, file and parsing work runs off the UI thread; each caught failure sends -1,
			// and a parsed reply sends the result bundle.
			Thread uploadThread = new Thread(){
				public void run(){
					HttpClient httpclient = new DefaultHttpClient();
					String url = Config.url + "/xml/event1.xml";
					HttpPost httppost = new HttpPost(url);

					try {
						MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

						// Multipart form whose first part is the member id read from preferences,
						// sent as UTF-8 text.
						reqEntity.addPart("data[Member][member_id]", new StringBody( PrefUtils.getStringPreference(context, "member_id"), 
								Charset.forName( "UTF-8")));
						if(bm1!=null){
							// The image is written to a new PNG in the external storage root named
							// by the current time in milliseconds; the part sent to the server
							// gets its own, separately taken timestamp name.
							picPath = Environment.getExternalStorageDirectory() + File.separator+ System.currentTimeMillis() + ".png";
							try
							{
								FileOutputStream out = new FileOutputStream(picPath);
								// PNG is lossless, so quality 100 has no effect; a write failure
								// reports -1 and returns before any request is made, and the
								// finally block still shuts the client down.
								bm1.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
								return;
							}
							File f = new File(picPath);
							FileBody fb = new FileBody(f, System.currentTimeMillis() + ".png", "image/png", "UTF-8");
							reqEntity.addPart("data[Member][pic]", fb);
						}
						httppost.setEntity(reqEntity);
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity resEntity = response.getEntity();
						InputStream is = resEntity.getContent();
						BufferedInputStream bis = new BufferedInputStream( is, 8192 );
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						int current = 0;
						// Reads the whole reply byte by byte through the 8 KB buffer into a
						// ByteArrayBuffer that starts at 50 bytes and grows as needed.
						while((current=bis.read())!=-1) {
							baf.append(current);
						}
						// Decoded with the platform default charset.
						String uploadResult = new String( baf.toByteArray() );
						System.out.println( "uploadResult : "+uploadResult);
						
						// The reply XML is parsed with LoginHandler, whose getData map must hold a
						// result entry for the upload to count as done.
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
						// Parses the buffered text, since the response stream was already read to
						// its end above.
						InputSource input = new InputSource( new StringReader( uploadResult ) );  
						xr.parse(input);
						Map<String,String> r = dHandler.getData();
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString( "result", r.get( "result" ));
						msg.setData(b);
						// Only the result value travels to the UI thread; other entries of the map
						// are dropped.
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
						// Runs on every path, including the early return after a failed PNG write,
						// releasing the client's connections.
						httpclient.getConnectionManager().shutdown();
					}
				}
			};
			uploadThread.start();
		}
	}
}
