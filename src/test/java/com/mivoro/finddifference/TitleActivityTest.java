/*
 * Covers the title screen on Robolectric and provides the helpers that the other screen tests
 * import: a Google account, dialog button clicks, bare ACTION_DOWN taps and a search of the
 * captured log. Tests start TitleActivity with or without that account and draw the window to
 * compare pixels. They also tap the START and MORE GAMES areas, follow each sign-in path and walk
 * through the back-key menu.
 */
package com.mivoro.finddifference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleActivityTest {

	static void addGoogleAccount() {
		// GoogleApiClient.connect here succeeds only when an account of type com.google exists, so
		// this call decides between onConnected and the sign-in resolution.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
	}

	static void click(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Idling the main looper runs what the click posted, such as activity starts, before the
		// test checks for them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; these tests rely on the views acting on the down event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static boolean logged(String tag, String text) {
		// Returns true if any message under the tag contains text as a substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static TitleActivity startSignedIn() {
		addGoogleAccount();
		return Robolectric.buildActivity(TitleActivity.class).setup().get();
	}

	/** Draws the title as the platform would, which also gives TitleView its touch scale. */
	private static Bitmap draw(TitleActivity title) {
		View window = title.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static View titleView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startDrawsTitleAndNewReleaseDialog() {
		TitleActivity title = startSignedIn();
		Bitmap screen = draw(title);
		// title_bg (480x800) fills the 320x470 window: its START box, then its MORE GAMES box
		Bitmap art = BitmapFactory.decodeResource(title.getResources(), R.drawable.title_bg);
		// Stretching 480x800 art over 320x470 scales x by 2/3 and y by 470/800. So art (60, 340)
		// lands at screen (40, 200), and art (60, 600) near (40, 352).
		assertEquals(art.getPixel(60, 340), screen.getPixel(40, 200));
		assertEquals(art.getPixel(60, 600), screen.getPixel(40, 350));
		assertNotEquals(screen.getPixel(40, 200), screen.getPixel(40, 350));

		// The first dialog after start is the new-release notice; its positive button opens the
		// store page with an ACTION_VIEW intent.
		click(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("details?id=com.mivoro.findChara"));

		// onResume shows the notice again, and negative only dismisses it without starting
		// anything.
		title.onResume();
		AlertDialog release = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(release.isShowing());
		assertEquals(null, shadowOf(title).getNextStartedActivity());
	}

	@Test
	public void signInPaths() {
		// Signed in: onConnected
		startSignedIn();
		assertTrue(logged("findiff", "onConnected"));
		// Clearing the log and removing the account make the next activity fail to connect.
		ShadowLog.clear();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();

		// Not signed in: the resolution is started for RC_SIGN_IN; back with RESULT_OK reconnects
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		Intent chooser = shadowOf(title).getNextStartedActivityForResult().intent;
		assertFalse(logged("findiff", "onConnected"));
		addGoogleAccount();
		// A RESULT_OK from the chooser makes TitleActivity connect again, and this time the
		// account exists.
		shadowOf(title).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(logged("findiff", "onConnected"));

		// Cancelled: the sign-in failure message
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		ShadowActivity.IntentForResult signIn = shadowOf(title).getNextStartedActivityForResult();
		// 9001 is the request code TitleActivity passes for sign-in; a RESULT_CANCELED answer then
		// shows signin_failure.
		assertEquals(9001, signIn.requestCode);
		shadowOf(title).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertEquals(title.getString(R.string.signin_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A failure with no resolution: the other-error text
		title = Robolectric.buildActivity(TitleActivity.class).create().get();
		title.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		assertEquals(title.getString(R.string.signin_other_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void startAreaOpensStageForSeasonZero() {
		TitleActivity title = startSignedIn();
		draw(title);
		// In the 320x470 test window, (160, 240) lies in the START box, and (160, 360) in the MORE
		// GAMES box.
		tap(titleView(title), 160, 240);
		Intent stage = shadowOf(title).getNextStartedActivity();
		assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
		assertEquals("0", stage.getStringExtra("season_no"));
		assertTrue(title.isFinishing());

		// Wider than the 480-px design: the START area spans the stretched art, right part included
		RuntimeEnvironment.setQualifiers("w720dp-h1280dp");
		title = startSignedIn();
		draw(title);
		View view = titleView(title);
		tap(view, view.getWidth() * 0.9f, view.getHeight() / 2f);
		assertEquals(StageActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreGamesAreaOpensRecommendedApps() {
		TitleActivity title = startSignedIn();
		draw(title);
		tap(titleView(title), 160, 360);
		assertTrue(logged("AppCCloud", "recommended-apps list"));
		assertFalse(title.isFinishing());
	}

	@Test
	public void backShowsTitleMenu() {
		TitleActivity title = startSignedIn();
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		// Positive in the back menu starts an activity for a result with request code 1.
		assertEquals(1, shadowOf(title).getNextStartedActivityForResult().requestCode);

		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(title.isFinishing());

		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(title.isFinishing());
	}
}
