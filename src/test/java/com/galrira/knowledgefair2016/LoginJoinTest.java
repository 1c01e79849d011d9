/*
 * Checks login and sign-up against the server. A successful login or sign-up stores the login id,
 * name, special flag and member id, never the password, and then opens the menu. Wrong credentials
 * and an unanswered request only show a toast, and logging out empties the fields. Sign-up refuses
 * empty fields and an id that is already taken. submit() builds each screen fresh and fills its
 * fields by position.
 */
package com.galrira.knowledgefair2016;

import static com.galrira.knowledgefair2016.Screens.await;
import static com.galrira.knowledgefair2016.Screens.awaitDialog;
import static com.galrira.knowledgefair2016.Screens.nextActivity;
import static com.galrira.knowledgefair2016.Screens.press;
import static com.galrira.knowledgefair2016.Screens.stored;
import static com.galrira.knowledgefair2016.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJoinTest extends WithFairServer {
	/** Opens the screen, fills id, password and name in that order, and taps the button. */
	private static <T extends Activity> T submit(Class<T> screen, String button, String... fields) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// The loop stops at fields.length, so a login call never looks up the name field.
		int[] ids = { R.id.loginId, R.id.loginPwd, R.id.name };
		for (int i = 0; i < fields.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(fields[i]);
		}
		tap(activity, button);
		return activity;
	}

	private static LoginActivity login(String id, String pwd) {
		return submit(LoginActivity.class, "로그인", id, pwd);
	}

	@Test
	public void memberLogsInAndReachesTheMenu() {
		// The last argument makes the member special, which shows up below as is_special Y.
		String id = server.addMember("boss@fair", "secret", "김임원", true);
		LoginActivity login = login("boss@fair", "secret");

		press(awaitDialog("김임원님 환영합니다."), AlertDialog.BUTTON_POSITIVE);
		assertEquals("boss@fair", stored("loginId"));
		// The password is never kept in preferences.
		assertNull(stored("loginPwd"));
		assertEquals("Y", stored("is_special"));
		assertEquals(id, stored("member_id"));
		assertEquals("김임원", stored("name"));
		// loggined is a boolean preference, so it is read directly; stored() reads only strings.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("loggined", false));
		assertEquals(MainActivity.class.getName(), nextActivity(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordToastsAndLogoutEmptiesTheFields() {
		server.addMember("boss@fair", "secret", "김임원", true);
		login("boss@fair", "wrong");
		await(() -> "아이디와 비밀번호를 확인하세요.".equals(ShadowToast.getTextOfLatestToast()));

		LoginActivity login = login("boss@fair", "secret");
		// The welcome dialog's negative button logs out, leaving both fields empty and no member
		// id stored.
		press(awaitDialog("김임원님 환영합니다."), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", ((EditText) login.findViewById(R.id.loginId)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.loginPwd)).getText().toString());
		assertNull(stored("member_id"));

		// no answer: the toast again, not the earlier welcome
		server.stop();
		tap(login, "로그인");
		// A count of 2 means the wrong-password toast plus the one for this unanswered request.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertNull(stored("member_id"));

		// The sign-up link works even with the server stopped.
		tap(login, "회원가입");
		assertEquals(JoinActivity.class.getName(), nextActivity(login));
	}

	private static JoinActivity join(String id, String pwd, String name) {
		return submit(JoinActivity.class, "가입", id, pwd, name);
	}

	@Test
	public void newMemberSignsUpAndReachesTheMenu() {
		JoinActivity join = join("new@fair", "pw", "이참석");

		press(awaitDialog("정상적으로 가입하였습니다."), AlertDialog.BUTTON_POSITIVE);
		assertEquals("new@fair", stored("loginId"));
		assertNull(stored("loginPwd"));
		assertEquals("이참석", stored("name"));
		assertEquals("N", stored("is_special"));
		// The first member registered on a fresh server gets id 1 and is not special.
		assertEquals("1", stored("member_id"));
		assertEquals(MainActivity.class.getName(), nextActivity(join));
	}

	@Test
	public void signUpWithAnEmptyFieldOrATakenIdIsRefused() {
		// each alert is the latest dialog: no progress dialog, so nothing was sent
		join("", "pw", "이참석");
		press(awaitDialog("아이디를 입력하세요."), AlertDialog.BUTTON_POSITIVE);
		join("a@fair", "", "이참석");
		press(awaitDialog("비밀번호를 입력하세요."), AlertDialog.BUTTON_POSITIVE);
		join("a@fair", "pw", "");
		press(awaitDialog("이름을 입력하세요."), AlertDialog.BUTTON_POSITIVE);

		server.addMember("taken@fair", "pw", "박선점", false);
		JoinActivity join = join("taken@fair", "pw2", "이참석");
		// The server's refusal names the taken id, and the sign-up screen then closes without
		// storing a member.
		press(awaitDialog("아이디 taken@fair는 이미 가입되어있습니다."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(join.isFinishing());
		assertNull(stored("member_id"));
	}
}
