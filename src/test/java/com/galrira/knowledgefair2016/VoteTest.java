/*
 * Checks attendee voting and executive scoring on the presenter panels. A vote greys the
 * presenter's image, which the tests read through its tag, and fills the bp1 slot first and then
 * bp2 with the presenter's number; a third vote is refused. An executive picks a score from a list
 * running from 100 to 0, and the score then replaces the image. When the server reports voting
 * closed, both screens show an end alert and keep nothing.
 */
package com.galrira.knowledgefair2016;

import static com.galrira.knowledgefair2016.Screens.awaitDialog;
import static com.galrira.knowledgefair2016.Screens.press;
import static com.galrira.knowledgefair2016.Screens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VoteTest extends WithFairServer {
	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object grey(Activity panel, int img) {
		// A voted presenter's image carries the tag 1, and an untouched image has no tag.
		return panel.findViewById(img).getTag();
	}

	@Test
	public void attendeeVotesForTwoPresenters() {
		loggedIn(false);
		PanelActivity panel = Robolectric.buildActivity(PanelActivity.class).setup().get();

		click(panel, R.id.bp1_img);
		press(awaitDialog("정상적으로 투표하였습니다."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, grey(panel, R.id.bp1_img));
		assertEquals("1", stored("bp1"));
		AlertDialog last = Screens.dialog();
		// A second tap on an already voted presenter raises no new dialog, so the latest dialog is
		// still the same object.
		click(panel, R.id.bp1_img);
		assertSame(last, Screens.dialog());

		click(panel, R.id.bp3_img);
		press(awaitDialog("정상적으로 투표하였습니다."), AlertDialog.BUTTON_POSITIVE);
		// The second vote fills the next slot, so presenter 3 is stored under bp2.
		assertEquals("3", stored("bp2"));
		click(panel, R.id.bp4_img);
		awaitDialog("발표자 2명을 이미 선택하셨습니다.");
		// The refused third vote leaves presenter 4 untagged.
		assertNull(grey(panel, R.id.bp4_img));

		PanelActivity reopened = Robolectric.buildActivity(PanelActivity.class).setup().get();
		// On reopening, presenters 1 and 3 are tagged again from the stored slots, and presenter 2
		// is not.
		assertEquals(1, grey(reopened, R.id.bp1_img));
		assertEquals(1, grey(reopened, R.id.bp3_img));
		assertNull(grey(reopened, R.id.bp2_img));
	}

	@Test
	public void executiveScoresAPresenter() {
		loggedIn(true);
		SpecialPanelActivity board = Robolectric.buildActivity(SpecialPanelActivity.class).setup().get();

		click(board, R.id.bp2_img);
		ShadowAlertDialog list = shadowOf(Screens.dialog());
		assertEquals("점수를 선택하세요.", list.getTitle().toString());
		// There are 21 items from 100 down to 0, consistent with steps of 5, so item 2 is 90.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("100", list.getAdapter().getItem(0));
		assertEquals("0", list.getAdapter().getItem(20));
		list.clickOnItem(2);
		press(awaitDialog("정상적으로 채점하였습니다."), AlertDialog.BUTTON_POSITIVE);
		assertEquals("90점", ((TextView) board.findViewById(R.id.bp2_score)).getText().toString());
		// The scored presenter's image is hidden and the score shows as 90점, while preferences
		// keep only the bare number.
		assertEquals(View.GONE, board.findViewById(R.id.bp2_img).getVisibility());
		assertEquals("90", stored("bp2_score"));

		SpecialPanelActivity reopened = Robolectric.buildActivity(SpecialPanelActivity.class).setup().get();
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.bp2_score).getVisibility());
		assertEquals("90점", ((TextView) reopened.findViewById(R.id.bp2_score)).getText().toString());
	}

	@Test
	public void closedVotingAnswersEnd() {
		loggedIn(true);
		// From here on the server answers every vote as closed.
		server.closeVoting();
		PanelActivity panel = Robolectric.buildActivity(PanelActivity.class).setup().get();
		click(panel, R.id.bp1_img);
		press(awaitDialog("종료된 투표입니다."), AlertDialog.BUTTON_POSITIVE);
		assertNull(stored("bp1"));

		SpecialPanelActivity board = Robolectric.buildActivity(SpecialPanelActivity.class).setup().get();
		click(board, R.id.bp1_img);
		// Picking the first item, 100, on a closed vote alerts in the same way and leaves the
		// image visible.
		shadowOf(Screens.dialog()).clickOnItem(0);
		awaitDialog("종료된 투표입니다.");
		assertEquals(View.VISIBLE, board.findViewById(R.id.bp1_img).getVisibility());
	}
}
