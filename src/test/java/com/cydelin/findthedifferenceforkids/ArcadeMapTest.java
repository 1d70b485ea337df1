/*
 * Drives the arcade level map under Robolectric: each test seeds the saved level list through
 * played, opens the map activity, and reads pages and slots through page and slot. The reset
 * before each test zeroes the static currentLevelGrid and the application's clicked flag, because
 * both outlive a single activity and would carry over between tests. The tests cover reaching the
 * map from the home screen, moving through the pager by swipe and by arrows, and how saved stars
 * become slot drawables and numbers. They also cover buying a locked level with coins, closing the
 * locked dialog by a touch outside it, and removing the logout receiver on destroy.
 */
package com.cydelin.findthedifferenceforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalmeFen.TalmeFenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The arcade map and a locked level; the map's slots and the unlock rule. */
@RunWith(RobolectricTestRunner.class)
public class ArcadeMapTest {
	/**
	 * Application context returned by Host.setUp, also cast to FindTheDifferenceApplication to
	 * reach its coins and flags.
	 */
	private Context context;

	@Before
	public void reset() {
		// Static field, so without this reset it keeps the page left by an earlier test; the swipe
		// test asserts that it follows the current page.
		ArcadeMapActivity.currentLevelGrid = 0;
		context = Host.setUp();
		((FindTheDifferenceApplication) context).clicked = false;
	}

	/** Stores the level list as the game saves it: one "level+score+stars|" per played level. */
	private void played(int... stars) {
		// Example: played(0, 3) stores "1+20+0|2+20+3|", and played() with no arguments stores
		// "EMPTY".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < stars.length; i++)
			sb.append(i + 1).append("+20+").append(stars[i]).append("|");
		// commit writes synchronously, so the activity opened right after reads the new list.
		context.getSharedPreferences("levelData", 0).edit()
				.putString("listOfLevelsGuest", stars.length == 0 ? "EMPTY" : sb.toString()).commit();
	}

	private ActivityController<ArcadeMapActivity> openMap() {
		// setup runs the lifecycle through resume and makes the activity visible, so the pager and
		// its grids exist before the test reads them.
		return Robolectric.buildActivity(ArcadeMapActivity.class, new Intent(context, ArcadeMapActivity.class)).setup();
	}

