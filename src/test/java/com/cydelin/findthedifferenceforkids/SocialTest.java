/*
 * Tests the coins paid out by social dialogs: a shared post, bragging from the two finish screens,
 * and invitations counted once per friend. It also covers slow connection checks and asking again
 * for a missing publish permission. loggedInHome opens a session with three permissions and keeps
 * the application. online() runs an action inside Online and settles before the proxy is restored,
 * and WebDialog.completeForTest delivers a result bundle built with values(). Coins are checked
 * both in memory and in the "Inventory" preferences, and reset closes the session and clears any
 * stored scores answer.
 */
package com.cydelin.findthedifferenceforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.SolsaZa.EndlessFinishActivity;
import com.TalmeFen.TalmeFenFinishedActivity;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private FindTheDifferenceApplication app;
	/**
	 * Set only by the test that stores a scores answer.
	 */
	private String scoresPath;

	@After
	public void reset() {
		Session.closeForTest();
		Request.storeForTest(scoresPath, null);
	}

	/** The main menu with a session open (and "me" answered) that may brag and send requests. */
	private HomeActivity loggedInHome() throws Exception {
		HomeActivity home = Host.loggedIn("user_friends", "public_profile", "publish_actions");
		app = (FindTheDifferenceApplication) home.getApplication();
		return home;
	}

	private EarnActivity earn(HomeActivity home) {
		home.findViewById(R.id.earnBtn).performClick();
		return Robolectric.buildActivity(EarnActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static void online(Runnable action) throws Exception {
		try (Online online = new Online()) {
			action.run();
			// Settling inside the try lets the online check finish before close() restores
			// offline.
			Host.settle();
		}
	}

	private static void offer(EarnActivity earn, int position) throws Exception {
		ListView offers = earn.findViewById(R.id.listOfOffers);
		// Position 0 is the share offer and 1 is the invite; the item view passed is null and the
		// id equals the position.
		online(() -> offers.performItemClick(null, position, position));
	}

	private static Bundle values(String... keysAndValues) {
		Bundle values = new Bundle();
		// Arguments are key/value pairs: values("post_id", "p1") gives one entry and values() an
		// empty bundle; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2)
			values.putString(keysAndValues[i], keysAndValues[i + 1]);
		return values;
	}

	private int savedCoins() {
		// The default of -1 separates a balance never saved from a saved 0.
		return app.getSharedPreferences("Inventory", 0).getInt("coins", -1);
	}

	@Test
	public void earnShareAddsFiveCoinsForAPost() throws Exception {
		EarnActivity earn = earn(loggedInHome());
		int coins = app.getCoins();
		offer(earn, 0);
		// A result with a post_id pays 5 coins.
		WebDialog.completeForTest(values("post_id", "p1"));
		assertEquals(coins + 5, app.getCoins());
		assertEquals(coins + 5, savedCoins());

		// closing the feed dialog posts nothing and adds nothing
		offer(earn, 0);
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(coins + 5, app.getCoins());
	}

	@Test
	public void finishScreensBragAddsCoinsOnlyWithAPostId() throws Exception {
		loggedInHome();
		for (Class<? extends Activity> screen : Arrays.asList(TalmeFenFinishedActivity.class, EndlessFinishActivity.class)) {
			// the extras each screen is sent: the arcade level and stars, the endless rounds
			Intent intent = new Intent(app, screen).putExtra("level", 3).putExtra("starsNum", 2).putExtra("coinsPerGame", 4);
			Activity finish = Robolectric.buildActivity(screen, intent).setup().get();
			int coins = app.getCoins();
			online(() -> finish.findViewById(R.id.bragTextView).performClick());
			// An empty result has no post_id, so nothing is added.
			WebDialog.completeForTest(values());
			assertEquals(screen.getSimpleName(), coins, app.getCoins());
			online(() -> finish.findViewById(R.id.bragTextView).performClick());
			WebDialog.completeForTest(values("post_id", "p2"));
			assertEquals(screen.getSimpleName(), coins + 5, app.getCoins());
			assertEquals(coins + 5, savedCoins());
		}
	}

	@Test
	public void aSlowConnectionCheckLeavesTheFinishScreensFreeUntilItAnswers() throws Exception {
		loggedInHome();
		for (Class<? extends Activity> screen : Arrays.asList(TalmeFenFinishedActivity.class, EndlessFinishActivity.class)) {
			Activity finish = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("level", 3)).setup().get();
			try (Online online = new Online()) {
				online.hold();
				// Counted before the click so the test can check that no dialog appears while the
				// check is held, and exactly one after.
				int shown = ShadowDialog.getShownDialogs().size();
				finish.findViewById(R.id.bragTextView).performClick();
				assertEquals(screen.getSimpleName(), shown, ShadowDialog.getShownDialogs().size());
				online.release();
				Host.settle();
				assertTrue(screen.getSimpleName(), ShadowDialog.getLatestDialog() instanceof WebDialog);
				assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			}
			// Dismissed so the next screen's checks start without this dialog on top.
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void endlessFinishAsksAgainForAMissingPublishPermission() {
		// The finish screen is built on its own; a session opened without publish_actions raises
		// the question, and accepting it must close the question and leave the screen open.
		Host.setUp();
		Activity finish = Robolectric.buildActivity(EndlessFinishActivity.class).setup().get();
		Session.openForTest("42", "Ana Lee", "user_friends", "public_profile");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(finish.isFinishing());
	}

	@Test
	public void earnInviteAddsCoinsForNewFriendsAndKeepsTheList() throws Exception {
		EarnActivity earn = earn(loggedInHome());
		int coins = app.getCoins();
		offer(earn, 1);
		// Two new friends, 7 and 8, pay 2 × 25 = 50.
		WebDialog.completeForTest(values("request", "r1", "to[0]", "7", "to[1]", "8"));
		assertEquals(coins + 50, app.getCoins());
		assertEquals(coins + 50, savedCoins());
		assertEquals(earn.getString(R.string.friend_successfully_invited), ShadowToast.getTextOfLatestToast());

		offer(earn, 1);
		// 8 was already invited, so nothing is paid and the toast says so.
		WebDialog.completeForTest(values("request", "r2", "to[0]", "8"));
		assertEquals(coins + 50, app.getCoins());
		assertEquals(earn.getString(R.string.friend_already_invited), ShadowToast.getTextOfLatestToast());

		// The in-memory list is emptied, so only the saved list can bring back 7 and 8.
		app.setInvitedFriendsIds(new ArrayList<String>());
		app.loadInventory();
		assertEquals("[7, 8]", app.getInvitedFriendsIds().toString());
	}

	@Test
	public void everyInviteCounterPaysEachFriendOnce() throws Exception {
		HomeActivity home = loggedInHome();
		scoresPath = home.getString(R.string.applicationId) + "/scores";
		Request.storeForTest(scoresPath, "{\"data\":[]}");
		// Home, earn and board are all built so each exposes its own getSelectedFriednsInvitation;
		// the board gets an empty scores answer, and run(200) lets the screens finish starting.
		EarnActivity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
		ScoreboardActivity board = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
		Host.run(200);
		List<Function<Bundle, ArrayList<String>>> counters = Arrays.asList(home::getSelectedFriednsInvitation,
				earn::getSelectedFriednsInvitation, board::getSelectedFriednsInvitation);
		for (Function<Bundle, ArrayList<String>> counter : counters) {
			// Each counter starts from the same saved list, [7].
			app.setInvitedFriendsIds(new ArrayList<String>(Arrays.asList("7")));
			app.saveInventory();
			int coins = app.getCoins();
			// 7 was invited before, 9 comes twice, an empty id is skipped without ending the list
			ArrayList<String> ids = counter.apply(values("request", "r", "to[0]", "7", "to[1]", "9", "to[2]", "9",
					"to[3]", "", "to[4]", "10"));
			// Worked through: 7 is old, 9 is new once, the empty id is skipped and 10 is new, so
			// two new friends pay 50 and the list is [7, 9, 10].
			assertEquals("[7, 9, 10]", ids.toString());
			assertEquals(coins + 50, app.getCoins());
			// no values: nothing added, the saved list comes back
			assertEquals("[7]", counter.apply(null).toString());
			assertEquals(coins, app.getCoins());
		}
	}
}
