/*
 * Takes the launcher intent from the package manager, so whichever activity is the real launcher
 * gets built. It waits for that activity to finish, builds the screen it started from the same
 * intent, and prints every shown text view. An empty text view prints its hint in parentheses, so
 * one with no hint prints (null). The server is stopped at the end.
 */
package com.galrira.knowledgefair2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrira.knowledgefair2016.base.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fairstub.FairServer;

/**
 * Starts the fair's server replacement, points Config.url at it, then starts the app as a phone opens it: the launcher's MAIN/LAUNCHER intent,
 * the splash runs out, and the screen that follows is printed. Run with README's start command; surefire leaves it out
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		FairServer server = new FairServer();
		// Set before any screen exists, so every request sent through HttpClient reaches this
		// server.
		Config.url = server.url();
		System.out.println("fair server: " + Config.url);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass turns the component's class into an Activity class and throws a
		// ClassCastException if the launcher entry is not an Activity.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("launcher: " + splash.getClass().getSimpleName());

		// If the splash never finishes, await fails after ten seconds.
		Screens.await(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// Views that are not shown are skipped along with their whole subtree.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
