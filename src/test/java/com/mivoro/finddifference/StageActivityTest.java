/*
 * Checks the stage-select screen on Robolectric. Each test saves CLEAR_NO_<season>, starts
 * StageActivity for that season and reads StageView's private fields by reflection. After each tap
 * the view is drawn into a bitmap, as the platform would do after invalidate, so pixel checks and
 * the cell rectangles match the page shown. The tests cover paging, locked and open cells, the
 * back-key menu and the season-pack check.
 */
package com.mivoro.finddifference;

import static com.mivoro.finddifference.TitleActivityTest.click;
import static com.mivoro.finddifference.TitleActivityTest.logged;
import static com.mivoro.finddifference.TitleActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageActivityTest {

	private static final String PACK = "com.mivoro.android.finddifferences.pack1";

	private StageActivity stage;
	private StageView view;
	private Bitmap screen;

	private void start(String seasonNo, String clearNo) {
		// CLEAR_NO_<season> sets which questions are open: with "20", questions 0 to 20 are open;
		// with "", only question 0 is.
		new MivoroCommon(RuntimeEnvironment.getApplication()).setPrefData("CLEAR_NO_" + seasonNo, clearNo);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class).putExtra("season_no", seasonNo);
		stage = Robolectric.buildActivity(StageActivity.class, intent).setup().get();
		ViewGroup content = stage.findViewById(android.R.id.content);
		view = (StageView) content.getChildAt(0);
	}

	/** The platform's draw after each invalidate. */
	private void draw() {
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
	}

	private RectF rect(String name) {
		return ReflectionHelpers.getField(view, name);
	}

	private void tapRect(RectF rect) {
		// Only ACTION_DOWN is sent, and the redraw afterwards lets the next pixel check and cell
		// lookup see the new state.
		tap(view, rect.centerX(), rect.centerY());
		draw();
	}

	/** Cell i of the page shown (0..19), as drawn. */
	private RectF cell(int i) {
		// rectList holds the 20 cells of the current page, so index 0 on page 2 is question 20.
		List<RectF> cells = ReflectionHelpers.getField(view, "rectList");
		return cells.get(i);
	}

	private int page() {
		return ReflectionHelpers.getField(view, "pageStartNo");
	}

	@Test
	public void stageSelectShowsOpenAndLockedCellsAndStartsGame() {
		start("0", "20");
		draw();
		tapRect(rect("nextRect"));
		// Pages are numbered from 1 and hold 20 cells each, so page 2 starts at question 20.
		assertEquals(2, page());
		// cell 20 (page 2, first) shows its thumbnail, cell 21 the lock
		RectF open = cell(0);
		RectF locked = cell(1);
		// The pixels just inside each cell's corner differ between a thumbnail and the lock image.
		assertNotEquals(screen.getPixel((int) locked.left + 2, (int) locked.top + 2), screen.getPixel((int) open.left + 2, (int) open.top + 2));

		tapRect(locked);
		assertNull(shadowOf(stage).getNextStartedActivity());
		assertFalse(stage.isFinishing());

		tapRect(open);
		Intent game = shadowOf(stage).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// Picking an open cell saves its question as QUESTION_NO_0 and finishes stage select.
		assertEquals("20", new MivoroCommon(stage).getPrefData("QUESTION_NO_0"));
		assertTrue(stage.isFinishing());
	}

	@Test
	public void pagingStopsAtFiveAndPrevOnFirstGoesToTitle() {
		start("0", "");
		draw();
		// Six taps on next still stop at page 5, so at 20 cells a page the season shows 100
		// questions.
		for (int i = 0; i < 6; i++) {
			tapRect(rect("nextRect"));
		}
		assertEquals(5, page());
		for (int i = 0; i < 4; i++) {
			tapRect(rect("prevRect"));
		}
		assertEquals(1, page());
		assertNull(shadowOf(stage).getNextStartedActivity());

		// prev on page 1 leaves for the title screen and finishes, instead of paging back.
		tapRect(rect("prevRect"));
		assertEquals(TitleActivity.class.getName(), shadowOf(stage).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stage.isFinishing());
	}

	@Test
	public void emptyClearNoOpensOnlyTheFirstQuestion() {
		start("0", "");
		draw();
		tapRect(cell(1));
		assertNull(shadowOf(stage).getNextStartedActivity());
		tapRect(cell(0));
		assertEquals("0", new MivoroCommon(stage).getPrefData("QUESTION_NO_0"));
	}

	@Test
	public void backShowsStageMenu() {
		start("0", "");
		// Back opens a three-button menu: positive shows the recommended-apps list, neutral only
		// closes the menu, and negative goes to the title and finishes.
		stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("AppCCloud", "recommended-apps list"));

		stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_NEUTRAL);
		assertNull(shadowOf(stage).getNextStartedActivity());
		assertFalse(stage.isFinishing());

		stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(TitleActivity.class.getName(), shadowOf(stage).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stage.isFinishing());
	}

	@Test
	public void seasonPackNeedsItsPackage() {
		// Season 1 without its pack package sends the player to InfomationActivity.
		start("1", "");
		Intent info = shadowOf(stage).getNextStartedActivity();
		assertEquals(InfomationActivity.class.getName(), info.getComponent().getClassName());
		InfomationActivity screen = Robolectric.buildActivity(InfomationActivity.class, info).setup().get();
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.infomation_pack), text.getText().toString());

		PackageInfo pack = new PackageInfo();
		pack.packageName = PACK;
		pack.applicationInfo = new ApplicationInfo();
		pack.applicationInfo.packageName = PACK;
		// Once the pack is installed through the shadow package manager, the view's packCon is the
		// pack's context and the season stays 1 instead of falling back to 0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
		start("1", "");
		assertEquals(PACK, view.packCon.getPackageName());
		assertEquals("1", new MivoroCommon(stage).getPrefData("CURRENT_SEASON_NO"));
	}
}
