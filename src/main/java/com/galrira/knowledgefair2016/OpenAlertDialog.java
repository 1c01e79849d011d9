/*
 * AlertDialog subclass whose dismiss() does nothing while stayOpen is true. Both constructors set
 * stayOpen to true, so a caller must call setStayOpen(false) before dismiss() will close the
 * dialog.
 */
package com.galrira.knowledgefair2016;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 팝업창이 열린 채로 유지될 수 있게 하는 확장
 */

public class OpenAlertDialog extends AlertDialog
{

	/**
	 * Starts as true in both constructors and changes only through setStayOpen.
	 */
	private boolean stayOpen;

	public OpenAlertDialog(Context context)
	{
		super(context);
		stayOpen = true;
	}

	/**
	 * dismiss the dialog
	 */
	@Override
	public void dismiss()
	{
		// override dismiss() so we can control when the dialog is dismissed
		if (!stayOpen)
		{
			// The only path that closes the dialog through dismiss(), taken once stayOpen has been
			// set to false.
			super.dismiss();
		}
	}

	public OpenAlertDialog(Context context, int theme)
	{
		super(context, theme);
		stayOpen = true;
	}

	/**
	 * set the open/close flag of the dialog
	 * @param stayOpen whether the dialog should be kept open when clicked
	 */
	public void setStayOpen(boolean stayOpen)
	{
		this.stayOpen = stayOpen;
	}

	/**
	 * get the open/close flag of the dialog
	 * @return whether the dialog should be kept open when clicked
	 */
	public boolean isStayOpen()
	{
		return this.stayOpen;
	}

}