	private GridView page(Activity map, int p) {
		ViewPager pager = map.findViewById(R.id.pager);
		// ViewPager keeps only nearby pages as children, and child order is not page order, so
		// after moving to p the method scans the children for the grid whose adapter reports page
		// p; it fails if that page was never inflated.
		pager.setCurrentItem(p);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			if (((CustomComponents.LevelsGridAdapter) grid.getAdapter()).get_PageNum() == p) return grid;
		}
		throw new AssertionError("page " + p + " not built");
	}

	/** Drawable name and number shown in a slot, e.g. "lvl_unlocked_0_3 1". */
	private String slot(GridView grid, int position) {
		// Asks the adapter for a fresh row instead of reading on-screen children, so any position
		// can be read even if the grid has not laid it out.
		View row = grid.getAdapter().getView(position, null, grid);
		// The drawable's shadow records the resource id it was loaded from, which becomes a
		// readable entry name below.
		int id = shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
		String text = ((TextView) row.findViewById(R.id.levelNumTextView)).getText().toString().trim();
		// The trim drops the trailing space when the number text is empty, so a locked slot reads
		// only "lvl_locked".
		return (context.getResources().getResourceEntryName(id) + " " + text).trim();
	}

	@Test
	public void mainMenuArcadeOpensMapOfFourPagesWithArrowsAndSwipes() throws Exception {
		// One level played with 3 stars, so level 2 is the open one and level 3 onward is locked.
		played(3);
		Activity home = Host.launch(null).get();
		// Guest play comes first, and arcade is then chosen from the home screen.
		home.findViewById(R.id.guestPlayImageView).performClick();
		home.findViewById(R.id.arcadeBtn).performClick();
		// Robolectric records started activities without launching them, so the map is built by
		// hand from the captured intent.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ArcadeMapActivity.class.getName(), started.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(ArcadeMapActivity.class, started).setup().get();

		ViewPager pager = map.findViewById(R.id.pager);
		View prev = map.findViewById(R.id.PreviewImageView), next = map.findViewById(R.id.NextImageView);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, prev.getVisibility());
		// a swipe to the left shows the next page and both arrows
		assertTrue(pager.beginFakeDrag());
		// Dragging left by the full pager width moves exactly one page forward.
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, ArcadeMapActivity.currentLevelGrid);
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		// the arrows step to the last page and back
		next.performClick();
		next.performClick();
		next.performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.GONE, next.getVisibility());
		prev.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, ArcadeMapActivity.currentLevelGrid);
		assertEquals(View.VISIBLE, next.getVisibility());

		// back on the first page: the played level shows its stars, the next is open, the rest locked
		GridView first = page(map, 0);
		// Twelve slots per page, so page p starts at level 12p + 1.
		assertEquals(12, first.getAdapter().getCount());
		// The drawable name carries the page and the stars: lvl_unlocked_0_3 is a played level on
		// page 0 with 3 stars, and plain lvl_unlocked_0 is an open level not yet played.
		assertEquals("lvl_unlocked_0_3 1", slot(first, 0));
		assertEquals("lvl_unlocked_0 2", slot(first, 1));
		assertEquals("lvl_locked", slot(first, 2));
	}

	@Test
	public void slotsShowStarsOfEachPageOpenNextAndLockTheRest() {
		// levels 1..13 played: 0, 1, 2, 3 stars, ..., level 13 on page 1 with 2 stars
		played(0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2);
		Activity map = openMap().get();
		// Page 3 starts at level 37, which stays locked because only 13 levels are played.
		assertEquals("lvl_locked", slot(page(map, 3), 0));
		GridView first = page(map, 0);
		// A level played with 0 stars shows the same drawable as an open, unplayed level.
		assertEquals("lvl_unlocked_0 1", slot(first, 0));
		assertEquals("lvl_unlocked_0_1 2", slot(first, 1));
		assertEquals("lvl_unlocked_0_2 3", slot(first, 2));
		assertEquals("lvl_unlocked_0_3 12", slot(first, 11));
		GridView second = page(map, 1);
		// The 13th saved entry lands in slot 0 of page 1 with 2 stars, and level 14 after it is
		// the open one.
		assertEquals("lvl_unlocked_1_2 13", slot(second, 0));
		assertEquals("lvl_unlocked_1 14", slot(second, 1));
		assertEquals("lvl_locked", slot(second, 2));

		// the open level starts the game with its number; page 1 numbers from 13
		second.performItemClick(null, 1, 0);
		Intent game = shadowOf(map).getNextStartedActivity();
		assertEquals(TalmeFenActivity.class.getName(), game.getComponent().getClassName());
		// Position 1 on page 1 is level 12 * 1 + 1 + 1 = 14.
		assertEquals(14, game.getIntExtra("levelVal", 0));
	}

	@Test
	public void lockedLevelSellsTheNextLevelForMoreThan1500Coins() {
		played(3);
		FindTheDifferenceApplication app = (FindTheDifferenceApplication) context;
		ActivityController<ArcadeMapActivity> controller = openMap();
		Activity map = controller.get();
		GridView first = page(map, 0);

		// Exactly 1500 coins must fail; the purchase succeeds only above that amount.
		app.setCoins(1500);
		// Position 2 is level 3, which is locked, so the click opens the locked dialog instead of
		// a game.
		first.performItemClick(null, 2, 0);
		assertNull(shadowOf(map).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.locked), ((TextView) dialog.findViewById(R.id.pausedGameTitleTextView)).getText());
		assertEquals(context.getString(R.string.messageLevelLocked), ((TextView) dialog.findViewById(R.id.tekst)).getText());
		dialog.findViewById(R.id.unlockImageView).performClick();
		assertEquals("Not enough coins!", ((TextView) dialog.findViewById(R.id.tekst)).getText());
		assertEquals(1500, app.getCoins());
		// The static score list still holds only level 1, so a failed purchase records nothing.
		assertEquals(1, FindTheDifferenceApplication.ArcadeScoresByLevel.size());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.CloseImageView).performClick();
		assertFalse(dialog.isShowing());

		// With 1501 coins the purchase takes 1500 and leaves 1.
		app.setCoins(1501);
		first.performItemClick(null, 2, 0);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.unlockImageView).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, app.getCoins());
		// On success the map starts itself again with a new intent.
		Intent back = shadowOf(map).getNextStartedActivity();
		assertEquals(ArcadeMapActivity.class.getName(), back.getComponent().getClassName());
		// the bought level is saved, and the map, brought back to the top, shows it open
		assertEquals(2, app.getLevel());
		assertEquals("1+20+3|2+0+0|", context.getSharedPreferences("levelData", 0).getString("listOfLevelsGuest", null));
		// Delivers the restart intent to the existing map as a new intent between pause and
		// resume, then rereads page 0.
		controller.pause().newIntent(back).resume();
		first = page(map, 0);
		assertEquals("lvl_unlocked_0 2", slot(first, 1));
		assertEquals("lvl_unlocked_0 3", slot(first, 2));
		assertEquals("lvl_locked", slot(first, 3));
	}

	@Test
	public void aLockedLevelsDialogClosedByATouchOutsideLeavesTheOpenLevelsPlayable() {
		played(3);
		Activity map = openMap().get();
		GridView first = page(map, 0);
		first.performItemClick(null, 2, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A down and an up at (-100, -100) fall outside the dialog's window and count as a touch
		// outside it.
		long t = SystemClock.uptimeMillis();
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, -100, -100, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, -100, -100, 0));
		// Gives queued work 100 ms to run before checking that the dialog has closed.
		Host.run(100);
		assertFalse(dialog.isShowing());
		// After this kind of dismissal, an open level must still start a game.
		first.performItemClick(null, 1, 0);
		assertEquals(TalmeFenActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClosedMapStopsListeningForTheLogout() {
		// Runs the whole lifecycle through destroy; afterwards no receiver for the logout action
		// may stay registered with the application.
		openMap().pause().stop().destroy();
		assertFalse(shadowOf((Application) context).hasReceiverForIntent(new Intent("com.package.ACTION_LOGOUT")));
	}
}
