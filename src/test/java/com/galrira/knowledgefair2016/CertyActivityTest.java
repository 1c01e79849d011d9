/*
 * Checks the entry-code screen. An empty code and a wrong code each raise an alert and open
 * nothing, and only the accepted code moves on to the login screen.
 */
package com.galrira.knowledgefair2016;

import static com.galrira.knowledgefair2016.Screens.awaitDialog;
import static com.galrira.knowledgefair2016.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertyActivityTest {
	@Test
	public void entryCodeIsCheckedBeforeLogin() {
		CertyActivity certy = Robolectric.buildActivity(CertyActivity.class).setup().get();
		EditText code = certy.findViewById(R.id.certyNum);

		tap(certy, "인증");
		Screens.press(awaitDialog("인증코드를 입력하세요."), AlertDialog.BUTTON_POSITIVE);
		assertNull(Screens.nextActivity(certy));

		code.setText("1234");
		tap(certy, "인증");
		// A wrong code also clears the field, so the user retypes from empty.
		Screens.press(awaitDialog("인증번호가 옳바르지 않습니다. 다시 입력해주세요."), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", code.getText().toString());
		assertNull(Screens.nextActivity(certy));

		// With 1124 entered, LoginActivity starts without any dialog to press first.
		code.setText("1124");
		tap(certy, "인증");
		assertEquals(LoginActivity.class.getName(), Screens.nextActivity(certy));
	}
}
