/*
 * Checks the coupon screen, which is opened from an Intent. The coupon id is shown zero-padded to
 * five digits, for example 42 becomes 00042. The use button appears only while is_use is N, and a
 * missing id alerts and then closes the screen.
 */
package com.galrira.knowledgefair2016;

import static com.galrira.knowledgefair2016.Screens.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Event4ActivityTest {
	private static Event4Activity open(Intent intent) {
		return Robolectric.buildActivity(Event4Activity.class, intent).setup().get();
	}

	@Test
	public void showsTheCouponWithFiveDigits() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Event4Activity.class)
				.putExtra("coffeeCouponId", 42).putExtra("is_use", "N");
		Event4Activity coupon = open(intent);

		assertEquals("00042", ((TextView) coupon.findViewById(R.id.couponNumberTV)).getText().toString());
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.useBtn).getVisibility());
		// Reuses the same intent with is_use changed to Y to build a second screen, on which the
		// use button is gone.
		assertEquals(View.GONE, open(intent.putExtra("is_use", "Y")).findViewById(R.id.useBtn).getVisibility());
	}

	@Test
	public void withoutACouponIdAlertsThenCloses() {
		// No coffeeCouponId extra at all counts as abnormal access.
		Event4Activity coupon = open(new Intent(RuntimeEnvironment.getApplication(), Event4Activity.class));

		Screens.press(awaitDialog("비정상적인 접근입니다."), AlertDialog.BUTTON_POSITIVE);
		// Pressing OK on that alert is what leaves the screen finishing.
		assertTrue(coupon.isFinishing());
	}
}
