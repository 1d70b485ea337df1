/*
 * Robolectric tests of the launcher screen, each starting from a fresh launch with no session and
 * no network. The @Before hook closes any session, resets two static flags and launches through
 * Host.launch, then keeps the controller, the activity and the application in fields. Tests drive
 * the screen with clicks, back presses and lifecycle calls, and advance time with Host.run or
 * Host.settle before asserting. Online supplies a network only inside the test that needs one. The
 * @After hook closes the session again, so one opened during a test does not carry into the next.
 */
package com.cydelin.findthedifferenceforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.function.Consumer;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The home screen: launch, guest play, mute, exit and a failed login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept so tests can take the launched screen through pause, stop and destroy; a second launch
	 * replaces home but leaves this field on the first screen.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity home;
	private FindTheDifferenceApplication app;

	@Before
	public void launch() throws Exception {
		// Closed before launching, so the screen never sees a session opened by an earlier test.
		Session.closeForTest();
		// Static fields live for the whole JVM, so both are set again here rather than inherited
		// from whatever test ran last.
		HomeActivity.isPaused = true;
		FindTheDifferenceApplication.exitSelected = false;
		// Host.launch also runs Host's setup, which clears the active network, so every test here
		// starts offline.
		controller = Host.launch(null);
		home = controller.get();
		app = (FindTheDifferenceApplication) home.getApplication();
	}

	@After
	public void closeSession() {
		Session.closeForTest();
	}

	/**
	 * isShown is true only when the view and all of its ancestors are visible, so a hidden
	 * container counts as not shown.
	 */
	private boolean shown(int id) {
		return home.findViewById(id).isShown();
	}

	/**
	 * getCreatedFromResId gives the resource id the drawable was loaded from, so tests can compare
	 * it with R.drawable constants; it is static so SettingsLanguageTest can reuse it.
	 */
	static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsHomeAndLaterStartsTheMainMenu() throws Exception {
		assertTrue(shown(R.id.loginBtn) && shown(R.id.guestPlayImageView) && shown(R.id.soundMainImageView));
		assertFalse(shown(R.id.arcadeBtn));

		// Destroying the first screen and launching again models a second start of the app, which
		// must open straight on the menu.
		controller.pause().stop().destroy();
		home = Host.launch(null).get();
		assertTrue(shown(R.id.arcadeBtn) && shown(R.id.settingsBtn) && shown(R.id.earnBtn));
		assertFalse(shown(R.id.guestPlayImageView));
		// The spaces are part of the text the screen sets, so the comparison keeps them.
		assertEquals(" 100 ", ((TextView) home.findViewById(R.id.coinsTextView)).getText().toString());
	}

	@Test
	public void guestGetsTheMenuWithSavedCoinsAndTheLeaderboardOnlyWithASession() {
		// commit() writes synchronously, so the balance is stored before the click reads it.
		app.getSharedPreferences("Inventory", 0).edit().putInt("guestCoins", 250).commit();
		home.findViewById(R.id.guestPlayImageView).performClick();
		// One 100 ms step of the main looper lets the guest choice reach the menu.
		Host.run(100);

		assertTrue(shown(R.id.arcadeBtn) && shown(R.id.endlessBtn) && shown(R.id.helpBtn));
		// A guest has no session, so the leaderboard button must stay hidden.
		assertFalse(shown(R.id.leaderboardBtn) || shown(R.id.guestPlayImageView));
		assertEquals(" 250 ", ((TextView) home.findViewById(R.id.coinsTextView)).getText().toString());
		// The main menu reloads the inventory right after, so only the app's own log line shows
		// the balance the guest was given.
		assertTrue(ShadowLog.getLogsForTag("ON GUEST SELECTION").stream().anyMatch(l -> l.msg.equals("Gost sada ima 250 coina")));

		// The session opens while the menu is still resumed; Host.run(500) gives five 100 ms steps
		// for its callbacks to show the leaderboard button.
		Session.openForTest("7", "Ana Lima");
		Host.run(500);
		assertTrue(shown(R.id.leaderboardBtn));
	}

	@Test
	public void aClosedHomeNoLongerListensForLogout() {
		controller.pause().stop().destroy();
		// Once destroyed, the screen must leave no receiver registered on the application.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void soundButtonTurnsSoundAndMusicOffAndOn() {
		ImageView sound = (ImageView) home.findViewById(R.id.soundMainImageView);
		assertTrue(app.mediaPlayer.isPlaying());

		// A single click turns off sound, music and the playing player together, and the next
		// click restores all three.
		sound.performClick();
		assertFalse(app.isSoundOn() || app.isMusicOn() || app.mediaPlayer.isPlaying());
		assertEquals(R.drawable.sound_off, imageOf(sound));

		sound.performClick();
		assertTrue(app.isSoundOn() && app.isMusicOn() && app.mediaPlayer.isPlaying());
		assertEquals(R.drawable.sound_on, imageOf(sound));
	}

	@Test
	public void backAsksToExitAndOnlyOkLeaves() throws Exception {
		// Cancel, the X or back leaves the exit question: a later alert's OK closes only the alert.
		List<Consumer<Dialog>> ways = List.of(d -> d.findViewById(R.id.unlockImageView).performClick(),
				d -> d.findViewById(R.id.CloseImageView).performClick(), Dialog::onBackPressed);
		// After each way of leaving, the login click (offline here) raises an alert whose OK must
		// close only that alert. This shows the exit question's handler is not left attached.
		for (Consumer<Dialog> leave : ways) {
			home.onBackPressed();
			Dialog exit = ShadowDialog.getLatestDialog();
			// The exit question reuses the alert layout, so its title and message sit in the same
			// view ids.
			assertEquals(app.getString(R.string.exitText), ((TextView) exit.findViewById(R.id.pausedGameTitleTextView)).getText());
			assertEquals(app.getString(R.string.exitMessage), ((TextView) exit.findViewById(R.id.tekst)).getText());
			leave.accept(exit);
			assertFalse(exit.isShowing() || home.isFinishing());

			home.findViewById(R.id.loginBtn).performClick();
			Host.settle();
			Dialog alert = ShadowDialog.getLatestDialog();
			alert.findViewById(R.id.btn_ok).performClick();
			assertFalse(alert.isShowing() || home.isFinishing());
		}

		// Only OK in the exit question finishes the screen.
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void failedLoginOfflineShowsAnAlert() throws Exception {
		// Sets the offline precondition explicitly here, although launching already cleared the
		// network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.loginBtn).performClick();
		Host.settle();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.error_dialog_title), ((TextView) alert.findViewById(R.id.pausedGameTitleTextView)).getText());
		assertEquals(app.getString(R.string.error_other), ((TextView) alert.findViewById(R.id.tekst)).getText());
		// The second button is gone, which leaves OK as the only way out of this alert.
		assertEquals(View.GONE, alert.findViewById(R.id.unlockImageView).getVisibility());
	}

	@Test
	public void aSlowConnectionCheckAfterAFailedLoginLeavesTheScreenFree() throws Exception {
		// try-with-resources makes close() restore the proxy settings even when an assertion
		// fails.
		try (Online online = new Online()) {
			// Held before the click, so the click must return at once without waiting for the
			// check and without a dialog.
			online.hold();
			home.findViewById(R.id.loginBtn).performClick();
			assertNull(ShadowDialog.getLatestDialog());
			// After release the check is answered online, and no alert may appear.
			online.release();
			Host.settle();
			assertNull("online: no alert", ShadowDialog.getLatestDialog());
		}
	}
}
