/*
 * Tests the leaderboard path: from the menu button to ScoreboardActivity, its ranked rows, and
 * inviting friends from it. Each test logs in through loggedInHome, which also fixes scoresPath,
 * the key under which Request's test store holds the scores answer; reset closes the session and
 * clears that answer afterwards. Scores are stored as JSON built with row(). Online wraps only the
 * clicks that need a network, and Host.settle and Host.run finish the asynchronous work before
 * views, adapter rows, dialogs and coins are read.
 */
package com.cydelin.findthedifferenceforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import CustomComponents.AlertInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
	/**
	 * Kept in a field so reset clears the same key the test stored its answer under.
	 */
	private String scoresPath;

	@After
	public void reset() {
		Session.closeForTest();
		Request.storeForTest(scoresPath, null);
	}

	/** The main menu with a session open for user 42, after "me" has answered. */
	private HomeActivity loggedInHome() throws Exception {
		HomeActivity home = Host.loggedIn("publish_actions");
		// The scores answer is keyed by the applicationId string followed by "/scores".
		scoresPath = home.getString(R.string.applicationId) + "/scores";
		return home;
	}

	private static String row(int score, String id, String name) {
		// Each row ends in a comma, so a list built from rows carries a trailing comma before "]".
		// The id "42" matches the session's user, which makes row(12, "42", …) the player's own
		// entry.
		return "{\"score\":" + score + ",\"user\":{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}},";
	}

	private static String text(View row, int id) {
		// Reads a TextView's text inside one adapter row.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void leaderboardListsScoresHighestFirstAndInvitesFriends() throws Exception {
		HomeActivity home = loggedInHome();
		// a negative score and an entry without a user are left out
		Request.storeForTest(scoresPath, "{\"data\":[" + row(7, "1", "Bo") + row(-3, "2", "Cy")
				+ "{\"score\":9}," + row(12, "42", "Ana Lee") + row(0, "3", "Di") + "]}");
		// The network exists only for the click and its settle; closing restores offline before
		// the board is built.
		try (Online online = new Online()) {
			home.findViewById(R.id.leaderboardBtn).performClick();
			Host.settle();
		}
		// Robolectric records started activities instead of starting them, so the board is built
		// from the intent the menu sent.
		Intent next = shadowOf(home).getNextStartedActivity();
		ScoreboardActivity board = Robolectric.buildActivity(ScoreboardActivity.class, next).setup().get();
		// Two 100 ms steps let the scores result reach the board.
		Host.run(200);

		assertEquals(View.VISIBLE, board.findViewById(R.id.mainRelLayout).getVisibility());
		ListView list = board.findViewById(R.id.leaderboardListView);
		ListAdapter adapter = list.getAdapter();
		// Of the five stored entries, -3 and the entry without a user are dropped; the other three
		// are sorted 12, 7, 0, so the player's 12 comes first.
		String[][] expected = { { "Ana Lee", "12" }, { "Bo", "7" }, { "Di", "0" } };
		assertEquals(expected.length, adapter.getCount());
		int mine = board.getResources().getColor(R.color.textColorMyPlayerLeaderboard);
		for (int i = 0; i < expected.length; i++) {
			View row = adapter.getView(i, null, list);
			// Ranks are 1-based and padded: the first row reads " 1 ".
			assertEquals(" " + (i + 1) + " ", text(row, R.id.usersNumInScoreboard));
			assertEquals(expected[i][0], text(row, R.id.UserFirsNameTextView));
			assertEquals(expected[i][1], text(row, R.id.coinsLeaderboardTextView));
			// Only the name's text colour is compared, and only row 0 may use the own-player
			// colour.
			assertEquals("own row highlighted, only it", i == 0,
					((TextView) row.findViewById(R.id.UserFirsNameTextView)).getCurrentTextColor() == mine);
		}

		// invite friends: each new friend adds 25 coins, saved with the invited list
		FindTheDifferenceApplication app = (FindTheDifferenceApplication) board.getApplication();
		// Read before inviting; two new ids, "5" and "6", must add 2 × 25 = 50.
		int coins = app.getCoins();
		try (Online online = new Online()) {
			board.findViewById(R.id.leaderboardInviteFriendsImageView).performClick();
			Host.settle();
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		Bundle sent = new Bundle();
		sent.putString("request", "r1");
		sent.putString("to[0]", "5");
		sent.putString("to[1]", "6");
		// Delivers the bundle to the shown dialog's completion as if the user had sent the
		// request.
		WebDialog.completeForTest(sent);
		assertEquals(coins + 50, app.getCoins());
		// The new balance is in memory and also under "coins" in the "Inventory" preferences.
		assertEquals(coins + 50, app.getSharedPreferences("Inventory", 0).getInt("coins", 0));
		// Ids are kept in the order they were sent.
		assertEquals("[5, 6]", app.getInvitedFriendsIds().toString());
	}

	@Test
	public void aSlowConnectionCheckLeavesTheMenuFreeUntilItAnswers() throws Exception {
		HomeActivity home = loggedInHome();
		try (Online online = new Online()) {
			// Held before the click, so while the check waits there is neither a dialog nor a
			// started activity.
			online.hold();
			home.findViewById(R.id.leaderboardBtn).performClick();
			assertNull(ShadowDialog.getLatestDialog());
			assertNull(shadowOf(home).getNextStartedActivity());
			online.release();
			Host.settle();
			// Only after the check is answered does the menu start the board.
			assertEquals(ScoreboardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aSlowConnectionCheckLeavesTheBoardFreeUntilItAnswers() throws Exception {
		loggedInHome();
		// Built without an intent; the session opened by loggedInHome is still open.
		ScoreboardActivity board = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
		try (Online online = new Online()) {
			online.hold();
			board.findViewById(R.id.leaderboardInviteFriendsImageView).performClick();
			assertNull(ShadowDialog.getLatestDialog());
			online.release();
			Host.settle();
			assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		}
	}

	@Test
	public void homePressedAfterAnInviteThatOnlyAlertsPausesTheMusic() throws Exception {
		HomeActivity home = loggedInHome();
		ActivityController<ScoreboardActivity> board = Robolectric.buildActivity(ScoreboardActivity.class).setup();
		FindTheDifferenceApplication app = (FindTheDifferenceApplication) home.getApplication();
		assertTrue(app.mediaPlayer.isPlaying());
		// There is no Online here, so the invite takes the offline branch and shows an AlertInfo
		// instead of a WebDialog.
		board.get().findViewById(R.id.leaderboardInviteFriendsImageView).performClick();
		Host.settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertInfo);
		// Pausing the board while that alert is still open must still stop the music.
		board.pause();
		assertFalse(app.mediaPlayer.isPlaying());
	}

	@Test
	public void aFailedScoresRequestShowsAnEmptyBoard() throws Exception {
		// Nothing is stored under scoresPath, so the scores request has no answer and the board
		// must still show, with an empty list.
		loggedInHome();
		ScoreboardActivity board = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
		Host.run(200);
		assertEquals(View.VISIBLE, board.findViewById(R.id.mainRelLayout).getVisibility());
		assertEquals(0, ((ListView) board.findViewById(R.id.leaderboardListView)).getAdapter().getCount());
	}

	@Test
	public void leaderboardOfflineShowsConnectionAlert() throws Exception {
		HomeActivity home = loggedInHome();
		// Offline, the menu starts nothing and shows the connection error in the alert's
		// info_text.
		home.findViewById(R.id.leaderboardBtn).performClick();
		Host.settle();
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertInfo alert = (AlertInfo) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.error_connection), alert.info_text.getText().toString());
	}
}
