/*
 * Tests Settings: the guest's details, sound and music toggles that survive a new start, the
 * language list, and how the chosen language reaches the home buttons, the menu, help, the font
 * and a restored arcade map. Before each test, the session is closed, a static flag is reset,
 * Host.setUp prepares the device without launching anything, and the "Inventory" preferences are
 * kept. openSettings and chooseLanguage turn the intents each click starts into built activities.
 * While Settings is in front, tests pause and stop the home screen and then restart and resume it,
 * as a device does.
 */
package com.cydelin.findthedifferenceforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings and the four languages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {
	/**
	 * Index i is list position i in the language dialog, and selects the same entry in all three
	 * arrays; position 3 is "ru".
	 */
	private static final String[] CODES = { "en", "es", "po", "ru" };
	private static final int[] GUEST_BUTTONS = { R.drawable.btn_play_home, R.drawable.btn_play_home_esp,
			R.drawable.btn_play_home_port, R.drawable.btn_play_home_ru };
	/**
	 * The login button's image is its background, so the test reads getBackground rather than an
	 * ImageView drawable.
	 */
	private static final int[] LOGIN_BUTTONS = { R.drawable.btn_fb_login, R.drawable.btn_fb_login_es,
			R.drawable.btn_fb_login_port, R.drawable.btn_fb_login_ru };

	private FindTheDifferenceApplication app;
	private SharedPreferences inventory;

	@Before
	public void setUp() {
		Session.closeForTest();
		HomeActivity.isPaused = true;
		// setUp only prepares the host; tests launch the home screen themselves when they need it.
		app = (FindTheDifferenceApplication) Host.setUp();
		inventory = app.getSharedPreferences("Inventory", 0);
	}

	/** Clicks the header's settings button and opens the Settings it starts. */
	private static Activity openSettings(Activity from) {
		from.findViewById(R.id.settingsBtn).performClick();
		// getNextStartedActivity takes the intent off the queue, so each click's intent is read
		// only once.
		return Robolectric.buildActivity(Settings.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Chooses a language in the list; Settings restarts itself, which is returned. */
	private static Activity chooseLanguage(Activity settings, int position) {
		settings.findViewById(R.id.languageImageView).performClick();
		// The click goes to the list inside the language dialog.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listOfLanguages)).performItemClick(position);
		// Settings finishes itself and starts a new Settings, and the next started intent is that
		// replacement.
		assertTrue(settings.isFinishing());
		return Robolectric.buildActivity(Settings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity activity, int id) {
		// trim removes the padding the screens put around values.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void settingsShowTheGuestAndKeepSoundAndMusicAcrossStarts() throws Exception {
		// Stored before launch so the guest's coins and arcade level (250 and 3) show in Settings.
		inventory.edit().putInt("guestCoins", 250).putInt("levelArcadeGuestUser", 3).commit();
		ActivityController<? extends Activity> home = Host.launch(null);
		home.get().findViewById(R.id.guestPlayImageView).performClick();
		Activity settings = openSettings(home.get());
		assertEquals("Guest", text(settings, R.id.usernameSettingsText));
		assertEquals("250", text(settings, R.id.coinsSettingsText));
		assertEquals("3", text(settings, R.id.levelTextView));
		assertEquals("English", text(settings, R.id.currentLanguageTextView));

		ImageView sound = (ImageView) settings.findViewById(R.id.soundOnImageView);
		ImageView music = (ImageView) settings.findViewById(R.id.musicOnImageView);
		sound.performClick();
		music.performClick();
		assertEquals(R.drawable.sounds_off, HomeTest.imageOf(sound));
		assertEquals(R.drawable.music_off, HomeTest.imageOf(music));
		// Turning music off also stops the player.
		assertFalse(app.mediaPlayer.isPlaying());

		// Back from Settings, then destroying the home screen and launching again, models a new
		// start; both toggles must still be off.
		settings.onBackPressed();
		home.pause().stop().destroy();
		settings = openSettings(Host.launch(null).get());
		assertEquals(R.drawable.sounds_off, HomeTest.imageOf((ImageView) settings.findViewById(R.id.soundOnImageView)));
		assertEquals(R.drawable.music_off, HomeTest.imageOf((ImageView) settings.findViewById(R.id.musicOnImageView)));
		assertFalse(app.isSoundOn() || app.isMusicOn());
		sound = (ImageView) settings.findViewById(R.id.soundOnImageView);
		// Only sound is turned back on; music stays off.
		sound.performClick();
		assertEquals(R.drawable.sounds_on, HomeTest.imageOf(sound));
		assertTrue(app.isSoundOn());
	}

	@Test
	public void aSlowConnectionCheckLeavesSettingsFreeUntilItAnswers() throws Exception {
		// loggedIn opens the session with id "42"; clearing the current user means only the fetch
		// made from Settings can set it again.
		HomeActivity home = Host.loggedIn();
		app.setCurrentFBUser(null);
		try (Online online = new Online()) {
			online.hold();
			openSettings(home);
			// While the check is held, Settings has opened without waiting and the user is still
			// unset.
			assertNull(app.getCurrentFBUser());
			online.release();
			Host.settle();
			assertEquals("42", app.getCurrentFBUser().getId());
		}
	}

	@Test
	public void russianShowsOnSettingsMenuHelpAndFont() throws Exception {
		ActivityController<? extends Activity> home = Host.launch(null);
		home.get().findViewById(R.id.guestPlayImageView).performClick();
		Activity settings = openSettings(home.get());
		// Home is paused and stopped while Settings is in front.
		home.pause().stop();
		settings = chooseLanguage(settings, 3);

		assertEquals("Русский", text(settings, R.id.currentLanguageTextView));
		assertEquals("Звук", text(settings, R.id.audioTextView));
		// The font description's family name is the asset path the typeface was created from.
		assertEquals("fonts/impact.ttf", shadowOf(app.getFontStyle()).getFontDescription().getFamilyName());
		// Settings' text uses the same typeface object the application holds.
		assertEquals(app.getFontStyle(), ((TextView) settings.findViewById(R.id.audioTextView)).getTypeface());

		settings.onBackPressed();
		// The language chosen in Settings must show on the menu once home resumes.
		home.restart().resume();
		assertEquals("Аркада", text(home.get(), R.id.arcadeTextView));
		home.get().findViewById(R.id.helpBtn).performClick();
		Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		// Help shows the Russian image.
		assertEquals(R.drawable.help_txt_ru, HomeTest.imageOf((ImageView) help.findViewById(R.id.imgHelp)));
	}

	@Test
	public void eachLanguageCodeIsStoredAppliedAndShownOnTheHomeButtons() throws Exception {
		ActivityController<? extends Activity> home = Host.launch(null);
		// Languages are chosen in list order starting with "en", each time from the same home
		// screen, which is restarted after each choice.
		for (int i = 0; i < CODES.length; i++) {
			Activity settings = openSettings(home.get());
			home.pause().stop();
			chooseLanguage(settings, i).onBackPressed();
			home.restart().resume();

			// The code is stored under "language" and also applied to home's resource
			// configuration.
			assertEquals(CODES[i], inventory.getString("language", null));
			assertEquals(CODES[i], home.get().getResources().getConfiguration().locale.getLanguage());
			assertTrue(home.get().findViewById(R.id.guestPlayImageView).isShown());
			// Passing the code as the message names the failing language.
			assertEquals(CODES[i], GUEST_BUTTONS[i], HomeTest.imageOf((ImageView) home.get().findViewById(R.id.guestPlayImageView)));
			assertEquals(CODES[i], LOGIN_BUTTONS[i], shadowOf(home.get().findViewById(R.id.loginBtn).getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * Android brings a player back on the screen it left after ending the process: the
	 * application loads the stored code and the arcade map applies its locale.
	 */
	@Test
	public void restoredArcadeMapAppliesTheStoredLanguage() {
		// Each code starts again from en-rUS qualifiers, so only the stored code can change the
		// text.
		for (String code : CODES) {
			RuntimeEnvironment.setQualifiers("en-rUS");
			inventory.edit().putString("language", code).commit();
			// Loads the stored code as the application does when the process starts.
			app.loadInventory();
			// Resets static arcade state: with no scores, the item at position 1 of the first grid
			// is locked, so its click shows the locked message.
			ArcadeMapActivity.currentLevelGrid = 0;
			FindTheDifferenceApplication.ArcadeScoresByLevel.clear();
			Activity map = Robolectric.buildActivity(ArcadeMapActivity.class).setup().get();

			ViewPager pager = (ViewPager) map.findViewById(R.id.pager);
			shadowOf((GridView) pager.getChildAt(0)).performItemClick(1);
			// The expected text is resolved in a context set to the code's locale, so the test
			// does not hardcode any translation.
			Configuration config = new Configuration();
			config.setLocale(new Locale(code));
			assertEquals(code, app.createConfigurationContext(config).getString(R.string.messageLevelLocked),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tekst)).getText());
		}
	}
}
