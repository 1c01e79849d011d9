/*
 * Checks the menu's role gate. The stored is_special flag decides which of the vote and board
 * items opens a screen, while the other item only shows an alert. Attendees can also reach the
 * three event screens.
 */
package com.galrira.knowledgefair2016;

import static com.galrira.knowledgefair2016.Screens.awaitDialog;
import static com.galrira.knowledgefair2016.Screens.nextActivity;
import static com.galrira.knowledgefair2016.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void executiveReachesTheBoardNotTheVote() {
		Screens.store("is_special", "Y");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		tap(main, "참석자 투표");
		awaitDialog("참석자 전용 메뉴입니다.");
		// The alert replaces navigation, so no activity is started.
		assertNull(nextActivity(main));
		tap(main, "임원 심사");
		assertEquals(SpecialPanelActivity.class.getName(), nextActivity(main));
	}

	@Test
	public void attendeeReachesTheVoteAndTheEvents() {
		Screens.store("is_special", "N");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		tap(main, "임원 심사");
		awaitDialog("임원 전용 메뉴입니다.");
		assertNull(nextActivity(main));
		tap(main, "참석자 투표");
		// nextActivity consumes one started intent per call, so each assertion sees only the
		// screen from the latest tap.
		assertEquals(PanelActivity.class.getName(), nextActivity(main));
		tap(main, "이벤트 1: 사진");
		assertEquals(Event1Activity.class.getName(), nextActivity(main));
		tap(main, "이벤트 2: 한줄 댓글");
		assertEquals(Event2Activity.class.getName(), nextActivity(main));
		tap(main, "이벤트 3: 퀴즈");
		assertEquals(Event3Activity.class.getName(), nextActivity(main));
	}
}
