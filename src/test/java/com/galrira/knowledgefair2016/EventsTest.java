/*
 * Drives the photo, comment and quiz event screens end to end, using the server and login helpers
 * inherited from WithFairServer. Each test checks what the screen sends, what it stores in
 * preferences and how a reopened screen looks. A registered ContentProvider answers media-store
 * queries, so a picked gallery URI resolves to a real temporary JPEG. Quiz tests take the question
 * text, the two choices and the right choice number from FairServer.QUESTIONS at indexes 1 to 4,
 * so they follow whatever questions the server holds.
 */
package com.galrira.knowledgefair2016;

import static com.galrira.knowledgefair2016.Screens.await;
import static com.galrira.knowledgefair2016.Screens.awaitDialog;
import static com.galrira.knowledgefair2016.Screens.press;
import static com.galrira.knowledgefair2016.Screens.stored;
import static com.galrira.knowledgefair2016.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import fairstub.FairServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends WithFairServer {
	/** The device's media store: answers the picked image's file path, and scans a file the camera is to write. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Path that every query returns. A test sets it before creating the provider, and because
		 * it is static it keeps its value across tests.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every URI gets one row holding only the DATA column, the column getRealPathFromURI
			// reads.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call() with the same fixed image URI under EXTRA_STREAM, whatever the
			// method name.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations report no type, insert nothing and change no rows.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo file as the device's gallery or camera leaves it. */
	static File photo(File file) throws Exception {
		// Builds a 40x30 bitmap filled with one opaque colour and writes it as a JPEG at quality
		// 90, so the app has a real image file to decode.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void galleryPictureIsUploadedAsPng() throws Exception {
		String id = loggedIn(false);
		// The temp file's path is what the provider hands back for the picked URI.
		MediaStoreProvider.path = photo(File.createTempFile("gallery", ".jpg")).getPath();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		Event1Activity event1 = Robolectric.buildActivity(Event1Activity.class).setup().get();

		// Uploading before any picture is chosen only alerts.
		tap(event1, "업로드");
		press(awaitDialog("사진을 선택해 주세요."), AlertDialog.BUTTON_POSITIVE);
		event1.findViewById(R.id.cameraIcon).performClick();
		// The chooser's positive button means gallery: it starts ACTION_PICK with request code 0.
		// The neutral button, used in the next test, means camera with code 1.
		press(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult pick = shadowOf(event1).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(0, pick.requestCode);
		// Delivering the picked URI as the result makes the screen resolve it to the temp JPEG and
		// show it as a bitmap.
		shadowOf(event1).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertTrue(((ImageView) event1.findViewById(R.id.cameraIcon)).getDrawable() instanceof BitmapDrawable);

		tap(event1, "업로드");
		press(awaitDialog("정상적으로 등록하였습니다."), AlertDialog.BUTTON_POSITIVE);
		// The server received PNG data although a JPEG was picked; the first four bytes are the
		// PNG file signature.
		byte[] png = server.picture(id);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		// A value saved under bm1 goes with the finished upload. The reopened screen below shows a
		// picture and keeps both controls disabled.
		assertNotNull(stored("bm1"));
		assertFalse(event1.findViewById(R.id.uploadBtn).isEnabled());

		Event1Activity reopened = Robolectric.buildActivity(Event1Activity.class).setup().get();
		assertFalse(reopened.findViewById(R.id.cameraIcon).isEnabled());
		assertFalse(reopened.findViewById(R.id.uploadBtn).isEnabled());
		assertTrue(((ImageView) reopened.findViewById(R.id.cameraIcon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void cameraPictureShowsReadyToUpload() throws Exception {
		// No login is needed here because the test stops before any upload.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		Event1Activity event1 = Robolectric.buildActivity(Event1Activity.class).setup().get();

		event1.findViewById(R.id.cameraIcon).performClick();
		press(Screens.dialog(), AlertDialog.BUTTON_NEUTRAL);
		ShadowActivity.IntentForResult capture = shadowOf(event1).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(1, capture.requestCode);
		assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The test writes the photo to the path of the output URI itself, as a camera would, and
		// then delivers an empty result intent. The screen therefore has to read the picture from
		// the path it chose.
		photo(new File(Event1Activity.imageUri.getPath()));
		shadowOf(event1).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		assertTrue(((ImageView) event1.findViewById(R.id.cameraIcon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void commentIsKeptAndShownDisabled() {
		String id = loggedIn(false);
		Event2Activity event2 = Robolectric.buildActivity(Event2Activity.class).setup().get();

		tap(event2, "등록");
		// An empty comment is refused with an alert.
		press(awaitDialog("한줄 댓글을 입력해 주세요."), AlertDialog.BUTTON_POSITIVE);
		((EditText) event2.findViewById(R.id.msg)).setText("유익한 박람회입니다");
		tap(event2, "등록");
		press(awaitDialog("정상적으로 등록하였습니다."), AlertDialog.BUTTON_POSITIVE);
		// Both the server and preferences hold the comment, and the reopened screen shows it in a
		// disabled field.
		assertEquals("유익한 박람회입니다", server.comment(id));
		assertEquals("유익한 박람회입니다", stored("msg"));
		assertFalse(event2.findViewById(R.id.uploadBtn).isEnabled());

		Event2Activity reopened = Robolectric.buildActivity(Event2Activity.class).setup().get();
		assertEquals("유익한 박람회입니다", ((EditText) reopened.findViewById(R.id.msg)).getText().toString());
		assertFalse(reopened.findViewById(R.id.msg).isEnabled());
		assertFalse(reopened.findViewById(R.id.uploadBtn).isEnabled());
	}

	/**
	 * Opens the quiz, waits until the question text arrives, then checks both choices, so each
	 * test starts from a known question.
	 */
	private static Event3Activity quiz(int question) {
		Event3Activity quiz = Robolectric.buildActivity(Event3Activity.class).setup().get();
		String[] q = FairServer.QUESTIONS[question];
		// This uses await rather than a plain check because the question comes from an
		// asynchronous request.
		await(() -> q[1].equals(text(quiz, R.id.questionTV)));
		assertEquals(q[2], text(quiz, R.id.ex1TV));
		assertEquals(q[3], text(quiz, R.id.ex2TV));
		return quiz;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void choose(Activity quiz, String choice) {
		// Choice 1 maps to ex1Btn, and any other value maps to ex2Btn.
		quiz.findViewById("1".equals(choice) ? R.id.ex1Btn : R.id.ex2Btn).performClick();
	}

	private static String wrong(int question) {
		// Returns the other of the two choices: a right answer of 1 gives 2, anything else gives
		// 1.
		return "1".equals(FairServer.QUESTIONS[question][4]) ? "2" : "1";
	}

	@Test
	public void rightAnswerGivesACouponThatIsUsedOnce() {
		loggedIn(false);
		Event3Activity quiz = quiz(0);

		choose(quiz, FairServer.QUESTIONS[0][4]);
		press(awaitDialog("정답입니다^^"), AlertDialog.BUTTON_POSITIVE);
		// The right answer starts the coupon screen and closes the quiz.
		Intent couponIntent = shadowOf(quiz).getNextStartedActivity();
		assertEquals(Event4Activity.class.getName(), couponIntent.getComponent().getClassName());
		assertTrue(quiz.isFinishing());

		Event4Activity coupon = Robolectric.buildActivity(Event4Activity.class, couponIntent).setup().get();
		// The first coupon issued has id 1, shown as 00001.
		assertEquals("00001", text(coupon, R.id.couponNumberTV));
		coupon.findViewById(R.id.useBtn).performClick();
		AlertDialog ask = Screens.awaitDialog("사용하시겠습니까?");
		// On this dialog the button labelled 예 is the negative one, so confirming means pressing
		// BUTTON_NEGATIVE.
		assertEquals("예", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		press(awaitDialog("쿠폰 사용 완료 처리되었습니다."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(android.view.View.GONE, coupon.findViewById(R.id.useBtn).getVisibility());

		// the member holds a coupon: the quiz goes to it at once
		Event3Activity again = Robolectric.buildActivity(Event3Activity.class).setup().get();
		await(again::isFinishing);
		Intent next = shadowOf(again).getNextStartedActivity();
		// The forwarded coupon has id 1 and is_use Y, matching the use just confirmed.
		assertEquals(1, next.getIntExtra("coffeeCouponId", -1));
		assertEquals("Y", next.getStringExtra("is_use"));
	}

	@Test
	public void wrongAnswerShowsTheNextQuestionAndASecondOneCloses() {
		loggedIn(false);
		Event3Activity quiz = quiz(0);

		// A first wrong answer keeps the screen open and loads question 1; a second wrong answer
		// ends the quiz.
		choose(quiz, wrong(0));
		press(awaitDialog("오답입니다. 다시 시도해주세요."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(FairServer.QUESTIONS[1][1], text(quiz, R.id.questionTV));
		choose(quiz, wrong(1));
		press(awaitDialog("오답입니다.\n2번의 기회를 놓치셨습니다."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(quiz.isFinishing());

		Event3Activity again = Robolectric.buildActivity(Event3Activity.class).setup().get();
		// The two misses are remembered, so a fresh quiz refuses with an alert and closes.
		press(awaitDialog("이미 이벤트에 모두 참여하셨습니다."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void answeringAStaleQuestionIsAbnormal() {
		loggedIn(false);
		// Both screens show question 0. The wrong answer on the other screen moves the member on,
		// which leaves this screen's question out of date, so even the right answer is refused as
		// abnormal access.
		Event3Activity stale = quiz(0);
		Event3Activity other = quiz(0);
		choose(other, wrong(0));
		awaitDialog("오답입니다. 다시 시도해주세요.");

		choose(stale, FairServer.QUESTIONS[0][4]);
		press(awaitDialog("비정상적인 접근입니다."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(stale.isFinishing());
	}
}
