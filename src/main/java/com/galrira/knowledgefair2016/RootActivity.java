/*
 * Base for the app's screens: it builds a one-button confirmation dialog on a window that can host
 * it, and it turns a picked gallery image URI into a file path through the media content provider.
 * When a screen is embedded in another activity, alert() shows its dialog on the host activity
 * instead.
 */
package com.galrira.knowledgefair2016;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 모든 화면의 기본 클래스: 팝업창과 갤러리 이미지 경로 조회를 제공합니다.
 */
public class RootActivity extends Activity
{

	/**
	 * 팝업창을 띄울 Context (탭 안의 화면이면 부모 화면)
	 */
	public Context getDialogContext()
	{
		return getDialogContext(this);
	}

	public Context getDialogContext(Activity activity)
	{
		// For a screen hosted inside another activity, getParent() returns that host; a top-level
		// screen has no parent and uses itself.
		return activity.getParent() != null ? activity.getParent() : activity;
	}

	public void alert(String message)
	{
		alert(message, null);
	}

	/**
	 * 확인 버튼 하나짜리 팝업창. listener.before()가 true일 때만 닫히고, 닫힌 뒤 listener.after()가 실행됩니다.
	 */
	public void alert(String message, final AlertListener listener)
	{
		OpenAlertDialog dialog = new OpenAlertDialog(getDialogContext());
		dialog.setMessage(message);
		// Not cancelable, so back or an outside touch cannot close the dialog around the before()
		// check.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "확인", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (listener == null || listener.before())
				{
					((OpenAlertDialog) dialog).setStayOpen(false);
					dialog.dismiss();
				}
			}
		});
		if (listener != null)
		{
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					// Runs on every dismissal, including the one started by the OK button above.
					listener.after();
				}
			});
		}
		dialog.show();
	}

	/**
	 * 갤러리에서 고른 이미지의 파일 경로를 미디어 저장소에서 찾습니다.
	 */
	public String getRealPathFromURI(Uri contentUri)
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		// There is no selection because the content URI itself names the single row; a provider
		// that returns no cursor makes the method return null.
		Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// An empty cursor gives null rather than an exception, and the finally block closes
			// the cursor on every path, including when getColumnIndexOrThrow throws.
			return cursor.moveToFirst() ? cursor.getString(column) : null;
		}
		finally
		{
			cursor.close();
		}
	}
}
