/*
 * Shows a splash layout while a background thread waits up to two seconds, and a touch ends the
 * wait early. It then sends the member to CertyActivity or MainActivity depending on two stored
 * preferences. onCreate also broadcasts a launcher shortcut request and reads the network state.
 * The _active flag is shared by the splash thread and stopIntro, so the routing runs at most once.
 */
package com.galrira.knowledgefair2016;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import java.util.List;
import java.util.Map;

public class IntroActivity extends RootActivity {
	private Triple r = new Triple();
	/**
	 * Splash length in milliseconds; the loop compares its 100 ms count against it.
	 */
	protected int _splashTime = 2000;
	private Thread splashThread;
	/**
	 * Cleared by stopIntro. The splash loop reads it to stop waiting, and stopIntro's own guard
	 * reads it so routing runs only once.
	 */
	private boolean _active = true;
	final IntroActivity splashScreen = this;
	/**
	 * Must be true for the thread's finally block to call stopIntro; both network branches below
	 * set it to true.
	 */
	private boolean stopable = false;
	private List<Map<String, String>> loginInfo = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_intro );

        addShortcut();

		boolean accessable = true;

		// getActiveNetworkInfo returns null when there is no active network, which the null check
		// below handles before calling isConnectedOrConnecting.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null) {
			accessable = false;
		} else {
			accessable = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}

		if (accessable) {
			stopable = true;
		} else {
			stopable = true;
		}

		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Checks _active every 100 ms, so 2000 ms takes at most 20 sleeps. A touch
					// interrupts the sleep and ends the wait at once; stopIntro() still runs.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {

				} finally {
					if(stopable) {
						stopIntro();
					}
					stopable = true;
				}
			}
		};
		splashThread.start();
	}

	/**
	 * Runs on the splash thread from its finally block, not from a UI callback.
	 */
	private void stopIntro() {
		if (_active) {
			_active = false;

			String is_special = PrefUtils.getStringPreference(getDialogContext(), "is_special");
			String member_id = PrefUtils.getStringPreference(getDialogContext(), "member_id");

			// A blank value counts as missing: a member_id of "  " trims to empty, so even with
			// is_special set the member goes to CertyActivity.
			if (is_special == null || is_special.trim().length() <= 0 ||
					member_id == null || member_id.trim().length() <= 0) {
				Intent intent = new Intent(splashScreen, CertyActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(splashScreen, MainActivity.class);
				startActivity(intent);
			}
			// finish() removes the splash, so back from the next screen does not return to it.
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN ends the wait. Returning true consumes every touch event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			splashThread.interrupt();
		}
		return true;
	}


    /**
     * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home-screen icon that opens
     * this activity with ACTION_MAIN; onCreate calls it, so the request is sent at every start.
     */
    private void addShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), IntroActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);  //중복 생성 방지
        getApplicationContext().sendBroadcast(addIntent);
    }
}
