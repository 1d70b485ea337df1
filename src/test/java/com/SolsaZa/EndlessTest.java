/*
 * Drives endless mode and Help through Robolectric. The main menu is reached as a guest. A round
 * is won by tapping the centre of each overlay on the first picture, and ended by advancing time
 * past its limit plus the reveal. The static coinsPerGame counter and the Inventory preferences
 * carry state between rounds, runs and tests, so setUp and tearDown reset them, close any Facebook
 * test session and restore the default locale.
 */
package com.SolsaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.cydelin.findthedifferenceforkids.HelpActivity;
import com.cydelin.findthedifferenceforkids.Host;
import com.facebook.Session;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Endless, the endless high score, and Help: from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class EndlessTest {
	/**
	 * Captured when the test instance is made, so tearDown can put back a default that a language
	 * setting may have changed.
	 */
	private final Locale locale = Locale.getDefault();
	private FindTheDifferenceApplication app;
	private SharedPreferences inventory;

	@Before
	public void setUp() {
		app = (FindTheDifferenceApplication) Host.setUp();
		app.setChallenge(false);
		// Static, so it outlives each test; it is cleared both before and after.
		FindTheDifferenceApplication.coinsPerGame = 0;
		inventory = app.getSharedPreferences("Inventory", 0);
	}

	@After
	public void tearDown() {
		Session.closeForTest();
		FindTheDifferenceApplication.coinsPerGame = 0;
		Locale.setDefault(locale);
	}

	/** Home screen of a first start, then "play as guest": the main menu. */
	private static Activity mainMenu() throws Exception {
		// Launching with no Intent gives the first-start home screen, and the guest button opens
		// the menu in place. Idling the main looper runs whatever that click posted before the
		// menu's buttons are used.
		Activity home = Host.launch(null).get();
		home.findViewById(R.id.guestPlayImageView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the Intent. open then checks its class and builds the
		// activity from that same Intent, so the new screen sees the extras its caller sent.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Taps the middle of each difference of the round (the overlays of its first picture). */
	private static void findAll(SolsaZaActivity round) {
		ViewGroup photo = (ViewGroup) ((ViewGroup) round.findViewById(R.id.firstRowLinLayout)).getChildAt(0);
		for (int i = 0; i < ((FindTheDifferenceApplication) round.getApplication()).START_NUMBER_OF_DIFFERENCES; i++) {
			ViewGroup.MarginLayoutParams box = (ViewGroup.MarginLayoutParams) photo.getChildAt(i).getLayoutParams();
			// The centre of an overlay: leftMargin 100 with width 40 gives x = 120.
			float x = box.leftMargin + box.width / 2f, y = box.topMargin + box.height / 2f;
			photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** Lets the round's minute run out (then 2 s of revealed differences) and opens the finish screen. */
	private static EndlessFinishActivity timeOut(SolsaZaActivity round) {
		// START_TIME plus 3000 ms covers the round's full time, the 2 s reveal and 1 s more.
		Host.run(FindTheDifferenceApplication.START_TIME + 3000);
		assertTrue(round.isFinishing());
		return open(round, EndlessFinishActivity.class);
	}

	private static int shown(Activity a, int id) {
		// trim, because the labels may carry padding spaces around the number.
		return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString().trim());
	}

	@Test
	public void endlessPlaysRoundsUntilTimeOutThenSavesTheHighScoreWithBonus() throws Exception {
		Activity home = mainMenu();
		home.findViewById(R.id.endlessBtn).performClick();
		SolsaZaActivity first = open(home, SolsaZaActivity.class);
		findAll(first);
		assertTrue(first.isFinishing());
		SolsaZaActivity second = open(first, SolsaZaActivity.class);
		// After one won round the counter is 1, and the finish screen shows it plus one as the
		// round reached.
		assertEquals(1, FindTheDifferenceApplication.coinsPerGame);

		int coins = app.getCoins();
		EndlessFinishActivity finish = timeOut(second);
		// Round 2 beats a stored best of 0, so the high-score badge shows and 25 coins are added
		// once. They go to both the in-memory total and guestCoins.
		assertEquals(2, shown(finish, R.id.gameFinishedLevelTextView));
		assertEquals(View.VISIBLE, finish.findViewById(R.id.heighScoreImageView).getVisibility());
		assertEquals(coins + 25, app.getCoins());
		assertEquals(coins + 25, inventory.getInt("guestCoins", 0));
		assertEquals(2, inventory.getInt("guestHighScoreEndless", 0));

		// back on the main menu, the next run starts at round 1 and counts only its own rounds
		finish.findViewById(R.id.finishedGameMainMenuImageView).performClick();
		home.findViewById(R.id.endlessBtn).performClick();
		SolsaZaActivity again = open(home, SolsaZaActivity.class);
		// The counter starts again from zero, so the new run shows round 1.
		assertEquals(1, shown(again, R.id.gameHeaderLevelCurrTextView));
		finish = timeOut(again);
		assertEquals(1, shown(finish, R.id.gameFinishedLevelTextView));
		// Round 1 does not beat the stored 2, so there is no badge and no coins, and the saved
		// best stays 2.
		assertEquals(View.GONE, finish.findViewById(R.id.heighScoreImageView).getVisibility());
		assertEquals(coins + 25, app.getCoins());
		assertEquals(2, inventory.getInt("guestHighScoreEndless", 0));
	}

	@Test
	public void onlyABetterScoreThanThePlayersOwnBestGivesTheBonusAndIsSaved() {
		// Separate bests for guest and Facebook play: guest 3, Facebook 2.
		inventory.edit().putInt("guestHighScoreEndless", 3).putInt("fbHighScoreEndless", 2).commit();
		int coins = app.getCoins();
		// the third round ends: 3 is no better than the guest's own best
		FindTheDifferenceApplication.coinsPerGame = 2;
		EndlessFinishActivity finish = timeOut(Robolectric.buildActivity(SolsaZaActivity.class).setup().get());
		// The default true makes a missing extra fail the check as well.
		assertFalse(finish.getIntent().getBooleanExtra("heighScore", true));
		assertEquals(View.GONE, finish.findViewById(R.id.heighScoreImageView).getVisibility());
		assertEquals(coins, app.getCoins());
		assertEquals(3, inventory.getInt("guestHighScoreEndless", 0));

		// a Facebook user is measured against the Facebook best
		Session.openForTest("7", "Ana Lee", "user_friends", "public_profile", "publish_actions");
		FindTheDifferenceApplication.coinsPerGame = 2;
		finish = timeOut(Robolectric.buildActivity(SolsaZaActivity.class).setup().get());
		// 3 beats 2: the badge and the 25-coin bonus, with only the Facebook best raised to 3.
		assertEquals(View.VISIBLE, finish.findViewById(R.id.heighScoreImageView).getVisibility());
		assertEquals(coins + 25, app.getCoins());
		assertEquals(3, inventory.getInt("fbHighScoreEndless", 0));
		assertEquals(3, inventory.getInt("guestHighScoreEndless", 0));
	}

	@Test
	public void helpShowsThePictureOfTheCurrentLanguage() throws Exception {
		// The stored language setting is what chooses the help picture; "es" must give the Spanish
		// drawable.
		inventory.edit().putString("language", "es").commit();
		Activity home = mainMenu();
		home.findViewById(R.id.helpBtn).performClick();
		HelpActivity help = open(home, HelpActivity.class);
		ImageView picture = help.findViewById(R.id.imgHelp);
		assertEquals(R.drawable.help_txt_es, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}
}
