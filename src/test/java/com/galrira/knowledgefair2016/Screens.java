/*
 * Helpers that the screen tests share under Robolectric. They run the main looper so that posted
 * work and request callbacks take effect, wait for and press dialog buttons, tap views by their
 * visible text, and read or write preferences through PrefUtils. Every helper that clicks
 * something idles the main looper afterwards, so its effects are visible to the next check.
 */
package com.galrira.knowledgefair2016;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests do to a screen: wait for the app's threads, read and answer its dialogs, tap its views. */
class Screens {
	/** Runs the main looper until the condition holds; the app's requests run on threads of their own. */
	static void await(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 seconds and idles the looper on each pass so callbacks
		// from request threads run. A time-out fails the test through assertTrue.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a showing dialog with this message. */
	static AlertDialog awaitDialog(String message) {
		// Only the latest alert dialog is checked, so an older dialog with the same message no
		// longer counts once a newer one is shown.
		await(() -> dialog() != null && dialog().isShowing() && message.equals(String.valueOf(shadowOf(dialog()).getMessage())));
		return dialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void store(String key, String value) {
		PrefUtils.setPreference(RuntimeEnvironment.getApplication(), key, value);
	}

	static String stored(String key) {
		return PrefUtils.getStringPreference(RuntimeEnvironment.getApplication(), key);
	}

	/** Taps the view that shows this text, as a user would. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Fails when no view shows the text, or when the view has no click listener, because
		// performClick then returns false.
		assertTrue("no view shows " + text, view != null && view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// The search is depth-first and the first match wins. A view matches only when its whole
		// text equals the given text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static String nextActivity(Activity activity) {
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started; each call consumes one started intent.
		return next == null ? null : next.getComponent().getClassName();
	}
}
