/*
 * Plays the arcade game through touches on the two PictureViews and clicks on the footer. It works
 * out where each difference lies from the same XML asset the game reads, the photo the game chose
 * (idRandom) and the order of its differences (number). Time is driven by Host.run and the main
 * looper is idled after each action, so a test can check the coins, time left and differences left
 * after every step. The pause screen is opened by hand from the Intent the game started, with the
 * game paused and resumed around it as Android would.
 */
package com.TalmeFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import CustomComponents.PictureView;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.cydelin.findthedifferenceforkids.Host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The arcade game, its helps and pause: played through touches on the pictures and the footer's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ArcadeGameTest {
	private FindTheDifferenceApplication app;
	private ActivityController<TalmeFenActivity> game;
	private TalmeFenActivity act;

	@Before
	public void setUp() {
		app = (FindTheDifferenceApplication) Host.setUp();
		// The saved level list is static, so it is emptied before each test.
		FindTheDifferenceApplication.ArcadeScoresByLevel.clear();
	}

	/** Opens a level as the level map does, and lets the timer start. */
	private void start(int level) {
		Intent i = new Intent(app, TalmeFenActivity.class).putExtra("levelVal", level);
		game = Robolectric.buildActivity(TalmeFenActivity.class, i).setup();
		act = game.get();
		// Half a second of run time lets the timer start before the first tap.
		Host.run(500);
	}

	private PictureView picture(int row) {
		return (PictureView) ((ViewGroup) act.findViewById(row)).getChildAt(0);
	}

	/** The boxes {x1, y1, x2, y2} of a photo, as the data file gives them. */
	private List<int[]> boxes(int photo) throws IOException {
		String xml;
		try (InputStream in = app.getAssets().open("dataFindTheDifference.xml")) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// DOTALL lets one photo's block span several lines; its boxes are then read in file order,
		// so index n is the n-th box.
		Matcher p = Pattern.compile("<photo id=\"" + photo + "\">(.*?)</photo>", Pattern.DOTALL).matcher(xml);
		assertTrue(p.find());
		Matcher m = Pattern.compile("<x1>(\\d+)</x1><y1>(\\d+)</y1><x2>(\\d+)</x2><y2>(\\d+)</y2>").matcher(p.group(1));
		List<int[]> list = new ArrayList<>();
		while (m.find())
			list.add(new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) });
		return list;
	}

	/** The k-th of the game's differences in the picture's pixels: the file's box halved, times Scale, plus .5. */
	private float[] box(int k) throws IOException {
		// number maps the game's k-th difference to a box index in the photo; indexes beyond the
		// level's count are boxes the game does not use.
		int[] b = boxes(act.idRandom).get(act.number.get(k));
		float[] r = new float[4];
		for (int j = 0; j < 4; j++)
			r[j] = b[j] / 2 * act.Scale + .5f;
		return r;
	}

	private void tap(PictureView v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs what the tap posted, such as marks and timer changes, before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapDifference(PictureView v, int k) throws IOException {
		float[] r = box(k);
		tap(v, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	/** The image of the latest mark (or overlay) on a picture. */
	private int lastMark(PictureView v) {
		// Marks are added as children, so the last child is the newest one.
		ImageView mark = (ImageView) v.getChildAt(v.getChildCount() - 1);
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	private long timeLeft() {
		return TalmeFenActivity.fragmentHeader.getTimeLeft();
	}

	/** The time left, within the milliseconds that the looper's frames take. */
	private void assertTime(long expected) {
		// Allows 100 ms, because the looper's frames use up a little time between the action and
		// the read.
		assertEquals(expected, timeLeft(), 100);
	}

	private int differencesLeft() {
		return TalmeFenActivity.fragmentHeader.getNumberOfDifferencesLeft();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void findingAllDifferencesFinishesTheLevelWithStars() throws IOException {
		start(1);
		PictureView first = picture(R.id.firstRowLinLayout), second = picture(R.id.secondRowLinLayout);
		// Level 1 always uses photo 0, drawn as the second picture's background.
		assertEquals(R.drawable.photo0, shadowOf(second.getBackground()).getCreatedFromResId());
		// One overlay per difference: level 1 has five.
		assertEquals(5, first.getChildCount());
		int coins = app.getCoins();
		long time = timeLeft();

		// A hit marks both pictures, pays 4 coins while more than 2/3 of the time is left, and
		// adds 1 s.
		tapDifference(first, 0);
		assertEquals(R.drawable.circle_hint, lastMark(first));
		assertEquals(R.drawable.circle_hint, lastMark(second));
		assertEquals(coins + 4, app.getCoins());
		assertEquals(4, differencesLeft());
		assertTime(time + 1000);

		// A miss on either picture marks both and costs 4 s, so the clock is 1 s up from the hit
		// and then 4 s down.
		tap(second, 1, 1);
		assertEquals(R.drawable.hit_wrong, lastMark(first));
		assertEquals(R.drawable.hit_wrong, lastMark(second));
		assertTime(time + 1000 - 4000);
		assertEquals(4, differencesLeft());

		for (int k = 1; k < 5; k++)
			tapDifference(k % 2 == 0 ? first : second, k);
		Intent finished = started();
		assertEquals(TalmeFenFinishedActivity.class.getName(), finished.getComponent().getClassName());
		assertEquals(1, finished.getIntExtra("level", 0));
		assertFalse(finished.getBooleanExtra("levelFailed", true));
		// One miss means 2 stars and a bonus of 10.
		assertEquals(2, finished.getIntExtra("starsNum", 0));
		assertEquals(10, finished.getIntExtra("bonus", 0));
		// the game pays the hits; the result screen pays the star bonus
		assertEquals(coins + 5 * 4, app.getCoins());
		assertTrue(act.isFinishing());
		LevelArcade saved = FindTheDifferenceApplication.ArcadeScoresByLevel.get(0);
		assertEquals(2, saved.getStarsNum());
		// The saved score is 20 for five hits.
		assertEquals(20, saved.getLevelScore());
	}

	@Test
	public void hitsAreStrictlyInsideTheGameBoxesAndEarnCoinsByTimeLeft() throws IOException {
		start(1);
		PictureView first = picture(R.id.firstRowLinLayout);
		float[] r = box(0);
		int coins = app.getCoins();
		// more than 2/3 of the start time left: 4 coins
		tap(first, r[0] + .1f, r[1] + .1f);
		assertEquals(4, differencesLeft());
		assertEquals(coins + 4, app.getCoins());
		// on the edges, and inside a box of the photo that is not one of this game's differences
		r = box(1);
		float midX = (r[0] + r[2]) / 2, midY = (r[1] + r[3]) / 2;
		// Taps exactly on each of the four edges are not hits.
		tap(first, r[0], midY);
		tap(first, r[2], midY);
		tap(first, midX, r[1]);
		tap(first, midX, r[3]);
		float[] unused = box(5);
		// Index 5 is a box in the photo that is not among level 1's five differences, so its
		// centre scores nothing.
		tap(first, (unused[0] + unused[2]) / 2, (unused[1] + unused[3]) / 2);
		assertEquals(4, differencesLeft());
		assertEquals(coins + 4, app.getCoins());
		long left = timeLeft();
		// between 1/3 and 2/3: 2 coins
		Host.run(left - 30000);
		tap(first, r[2] - .1f, (r[1] + r[3]) / 2);
		assertEquals(3, differencesLeft());
		assertEquals(coins + 6, app.getCoins());
		// 1/3 or less: none
		Host.run(15000);
		tapDifference(first, 2);
		assertEquals(2, differencesLeft());
		assertEquals(coins + 6, app.getCoins());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xhdpi")
	public void parsedBoxesOfTheChosenPhotoAreHalvedAndPlacedOnTheFirstPicture() throws IOException {
		app.lastPhotoShowedId = 1; // a later level takes neither photo 0 nor the last one shown
		start(13);
		// Photo 2 is chosen and is now recorded as the last one shown.
		assertEquals(2, app.lastPhotoShowedId);
		PictureView first = picture(R.id.firstRowLinLayout), second = picture(R.id.secondRowLinLayout);
		assertEquals(R.drawable.photo2, shadowOf(first.getBackground()).getCreatedFromResId());
		// a tablet doubles the density's scale: 320x200 dp in 2 x 2 px each
		assertEquals(1280, first.getLayoutParams().width);
		assertEquals(800, second.getLayoutParams().height);
		// Level 13 has six differences.
		assertEquals(6, first.getChildCount());
		List<int[]> boxes = boxes(2);
		for (int k = 0; k < 6; k++) {
			int n = act.number.get(k);
			ImageView overlay = (ImageView) first.getChildAt(k);
			int[] b = boxes.get(n);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) overlay.getLayoutParams();
			// Each box value is halved with integer division and then multiplied by the tablet
			// scale of 4. Width and height halve the box's difference rather than its corners, so
			// odd coordinates round only once.
			assertEquals(b[0] / 2 * 4, lp.leftMargin);
			assertEquals(b[1] / 2 * 4, lp.topMargin);
			assertEquals((b[2] - b[0]) / 2 * 4, lp.width);
			assertEquals((b[3] - b[1]) / 2 * 4, lp.height);
			// Overlay images are named after the photo and the box index plus one.
			assertEquals(act.getResources().getIdentifier("photo2_" + (n + 1), "drawable", act.getPackageName()),
					shadowOf(overlay.getDrawable()).getCreatedFromResId());
		}
		// Tapping the second picture counts the same as the first.
		tapDifference(second, 5);
		assertEquals(5, differencesLeft());
	}

	@Test
	public void timeOutShowsTheDifferencesThenFailsTheLevel() {
		start(1);
		PictureView first = picture(R.id.firstRowLinLayout), second = picture(R.id.secondRowLinLayout);
		int coins = app.getCoins();
		// 57.5 s in, less than 4 s remains.
		Host.run(57500);
		long left = timeLeft();
		assertTrue(left < 4000);
		// With less than the miss penalty left, the clock stays where it was and the second
		// picture gains no child.
		tap(first, 1, 1); // a miss takes no more time than is left
		assertTime(left);
		assertEquals(1, second.getChildCount());

		Host.run(left + 500);
		// When time runs out, the five unfound differences are marked on both pictures with the
		// end marker, and no result is started yet.
		assertEquals(1 + 5, second.getChildCount());
		assertEquals(R.drawable.circle_hint_end, lastMark(second));
		assertEquals(R.drawable.circle_hint_end, lastMark(first));
		assertNull(shadowOf(act).peekNextStartedActivity());
		// Once time is out, taps add nothing.
		tap(first, 1, 1); // taps are over
		assertEquals(1 + 5, second.getChildCount());

		// After the 2 s reveal, the result shows a fail with 0 stars; no coins are paid and
		// nothing is saved.
		Host.run(2000);
		Intent finished = started();
		assertEquals(TalmeFenFinishedActivity.class.getName(), finished.getComponent().getClassName());
		assertTrue(finished.getBooleanExtra("levelFailed", false));
		assertEquals(0, finished.getIntExtra("starsNum", -1));
		assertEquals(coins, app.getCoins());
		assertTrue(FindTheDifferenceApplication.ArcadeScoresByLevel.isEmpty());
	}

	@Test
	public void helpsAreFreeOnceThenCostCoinsElseToast() {
		app.setCoins(150);
		start(1);
		PictureView second = picture(R.id.secondRowLinLayout);
		TextView hints = (TextView) act.findViewById(R.id.HintHelpLeftTextView);
		TextView times = (TextView) act.findViewById(R.id.TimeHelpLeftTextView);

		// The first hint is free. It reveals a difference and pays the 4 coins of a hit, 150
		// becomes 154, and its counter then shows "+".
		click(R.id.gameArcadeFooterHint);
		assertEquals(4, differencesLeft());
		assertEquals(R.drawable.circle_hint, lastMark(second));
		assertEquals(154, app.getCoins());
		assertEquals("+", hints.getText().toString());
		click(R.id.gameArcadeFooterHint);
		assertEquals(3, differencesLeft());
		// The second hint costs 100 and still pays the 4: 154 - 100 + 4 = 58.
		assertEquals(154 - 100 + 4, app.getCoins());
		click(R.id.gameArcadeFooterHint);
		// With 58 coins a third hint is refused with a toast, and nothing changes.
		assertEquals(3, differencesLeft());
		assertEquals(58, app.getCoins());
		assertEquals(app.getString(R.string.notEnoughCoins), ShadowToast.getTextOfLatestToast());

		long time = timeLeft();
		// The first time help is also free and adds 5 s.
		click(R.id.gameArcadeFooterTime);
		assertTime(time + 5000);
		assertEquals("+", times.getText().toString());
		ShadowToast.reset();
		// With 58 coins the paid time help is refused, and the clock is unchanged.
		click(R.id.gameArcadeFooterTime);
		assertTime(time + 5000);
		assertEquals(app.getString(R.string.notEnoughCoins), ShadowToast.getTextOfLatestToast());
		app.setCoins(1000);
		click(R.id.gameArcadeFooterTime);
		// With 1000 coins it is paid: 100 coins for another 5 s.
		assertTime(time + 10000);
		assertEquals(900, app.getCoins());

		// a hint that shows the last difference ends the level; helps cost a star
		click(R.id.gameArcadeFooterHint);
		click(R.id.gameArcadeFooterHint);
		assertNull(shadowOf(act).peekNextStartedActivity());
		click(R.id.gameArcadeFooterHint);
		Intent finished = started();
		assertEquals(TalmeFenFinishedActivity.class.getName(), finished.getComponent().getClassName());
		// No misses, yet the helps cap the result at 2 stars.
		assertEquals(2, finished.getIntExtra("starsNum", 0));
	}

	/** Opens the pause screen the game asked for, as Android would over the paused game. */
	private PauseActivity pauseScreen() {
		Intent i = started();
		assertEquals(PauseActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("arcade", i.getStringExtra("activity"));
		// The game is paused by hand, as Android would when the pause screen covers it.
		game.pause();
		return Robolectric.buildActivity(PauseActivity.class, i).setup().get();
	}

	private void choose(Activity pause, int id) {
		pause.findViewById(id).performClick();
		assertTrue(pause.isFinishing());
		// Resuming the game is what restarts its timer.
		game.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pauseStopsTheTimerAndResumeGoesOnFromWhatWasLeft() {
		start(1);
		Host.run(10000);
		// This footer button opens the pause screen in these tests.
		click(R.id.gameArcadeFooterSound);
		long left = timeLeft();
		PauseActivity pause = pauseScreen();
		Host.run(5000);
		// Five seconds pass while paused, and the clock does not move.
		assertTime(left);
		choose(pause, R.id.pausedGameNextImageView);
		assertTime(left);
		Host.run(3000);
		// After resuming, 3 s of running takes between 1 and 3 s off, depending on when the timer
		// ticks.
		assertTrue(timeLeft() < left - 1000 && timeLeft() >= left - 3000);
		assertFalse(act.isFinishing());
	}

	@Test
	public void pauseWhileTheDifferencesAreShownHoldsTheResultUntilResume() {
		start(1);
		Host.run(60000);
		// At 60 s the time is up, and the differences are being shown.
		assertTrue(GameHeaderFragment.timePast);
		click(R.id.gameArcadeFooterSound);
		PauseActivity pause = pauseScreen();
		Host.run(3000);
		// Three seconds paused is more than the 2 s reveal, yet no result is started while paused.
		assertNull(shadowOf(act).peekNextStartedActivity());
		choose(pause, R.id.pausedGameNextImageView);
		Host.run(3500);
		// The reveal resumes from where it stopped, and the failed result comes once it ends.
		assertTrue(started().getBooleanExtra("levelFailed", false));
		assertTrue(act.isFinishing());
	}

	@Test
	public void mainMenuClosesTheGameWithoutMarkingItLeftMidGame() {
		start(1);
		click(R.id.gameArcadeFooterSound);
		PauseActivity pause = pauseScreen();
		pause.findViewById(R.id.pausedGameMainMenuImageView).performClick();
		assertTrue(act.isFinishing());
		// Leaving through the pause menu's main menu does not set the mid-game exit flag.
		assertFalse(app.exutDuringGame);
	}

	@Test
	public void backThenCloseGoesOnAndMainMenuTakesBackTheGamesCoins() throws IOException {
		start(1);
		int coins = app.getCoins();
		tapDifference(picture(R.id.firstRowLinLayout), 0);
		assertEquals(coins + 4, app.getCoins());

		// Back also opens the pause screen; the time is read just before that.
		act.onBackPressed();
		long left = timeLeft();
		PauseActivity pause = pauseScreen();
		Host.run(3000);
		choose(pause, R.id.CloseImageView);
		Host.run(2000);
		// Close resumes play; after 2 s the clock has dropped, by no more than 2 s.
		assertTrue(timeLeft() < left && timeLeft() >= left - 2000);

		click(R.id.gameArcadeFooterSound);
		pause = pauseScreen();
		choose(pause, R.id.pausedGameMainMenuImageView);
		assertTrue(act.isFinishing());
		// Leaving through the main menu takes back the 4 coins this game earned, both in memory
		// and in guestCoins.
		assertEquals(coins, app.getCoins());
		assertEquals(coins, app.getSharedPreferences("Inventory", 0).getInt("guestCoins", -1));
	}
}
