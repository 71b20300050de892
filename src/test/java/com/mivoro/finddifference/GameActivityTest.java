/*
 * Drives GameView through whole questions on Robolectric. Each test saves a question number,
 * starts GameActivity for season 0, creates the surface by hand, then taps areas or empty spots
 * and reads GameView's private fields by reflection. The game runs on a render thread, so waits
 * poll a field for up to five seconds instead of asserting at once.
 */
package com.mivoro.finddifference;

import static com.mivoro.finddifference.TitleActivityTest.addGoogleAccount;
import static com.mivoro.finddifference.TitleActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

	private static final int MODE_GAME = 1;
	private static final int MODE_GAMEOVER = 2;
	private static final int MODE_SEASONEND = 3;
	private static final int MODE_STATUSVIEW = 4;
	private static final int MODE_SEASONCLEAR = 5;
	private static final int MODE_GOTITLE = 6;

	private final MivoroCommon prefs = new MivoroCommon(RuntimeEnvironment.getApplication());
	private GameActivity game;
	private GameView view;

	/** Opens the game on the saved question and does the platform's part: the surface is created. */
	private void play(String questionNo) {
		prefs.setPrefData("QUESTION_NO_0", questionNo);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("season_no", "0");
		game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// surfaceCreated is called by hand in place of the platform; the test then waits until
		// GameView reaches MODE_GAME.
		view.surfaceCreated(view.getHolder());
		await(() -> mode() == MODE_GAME);
	}

	@After
	public void stopRenderThread() {
		if (view != null) {
			// Destroying the surface ends the render thread, as
			// recreatedSurfaceLeavesOneRenderLoop checks, so no loop outlives its test.
			view.surfaceDestroyed(view.getHolder());
		}
	}

	private <T> T get(String field) {
		return ReflectionHelpers.getField(view, field);
	}

	private int mode() {
		return get("mode");
	}

	private static void await(BooleanSupplier state) {
		long deadline = System.currentTimeMillis() + 5000;
		while (!state.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.yield();
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(RectF rect) {
		touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
	}

	/** The centre of area i of the question shown, on the upper picture or the lower. */
	private void tapArea(int i, boolean lower) {
		Resources res = game.getResources();
		int questionNo = get("questionNo");
		String[] area = res.getStringArray(res.obtainTypedArray(R.array.array_pointing).getResourceId(questionNo, 0))[i].split("_");
		// Area strings are x1_y1_x2_y2 in 480-wide design units, and the 45-unit top offset and
		// 320 units for the lower picture are scaled the same way. Example: on a 320-px-wide view
		// the scale is 2/3, so area 10_20_50_60 maps to x = 30·2/3 = 20 and an upper y of
		// (40+45)·2/3 ≈ 56.7.
		float scale = view.getWidth() / 480f;
		float x = (Integer.parseInt(area[0]) + Integer.parseInt(area[2])) / 2f * scale;
		float y = (Integer.parseInt(area[1]) + Integer.parseInt(area[3])) / 2f * scale + 45 * scale + (lower ? 320 * scale : 0);
		// Only ACTION_DOWN is sent, and the assertions right after a single tapArea show that
		// GameView acts on the down event.
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	/** A tap on no area: costs 2 s, taken once by the next frame. */
	private void miss() {
		// This point, just inside the top-left of the upper picture, hits no area. Waiting on
		// isHits waits for the frame that applies the miss.
		touch(MotionEvent.ACTION_DOWN, 2, 45 * view.getWidth() / 480f + 2);
		await(() -> (boolean) get("isHits"));
	}

	private void findAll() {
		for (int i = 0; i < 5; i++) {
			tapArea(i, i % 2 == 1);
		}
	}

	@Test
	public void playQuestionFindsFiveAndGoesToNext() {
		addGoogleAccount();
		play("3");
		tapArea(0, true);
		assertEquals(1, ((List<?>) get("circlelist_upper")).size());
		assertEquals(1, ((List<?>) get("circlelist_lower")).size());
		// Score is 100 per whole ten of restTime, so 1100 means at least 110 was left at the first
		// find.
		assertTrue((int) get("score") >= 1100);
		assertTrue(shadowOf((SoundPool) get("soundPool")).wasResourcePlayed(R.raw.se_seikai));

		for (int i = 1; i < 5; i++) {
			tapArea(i, false);
		}
		await(() -> mode() == MODE_SEASONEND);
		tap(get("rectForward"));
		// Clearing question 3 raises CLEAR_NO_0 to 4; replayingAnEarlierQuestionKeepsClearNo shows
		// that a higher value is kept.
		assertEquals("4", prefs.getPrefData("QUESTION_NO_0"));
		assertEquals("4", prefs.getPrefData("CLEAR_NO_0"));
		assertTrue(logged("Games", "unlock ACHIEVEMENT_ID_004"));
		// The interstitial may come from either ad SDK, so either log line passes.
		assertTrue(logged("InterstitialAd", "interstitial") || logged("AppCCloud", "interstitial"));
		assertEquals(MODE_STATUSVIEW, mode());
		assertEquals(4, (int) get("questionNo"));

		tap(get("rectStart"));
		assertEquals(MODE_GAME, mode());
	}

	@Test
	public void scoreCountsWholeTensLeftAndAnAreaIsFoundOnce() {
		play("0");
		// Misses until at most 108 is left, then reads the tens before the tap. The assertion
		// assumes restTime stays in the same ten until the find is scored.
		while ((long) get("restTime") > 108) {
			miss();
		}
		long tens = (long) get("restTime") / 10;
		tapArea(2, false);
		assertEquals(tens * 100, (int) get("score"));
		long deadline = get("endTimeMillis");
		// The same area on the lower picture is already found, so it counts as a miss: it scores
		// nothing, adds no circle and takes 2000 ms off endTimeMillis.
		tapArea(2, true);
		await(() -> (boolean) get("isHits"));
		assertEquals(tens * 100, (int) get("score"));
		assertEquals(1, ((List<?>) get("circlelist_upper")).size());
		assertEquals(deadline - 2000, (long) get("endTimeMillis"));
	}

	@Test
	public void missesRunTheClockOutThenRetry() {
		play("0");
		long start = get("endTimeMillis");
		int misses = 0;
		// The loop stops at 60 misses, so a game that never ends fails instead of looping forever.
		// Each miss must move the deadline back exactly 2000 ms.
		while (mode() == MODE_GAME && misses < 60) {
			miss();
			misses++;
			assertEquals(start - 2000L * misses, (long) get("endTimeMillis"));
		}
		await(() -> mode() == MODE_GAMEOVER);

		tap(get("rectRetry"));
		assertTrue(logged("InterstitialAd", "interstitial"));
		await(() -> mode() == MODE_GAME);
		assertTrue((long) get("endTimeMillis") > System.currentTimeMillis() + 100000);
	}

	@Test
	public void replayingAnEarlierQuestionKeepsClearNo() {
		prefs.setPrefData("CLEAR_NO_0", "10");
		play("2");
		findAll();
		await(() -> mode() == MODE_SEASONEND);
		tap(get("rectForward"));
		assertEquals("3", prefs.getPrefData("QUESTION_NO_0"));
		assertEquals("10", prefs.getPrefData("CLEAR_NO_0"));
	}

	@Test
	public void lastQuestionClearsTheSeason() {
		// Question 99 is the last in season 0, so clearing it leads to MODE_SEASONCLEAR.
		play("99");
		findAll();
		await(() -> mode() == MODE_SEASONCLEAR);
		// In season clear, rectRetry leads to MODE_GOTITLE, and that mode's rectgoTitle opens the
		// title screen and finishes the game.
		tap(get("rectRetry"));
		assertEquals(MODE_GOTITLE, mode());
		tap(get("rectgoTitle"));
		assertEquals(TitleActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	@Test
	public void recreatedSurfaceLeavesOneRenderLoop() throws InterruptedException {
		play("0");
		Thread old = get("th");
		view.surfaceDestroyed(view.getHolder());
		view.surfaceCreated(view.getHolder());
		old.join(2000);
		assertFalse(old.isAlive());
	}

	@Test
	public void questionStartGoesToAnalytics() {
		play("7");
		assertTrue(logged("EasyTracker", "label=7"));
	}

	@Test
	public void missingQuestionFallsBackToTheFirst() {
		// There is no question 100, so the game falls back to question 0 and empties the saved
		// number.
		play("100");
		assertEquals(0, (int) get("questionNo"));
		assertEquals("", prefs.getPrefData("QUESTION_NO_0"));
	}
}
