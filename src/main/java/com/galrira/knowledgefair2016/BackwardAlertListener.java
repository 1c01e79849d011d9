/*
 * AlertListener whose before() always returns true and whose after() finishes the Activity passed
 * to its constructor.
 */
package com.galrira.knowledgefair2016;

import android.app.Activity;

public class BackwardAlertListener implements AlertListener{
	private Activity activity;
	public BackwardAlertListener(Activity activity){
		this.activity = activity;
	}
	@Override
	public boolean before() {
		return true;
	}

	@Override
	public void after() {
		this.activity.finish();
	}

}
