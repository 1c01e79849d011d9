/*
 * Checks the splash screen. It broadcasts a request for a launcher shortcut to itself. After the
 * wait or a touch, it opens the entry-code screen, or the menu when a member id and a special flag
 * are already stored. Some tests set _splashTime directly to shorten or stretch the wait.
 */
package com.galrira.knowledgefair2016;

import static com.galrira.knowledgefair2016.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	@Test
	public void asksForShortcutThenOpensEntryCodeAfterTheWait() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

		// The test takes the first broadcast carrying the INSTALL_SHORTCUT action.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals("지식박람회 2016", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, target.getAction());
		assertEquals(IntroActivity.class.getName(), target.getComponent().getClassName());
		// Only the resource entry name is compared; the regex strips everything up to the last
		// slash.
		assertEquals("ic_launcher", ((Intent.ShortcutIconResource) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName.replaceAll(".*/", ""));

		await(intro::isFinishing);
		assertEquals(CertyActivity.class.getName(), Screens.nextActivity(intro));
	}

	@Test
	public void storedMemberGoesToTheMenu() {
		Screens.store("member_id", "7");
		Screens.store("is_special", "N");
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// A zero wait lets the stored member go straight on to the menu.
		intro._splashTime = 0;

		await(intro::isFinishing);
		assertEquals(MainActivity.class.getName(), Screens.nextActivity(intro));
	}

	@Test
	public void touchEndsTheWaitAndOpensEntryCodeOnce() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// 600000 ms is ten minutes, so within await's ten-second limit only the touch can end the
		// wait.
		intro._splashTime = 600000;

		intro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		await(intro::isFinishing);
		assertEquals(CertyActivity.class.getName(), Screens.nextActivity(intro));
		// A touch after finishing starts nothing, so the next screen opens only once.
		intro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertNull(Screens.nextActivity(intro));
	}
}
