/*
 * Covers the Earn screen's three offers and the two screens they lead to, the video screen and the
 * login screen. Every offer first runs a connection check. Outside an Online scope that check only
 * shows the connection alert and starts nothing. Inside it, share and invite open the login
 * screen, or their WebDialog once a session exists, and the video offer opens WatchVideoActivity.
 * offer taps a row and then waits for the check to answer, while tap alone lets a test hold the
 * check open. The teardown closes the session and sets video availability back to false, since
 * both are static test switches.
 */
package com.cydelin.findthedifferenceforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.jirbo.adcolony.AdColony;

import CustomComponents.AlertInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Earn with its connection and session checks, the video screen and the Facebook login screen. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest {
	private FindTheDifferenceApplication app;

	@Before
	public void setUp() {
		app = (FindTheDifferenceApplication) Host.setUp();
	}

	@After
	public void tearDown() {
		Session.closeForTest();
		AdColony.setVideoAvailableForTest(false);
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Taps an offer (0 share, 1 invite, 2 video) and lets its connection check answer. */
	private static void offer(EarnActivity earn, int position) throws Exception {
		tap(earn, position);
		Host.settle();
	}

	private static void tap(EarnActivity earn, int position) {
		ListView offers = earn.findViewById(R.id.listOfOffers);
		// Passes the row view as well as the position, so the listener gets the real child; the
		// idle then runs whatever the click posted to the main looper.
		offers.performItemClick(offers.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertConnectionAlert(Activity activity) {
		Dialog alert = ShadowDialog.getLatestDialog();
		// The alert must be an AlertInfo that is showing, with the connection error text, and
		// nothing may have been started.
		assertTrue(alert instanceof AlertInfo && alert.isShowing());
		assertEquals(activity.getString(R.string.error_connection), ((AlertInfo) alert).info_text.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void headerEarnShowsThreeOffersThatNeedAConnection() throws Exception {
		Activity home = Host.launch(null).get();
		home.findViewById(R.id.guestPlayImageView).performClick();
		// Lets the work posted by guest play finish before the header's earn button is used.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.earnBtn).performClick();
		EarnActivity earn = open(home, EarnActivity.class);

		ListView offers = earn.findViewById(R.id.listOfOffers);
		assertEquals(3, offers.getAdapter().getCount());
		assertEquals(earn.getString(R.string.watch_clip),
				((TextView) offers.getChildAt(2).findViewById(R.id.offerNameTextView)).getText().toString());
		for (int i = 0; i < 3; i++) {
			// No Online scope here, so every offer only alerts; each alert is dismissed before the
			// next offer is tapped.
			offer(earn, i);
			assertConnectionAlert(earn);
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void homePressedAfterAnOfferThatOnlyAlertsPausesTheMusic() throws Exception {
		// Static flag set before the screen is built; music playing after setup must stop on pause
		// once an offer has only shown an alert.
		EarnActivity.isPaused = true;
		ActivityController<EarnActivity> earn = Robolectric.buildActivity(EarnActivity.class).setup();
		assertTrue(app.mediaPlayer.isPlaying());
		offer(earn.get(), 2);
		assertConnectionAlert(earn.get());
		earn.pause();
		assertFalse(app.mediaPlayer.isPlaying());
	}

	@Test
	public void onlineOffersGoToTheLoginScreenOrWithASessionToTheirFacebookDialogs() throws Exception {
		EarnActivity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
		try (Online online = new Online()) {
			// Without a session, both share and invite start the login screen.
			for (int i = 0; i < 2; i++) {
				offer(earn, i);
				assertEquals(UserToFbActivity.class.getName(), shadowOf(earn).getNextStartedActivity().getComponent().getClassName());
			}
			Session.openForTest("7", "Ana Lee", "user_friends", "public_profile", "publish_actions");
			// With a session, share and invite show a WebDialog instead and start no activity.
			for (int i = 0; i < 2; i++) {
				offer(earn, i);
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog instanceof WebDialog && dialog.isShowing());
				dialog.dismiss();
			}
			assertNull(shadowOf(earn).getNextStartedActivity());
		}
	}

	@Test
	public void videoOfferPaysWhenAVideoStartsAndGivesUpAfterTwentySeconds() throws Exception {
		EarnActivity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
		try (Online online = new Online()) {
			// Online is needed only for the check; the video screen is built afterwards, outside
			// the scope.
			offer(earn, 2);
		}
		Intent watch = shadowOf(earn).getNextStartedActivity();
		assertEquals(WatchVideoActivity.class.getName(), watch.getComponent().getClassName());
		int coins = app.getCoins();
		// With a video available at setup, the screen pays 200 coins at once, saves them under
		// guestCoins and finishes.
		AdColony.setVideoAvailableForTest(true);
		WatchVideoActivity watching = Robolectric.buildActivity(WatchVideoActivity.class, watch).setup().get();
		assertEquals(coins + 200, app.getCoins());
		assertEquals(coins + 200, app.getSharedPreferences("Inventory", 0).getInt("guestCoins", 0));
		assertTrue(watching.isFinishing());

		AdColony.setVideoAvailableForTest(false);
		// Same intent with no video: the screen waits, its holder is still hidden at 19 s, and by
		// 20.5 s the not-available message shows without a second payment.
		WatchVideoActivity waiting = Robolectric.buildActivity(WatchVideoActivity.class, watch).setup().get();
		Host.run(19000);
		assertEquals(View.GONE, waiting.findViewById(R.id.mainHolderLayout).getVisibility());
		Host.run(1500);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.mainHolderLayout).getVisibility());
		assertEquals(waiting.getString(R.string.ad_not_available), ((TextView) waiting.findViewById(R.id.errorText)).getText().toString());
		assertEquals(coins + 200, app.getCoins());
	}

	@Test
	public void aClosedVideoScreenNoLongerWaitsForAVideo() {
		int coins = app.getCoins();
		// The screen is destroyed before any video is available, so a video that appears
		// afterwards must pay nothing.
		Robolectric.buildActivity(WatchVideoActivity.class).setup().pause().stop().destroy();
		AdColony.setVideoAvailableForTest(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(coins, app.getCoins());
	}

	@Test
	public void aSlowConnectionCheckLeavesTheScreenFreeUntilItAnswers() throws Exception {
		EarnActivity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
		try (Online online = new Online()) {
			// hold keeps the check pending, so the tap shows no alert and starts nothing until
			// release and settle let the video screen start.
			online.hold();
			tap(earn, 2);
			assertNull(ShadowDialog.getLatestDialog());
			assertNull(shadowOf(earn).getNextStartedActivity());
			online.release();
			Host.settle();
			assertEquals(WatchVideoActivity.class.getName(), shadowOf(earn).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loginScreenStoresTheUserAndClosesWhenASessionOpens() throws Exception {
		UserToFbActivity login = Robolectric.buildActivity(UserToFbActivity.class).setup().get();
		// The session opens after the login screen is up; the idle delivers that change, after
		// which the app holds the user and the screen finishes.
		Session.openForTest("7", "Ana Lee", "publish_actions", "user_friends");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", app.getCurrentFBUser().getId());
		assertTrue(app.isLoggedIn());
		assertTrue(login.isFinishing());
	}
}
