/*
 * Exercises the friend challenge flow through test hooks on the Facebook SDK classes: a Session
 * opened before each test, graph paths filled with Request.storeForTest, and WebDialog parameters
 * and results read and supplied directly. The tests send a challenge from the endless finish
 * screen and open an incoming request from a link. That request is played through the request,
 * game and finish screens, and the finish screen's scores, statuses, payout and share text are
 * checked. follow replays each started intent, because Robolectric records activities but does not
 * launch them. The teardown clears every stored path, the session and the application's challenge
 * flag, since all of these are shared between tests.
 */
package com.cydelin.findthedifferenceforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.SolsaZa.EndlessFinishActivity;
import com.SolsaZa.SolsaZaActivity;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import CustomComponents.AlertInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	private FindTheDifferenceApplication app;

	@Before
	public void setUp() {
		app = (FindTheDifferenceApplication) Host.setUp();
		// Zeroed because this static would otherwise bring an earlier test's score into the finish
		// screen.
		FindTheDifferenceApplication.coinsPerGame = 0;
		// Gives every test a logged-in session that already holds the friends and publish
		// permissions.
		Session.openForTest("42", "Ana Lee", "user_friends", "public_profile", "publish_actions");
	}

	@After
	public void reset() {
		Session.closeForTest();
		// Clears every path any test stores, so no leftover answers a later test's graph request.
		for (String path : new String[] { "me/friends", "2", "3" })
			Request.storeForTest(path, null);
		app.setChallenge(false);
	}

	/** Opens the activity that the given one started last, as the app would. */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Fails unless the last started activity is the expected class, then builds it from that
		// same intent.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Stores a request in the graph, as a friend's app sent it, and opens the app from its link. */
	private HomeActivity openRequest(String id, String message, JSONObject data) throws Exception {
		// The stored body has a message, the data as a JSON string nested inside the JSON, and the
		// sender's name and id.
		Request.storeForTest(id, new JSONObject().put("message", message).put("data", data.toString())
				.put("from", new JSONObject().put("name", "Bob").put("id", "77")).toString());
		// The link lists two request ids and only the second is stored, so the test depends on the
		// home screen reaching that one.
		HomeActivity home = (HomeActivity) Host.launch(new Intent().setData(Uri.parse("https://apps.facebook.com/x/?request_ids=1," + id))).get();
		// Gives the graph fetch time to answer before the test reads what was started.
		Host.run(200);
		return home;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean webDialogShown() {
		// Scans every dialog shown so far, not only the latest, since another dialog may have
		// followed a WebDialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof WebDialog)
				return true;
		return false;
	}

	/** Endless finish: challenge, online; the friends request is answered. */
	private static void challenge(Activity finish) throws Exception {
		// The Online scope covers only the click, so the connection check passes; the wait after
		// it lets the friends request answer.
		try (Online online = new Online()) {
			finish.findViewById(R.id.challengeTextView).performClick();
			Host.settle();
		}
		Host.run(200);
	}

	@Test
	public void endlessChallengeOpensARequestOnceFriendsAnswer() throws Exception {
		// One friend has an iOS device and the other an Android device; only the Android friend is
		// suggested.
		Request.storeForTest("me/friends", "{\"data\":[{\"id\":\"1\",\"name\":\"Cy\",\"devices\":[{\"os\":\"iOS\"}]},"
				+ "{\"id\":\"2\",\"name\":\"Di\",\"devices\":[{\"os\":\"Android\"}]}]}");
		// The endless score of 6 arrives as an extra and goes into the request data as the string
		// "6".
		Intent sent = new Intent(app, EndlessFinishActivity.class).putExtra("coinsPerGame", 6).putExtra("heighScore", false);
		EndlessFinishActivity finish = Robolectric.buildActivity(EndlessFinishActivity.class, sent).setup().get();
		challenge(finish);
		Bundle request = WebDialog.showingParametersForTest();
		assertEquals("2", request.getString("suggestions")); // the friend with an Android device
		assertEquals("{\"score\":\"6\"}", request.getString("data"));
		WebDialog.completeForTest(new Bundle()); // no request id: nothing was sent
		assertEquals(app.getString(R.string.challenge_cancelled), ShadowToast.getTextOfLatestToast());

		// The second challenge is completed with a request id, so it counts as sent.
		challenge(finish);
		Bundle values = new Bundle();
		values.putString("request", "c1");
		WebDialog.completeForTest(values);
		assertEquals(app.getString(R.string.challenge_sent), ShadowToast.getTextOfLatestToast());

		// no friends in the graph: an alert and no dialog
		Request.storeForTest("me/friends", null);
		challenge(finish);
		// With no friends stored, the only dialog shown is an AlertInfo.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertInfo);
	}

	@Test
	public void incomingChallengeIsPlayedAndAWinPaysAndAnswers() throws Exception {
		// An incoming challenge with a score of 0 to beat.
		HomeActivity home = openRequest("2", "Beat me", new JSONObject().put("score", "0"));
		ChallengeRequestActivity request = follow(home, ChallengeRequestActivity.class);
		// These views pad the name with one space on each side.
		assertEquals(" Bob ", text(request, R.id.challengerName));

		FindTheDifferenceApplication.coinsPerGame = 4; // left by an earlier endless run
		request.findViewById(R.id.btnAcceptChallenge).performClick();
		assertTrue(app.isChallenge());
		SolsaZaActivity game = follow(request, SolsaZaActivity.class);
		int coins = app.getCoins();
		// Advances 63 seconds so the round times out after one round.
		Host.run(63000); // the round times out: one round played

		ChallengeFinishedActivity finished = follow(game, ChallengeFinishedActivity.class);
		assertFalse(app.isChallenge());
		// One round gives the user 1 against the challenger's 0, a win; the leftover coinsPerGame
		// of 4 is not counted.
		assertEquals(" 1 ", text(finished, R.id.coinsUserTextView));
		assertEquals(" 0 ", text(finished, R.id.coinsChallengerTextView));
		assertEquals(" Bob ", text(finished, R.id.challengerName));
		assertEquals(" " + app.getString(R.string.winner) + " ", text(finished, R.id.userStatusTextVIew));
		// A win pays 100 coins, both in memory and in the Inventory preferences under coins.
		assertEquals(coins + 100, app.getCoins());
		assertEquals(coins + 100, app.getSharedPreferences("Inventory", 0).getInt("coins", 0));
		WebDialog.completeForTest(new Bundle()); // the response request's dialog is showing
	}

	@Test
	public void challengeResponseShowsBothScores() throws Exception {
		// In a response, scoreuser is shown as the challenger's score and scorechallenger as the
		// user's, so 4 against 9 is a loss.
		HomeActivity home = openRequest("3", "ChallengeResponse", new JSONObject().put("scoreuser", "9").put("scorechallenger", "4"));
		int coins = app.getCoins();
		ChallengeFinishedActivity finished = follow(home, ChallengeFinishedActivity.class);
		assertEquals(" 4 ", text(finished, R.id.coinsUserTextView));
		assertEquals(" 9 ", text(finished, R.id.coinsChallengerTextView));
		assertEquals(" Bob ", text(finished, R.id.challengerName));
		assertEquals(" " + app.getString(R.string.loser) + " ", text(finished, R.id.userStatusTextVIew));
		// A loss pays nothing, and an answer gets no further answer.
		assertEquals(coins, app.getCoins());
		assertFalse("no answer to an answer", webDialogShown());
	}

	@Test
	public void aLostChallengeIsSharedAsALoss() throws Exception {
		Host.loggedIn("publish_actions");
		HomeActivity home = openRequest("3", "ChallengeResponse", new JSONObject().put("scoreuser", "9").put("scorechallenger", "4"));
		ChallengeFinishedActivity finished = follow(home, ChallengeFinishedActivity.class);
		finished.findViewById(R.id.shareBrag).performClick();
		// A lost challenge is shared with the lose caption, a space, and the challenger's name.
		assertEquals(app.getString(R.string.caption_share_fb_lose) + " Bob", WebDialog.showingParametersForTest().getString("description"));
	}

	@Test
	public void challengeLossAndDrawPayNothing() {
		// The stored challenger's score is 5.
		app.setChallenger(new ChallengerData(5, "Bob", "77"));
		int coins = app.getCoins();
		// Each case holds the user's score and the string resource names of the expected user and
		// challenger statuses: 4 against 5 is a loss, 5 against 5 a draw.
		String[][] cases = { { "4", "loser", "winner" }, { "5", "draw", "draw" } };
		for (String[] c : cases) {
			Intent played = new Intent(app, ChallengeFinishedActivity.class).putExtra("coinsPerGame", Integer.parseInt(c[0]));
			ChallengeFinishedActivity finished = Robolectric.buildActivity(ChallengeFinishedActivity.class, played).setup().get();
			// getIdentifier turns each case's string name into its resource id at run time.
			assertEquals(app.getString(app.getResources().getIdentifier(c[1], "string", app.getPackageName())),
					text(finished, R.id.userStatusTextVIew).trim());
			assertEquals(app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())),
					text(finished, R.id.challengerStatusTextVIew).trim());
			// Neither a loss nor a draw changes the coins.
			assertEquals(coins, app.getCoins());
		}
	}
}
