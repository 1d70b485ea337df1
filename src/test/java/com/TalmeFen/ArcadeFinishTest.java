/*
 * Checks what follows an arcade level, first by playing one through real touches and then by
 * opening the result screen from the Intent the game started. Coins, stars, the per-level list in
 * ArcadeScoresByLevel and its saved string must all agree, and so must the level map built from
 * that list afterwards. The list is static and per player, so setUp reloads it and the session is
 * closed after each test. Saved levels use the form level+score+stars| per entry, as the asserted
 * strings show.
 */
package com.TalmeFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.ArcadeMapActivity;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.cydelin.findthedifferenceforkids.Host;
import com.facebook.Session;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The arcade result; the star rules, and saving and loading the level list. */
@RunWith(RobolectricTestRunner.class)
public class ArcadeFinishTest {
	private FindTheDifferenceApplication app;

	@Before
	public void setUp() {
		app = (FindTheDifferenceApplication) Host.setUp();
		// Loads the current (guest) player's saved levels into the static list before each test.
		app.LoadUsersLevels();
	}

	@After
	public void closeSession() {
		Session.closeForTest();
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP are 50 ms apart at the same point, so the game sees a single short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Plays a level as the map starts it: misses first (taps outside every difference), then the
	 * hint if asked, then a tap on each difference still hidden. Returns what the game starts.
	 */
	private Intent play(int level, int misses, boolean hint) {
		// Only levelVal is sent, as the map does, so the game picks its own photo and differences.
		Intent start = new Intent(app, TalmeFenActivity.class).putExtra("levelVal", level);
		TalmeFenActivity game = Robolectric.buildActivity(TalmeFenActivity.class, start).setup().get();
		ViewGroup photo = (ViewGroup) ((ViewGroup) game.findViewById(R.id.firstRowLinLayout)).getChildAt(0);
		// the overlays on the first picture cover the level's differences, in the order a hint reveals them
		ArrayList<ViewGroup.MarginLayoutParams> boxes = new ArrayList<>();
		for (int i = 0; i < photo.getChildCount(); i++)
			boxes.add((ViewGroup.MarginLayoutParams) photo.getChildAt(i).getLayoutParams());
		// (2, 2) lies outside every difference on the first picture, so each tap counts as a miss.
		for (int i = 0; i < misses; i++)
			tap(photo, 2, 2);
		if (hint)
			game.findViewById(R.id.gameArcadeFooterHint).performClick();
		// A hint reveals the first overlay, so the taps then start at the second. Five boxes with
		// a hint give one hint and four taps.
		for (int i = hint ? 1 : 0; i < boxes.size(); i++) {
			ViewGroup.MarginLayoutParams box = boxes.get(i);
			tap(photo, box.leftMargin + box.width / 2, box.topMargin + box.height / 2);
		}
		// Ending the level finishes the game activity; the returned Intent is the result screen it
		// asked for.
		assertTrue(game.isFinishing());
		return shadowOf(game).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	private String image(ImageView view) {
		return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void finishedLevelShowsResultIsSavedAndShowsOnTheMap() {
		// The guest has level 1 saved with score 20 and 3 stars; reloading makes level 2 the next
		// one to play.
		app.getSharedPreferences("levelData", 0).edit().putString("listOfLevelsGuest", "1+20+3|").commit();
		app.LoadUsersLevels();
		int before = app.getCoins();
		// Level 2 with one miss and no hint: 2 stars by the star rules below, so a bonus of 2 × 5
		// = 10.
		Intent result = play(2, 1, false);
		assertEquals(TalmeFenFinishedActivity.class.getName(), result.getComponent().getClassName());

		Activity finished = Robolectric.buildActivity(TalmeFenFinishedActivity.class, result).setup().get();
		assertEquals(app.getString(R.string.finishedSuccesfull), text(finished, R.id.finishedGameTitleTextView));
		assertEquals("finish_game_star", image(finished.findViewById(R.id.finishedGameStar1)));
		assertEquals("finish_game_star", image(finished.findViewById(R.id.finishedGameStar2)));
		assertEquals("finish_game_star_empty", image(finished.findViewById(R.id.finishedGameStar3)));
		assertEquals("+ 10", text(finished, R.id.finishedGameEarnedCoins));
		// the five differences, each found with most of the time left, and the bonus shown, once
		assertEquals(before + 5 * FindTheDifferenceApplication.COINS_HIT + 10, app.getCoins());
		assertEquals("2", text(finished, R.id.gameFinishedLevelTextView));
		assertEquals(String.valueOf(app.getCoins()), text(finished, R.id.gameFinishedTotalCoinsTextView));
		SharedPreferences inventory = app.getSharedPreferences("Inventory", 0);
		assertEquals(app.getCoins(), inventory.getInt("guestCoins", -1));
		// The highest arcade level reached is stored per player, here the guest's.
		assertEquals(2, inventory.getInt("levelArcadeGuestUser", 0));
		// Level 2 is appended after level 1 with score 20 and 2 stars, and the earlier entry is
		// kept as it was.
		assertEquals("1+20+3|2+20+2|", app.getSharedPreferences("levelData", 0).getString("listOfLevelsGuest", null));

		finished.findViewById(R.id.finishedGameReloadImageView).performClick();
		// Reload starts the same level again.
		assertEquals(2, shadowOf(finished).getNextStartedActivity().getIntExtra("levelVal", 0));
		finished.findViewById(R.id.finishedGameNextImageView).performClick();
		Intent next = shadowOf(finished).getNextStartedActivity();
		assertEquals(TalmeFenActivity.class.getName(), next.getComponent().getClassName());
		// Next starts level 3 and closes the result screen.
		assertEquals(3, next.getIntExtra("levelVal", 0));
		assertTrue(finished.isFinishing());

		// the map, opened again, shows level 2 with its two stars and level 3 open
		Activity map = Robolectric.buildActivity(ArcadeMapActivity.class, new Intent(app, ArcadeMapActivity.class)).setup().get();
		ViewPager pager = map.findViewById(R.id.pager);
		pager.setCurrentItem(0);
		GridView grid = null;
		// The pager holds only the pages it has built, in no guaranteed order, so the grid for
		// page 0 is found by asking each adapter for its page.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((CustomComponents.LevelsGridAdapter) ((GridView) pager.getChildAt(i)).getAdapter()).get_PageNum() == 0)
				grid = (GridView) pager.getChildAt(i);
		// Cell 1 is level 2, since cells count from 0 and levels from 1. Its image shows two
		// stars; cell 2, level 3, is open with none.
		assertEquals("lvl_unlocked_0_2", image(grid.getAdapter().getView(1, null, grid).findViewById(R.id.image)));
		assertEquals("lvl_unlocked_0", image(grid.getAdapter().getView(2, null, grid).findViewById(R.id.image)));
	}

	@Test
	public void aRotatedResultScreenPaysTheBonusOnce() {
		int coins = app.getCoins();
		// A result Intent made by hand (level 2, 2 stars, bonus 10) avoids playing a level just to
		// test recreation.
		Intent result = new Intent(app, TalmeFenFinishedActivity.class).putExtra("level", 2).putExtra("starsNum", 2).putExtra("bonus", 10);
		ActivityController<TalmeFenFinishedActivity> finished = Robolectric.buildActivity(TalmeFenFinishedActivity.class, result).setup();
		// Recreating, as on rotation, builds the screen a second time. The bonus must still raise
		// coins by 10, not 20, both in memory and in guestCoins.
		finished.recreate();
		assertEquals(coins + 10, app.getCoins());
		assertEquals(coins + 10, app.getSharedPreferences("Inventory", 0).getInt("guestCoins", -1));
		assertEquals(String.valueOf(coins + 10), text(finished.get(), R.id.gameFinishedTotalCoinsTextView));
	}

	@Test
	public void timeOutFailsTheLevelWithoutNextOrSavedScore() {
		TalmeFenActivity game = Robolectric.buildActivity(TalmeFenActivity.class,
				new Intent(app, TalmeFenActivity.class).putExtra("levelVal", 1)).setup().get();
		int coins = app.getCoins();
		// 64 s is past the level's time and the reveal after it, so the game has started its
		// result screen.
		Host.run(64000);
		Intent result = shadowOf(game).getNextStartedActivity();
		assertTrue(result.getBooleanExtra("levelFailed", false));
		assertEquals(0, result.getIntExtra("starsNum", -1));
		// A failed level adds nothing to the saved list.
		assertEquals(0, FindTheDifferenceApplication.ArcadeScoresByLevel.size());

		Activity finished = Robolectric.buildActivity(TalmeFenFinishedActivity.class, result).setup().get();
		assertEquals(app.getString(R.string.finishedFailed), text(finished, R.id.finishedGameTitleTextView));
		assertEquals("lvl_failed", image(finished.findViewById(R.id.title_bg)));
		assertEquals(View.GONE, finished.findViewById(R.id.finishedGameHolderNextImageView).getVisibility());
		assertEquals("finish_game_star_empty", image(finished.findViewById(R.id.finishedGameStar1)));
		assertEquals(coins, app.getCoins());
		finished.findViewById(R.id.finishedGameMainMenuImageView).performClick();
		assertTrue(finished.isFinishing());
		// From a failed result, the main menu button only finishes the screen; it starts nothing.
		assertNull(shadowOf(finished).getNextStartedActivity());
	}

	/** Stars from the misses: 0 -> 3, 1-2 -> 2, 3-5 -> 1, 6+ -> 0; any help -> 2. Bonus 5 a star. */
	@Test
	public void starsFollowMissesAndHelpAndKeepTheBest() {
		// Pairs of misses and expected stars, covering each band edge: 0, 1-2, 3-5 and 6 or more.
		int[][] cases = { { 0, 3 }, { 1, 2 }, { 2, 2 }, { 3, 1 }, { 5, 1 }, { 6, 0 } };
		for (int[] c : cases) {
			Intent result = play(1, c[0], false);
			assertEquals(c[0] + " misses", c[1], result.getIntExtra("starsNum", -1));
			assertEquals(c[1] * 5, result.getIntExtra("bonus", -1));
			assertFalse(result.getBooleanExtra("levelFailed", true));
			// the first run is new; later ones score no more and keep its three stars
			assertEquals(c[0] == 0, result.getBooleanExtra("heighScore", false));
		}
		// A hint caps a faultless run at 2 stars.
		assertEquals(2, play(1, 0, true).getIntExtra("starsNum", -1));
		assertEquals(1, FindTheDifferenceApplication.ArcadeScoresByLevel.size());
		// Seven runs of level 1 still leave one entry, and it keeps the best of 3 stars.
		assertEquals(3, FindTheDifferenceApplication.ArcadeScoresByLevel.get(0).getStarsNum());
	}

	@Test
	public void levelListIsSavedPerPlayerAndEmptyIsMarked() {
		SharedPreferences data = app.getSharedPreferences("levelData", 0);
		data.edit().putString("listOfLevelsFbUser", "1+12+2|").commit();
		// With no levels played, the guest's list is written as the EMPTY marker, and the Facebook
		// player's string is left alone.
		app.SaveUsersLevels(); // a guest with no played level: the Facebook player's levels stay
		assertEquals("EMPTY", data.getString("listOfLevelsGuest", null));
		assertEquals("1+12+2|", data.getString("listOfLevelsFbUser", null));

		FindTheDifferenceApplication.ArcadeScoresByLevel.add(new LevelArcade(1, 20, 3));
		FindTheDifferenceApplication.ArcadeScoresByLevel.add(new LevelArcade(2, 16, 1));
		app.SaveUsersLevels();
		// Two entries, each written as level+score+stars and closed by "|".
		assertEquals("1+20+3|2+16+1|", data.getString("listOfLevelsGuest", null));
		Session.openForTest("7", "Ana");
		// With a session open, loading switches to the Facebook player's own string, which holds
		// one level.
		app.LoadUsersLevels();
		assertEquals(1, FindTheDifferenceApplication.ArcadeScoresByLevel.size());
		FindTheDifferenceApplication.ArcadeScoresByLevel.add(new LevelArcade(2, 9, 1));
		app.SaveUsersLevels();
		// Saving now writes only the Facebook list; the guest's string is unchanged.
		assertEquals("1+12+2|2+9+1|", data.getString("listOfLevelsFbUser", null));
		assertEquals("1+20+3|2+16+1|", data.getString("listOfLevelsGuest", null));

		Session.closeForTest();
		// Closing the session loads the guest list again, and the second entry keeps level 2,
		// score 16 and 1 star.
		app.LoadUsersLevels();
		assertEquals(2, FindTheDifferenceApplication.ArcadeScoresByLevel.size());
		LevelArcade second = FindTheDifferenceApplication.ArcadeScoresByLevel.get(1);
		assertEquals(2, second.getLevelNum());
		assertEquals(16, second.getLevelScore());
		assertEquals(1, second.getStarsNum());
		// A lowercase marker also loads as no levels at all.
		data.edit().putString("listOfLevelsGuest", "empty").commit();
		app.LoadUsersLevels();
		assertEquals(0, FindTheDifferenceApplication.ArcadeScoresByLevel.size());
	}
}
