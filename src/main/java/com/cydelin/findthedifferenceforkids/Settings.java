/*
 * Runs the game's settings screen: sound and music toggles, language choice, and the Facebook
 * profile with coins and level, all read from and written to the shared
 * FindTheDifferenceApplication object. onCreate binds the views, hooks the Facebook
 * UiLifecycleHelper to the session callback, then fills the layout. Both the session callback and
 * onResume lead to fetchDataAndLogin, which stores the Graph user on the application and redraws
 * through updateLayout. Background music lives in the application's shared MediaPlayer. The
 * isPaused and langSelected flags decide whether onPause pauses it and whether onResume restarts
 * it. Picking a language applies the locale and font, saves the inventory and restarts this
 * activity.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.AlertInfo;
import CustomComponents.LanguageListDialog;
import CustomComponents.MagicTextView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Helper.InternetHelper;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;

import java.util.Arrays;
import java.util.Locale;

@SuppressLint("ResourceAsColor")
public class Settings extends Activity implements LanguageListDialog.OnLanguageSelectListener,
		AlertInfo.DialogClosedEvent {

	/**
	 * Shared application object that holds settings, inventory, the sound pool, fonts and the
	 * music player; other methods also reach it again through getApplication().
	 */
	public FindTheDifferenceApplication application;
	MagicTextView audioTextView, profileTextView, languageTextView;
	TextView soundTextView, musicTextView;
	TextView userName, currentCoins, levelTextView, currentLanguageTextView,
			lvlTextView;
	ImageView soundsImageView, musicImageView, languageImageView;
	ProfilePictureView userProfileImage;
	AlertInfo cdd;
	/**
	 * isPaused stays true except right after a back press, so a normal pause stops the music while
	 * leaving through back does not; langSelected, while true, stops onPause from pausing the
	 * music.
	 */
	boolean isPaused = true, resuming = false, langSelected = false;

	private LoginButton loginButton;
	/**
	 * Passes lifecycle events to the Facebook SDK, so each lifecycle method below must call its
	 * uiHelper counterpart for login and session state to work.
	 */
	private UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		application = (FindTheDifferenceApplication) getApplication();
		// The inventory is loaded before any view is filled, so the coins and language shown are
		// current.
		application.loadInventory();
		Log.v("Language now", application.getLanguage());
		setContentView(R.layout.settings_activity);
		// Registers this activity as the static close handler for alerts; onDestroy clears it only
		// if it still points here, because a newer Settings started on a language change may
		// already have replaced it.
		AlertInfo.onDialogClosedHandler = this;

		Intent intent = getIntent();
		if (intent != null) {
			// With no intent or no extra, the flag stays false.
			langSelected = intent.getBooleanExtra("selectionLanguage", false);
		}
		audioTextView = (MagicTextView) findViewById(R.id.audioTextView);
		soundTextView = (TextView) findViewById(R.id.soundTextView);
		profileTextView = (MagicTextView) findViewById(R.id.profileTextView);
		languageTextView = (MagicTextView) findViewById(R.id.languageTextView);
		languageImageView = (ImageView) findViewById(R.id.languageImageView);
		musicTextView = (TextView) findViewById(R.id.musicTextView);
		userName = (TextView) findViewById(R.id.usernameSettingsText);
		levelTextView = (TextView) findViewById(R.id.levelTextView);
		lvlTextView = (TextView) findViewById(R.id.levelImageView);
		currentLanguageTextView = (TextView) findViewById(R.id.currentLanguageTextView);
		currentCoins = (TextView) findViewById(R.id.coinsSettingsText);
		userProfileImage = (ProfilePictureView) findViewById(R.id.usersImage);
		userProfileImage.setCropped(true);
		loginButton = (LoginButton) findViewById(R.id.loginBtn);
		musicImageView = (ImageView) findViewById(R.id.musicOnImageView);
		soundsImageView = (ImageView) findViewById(R.id.soundOnImageView);

		loginButton.setPublishPermissions(Arrays.asList("publish_actions",
				"user_friends"));
		// The callback field is set by a field initializer, which runs before onCreate, so it is
		// not null here.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		// setFont must run after every view is bound, because it sets typefaces and label text on
		// all of them.
		setFont();

		this.updateLayout();
		this.setSound();
		this.setMusic();
		
		// Create the list dialog
		final LanguageListDialog dialog = new LanguageListDialog(this,
				application);

		// The language dialog is created once; a selection comes back through
		// OnLanguageListItemSelected, since this activity is its listener.
		languageImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button on this screen plays soundIds[0] only while sound effects are on.
				if (application.isSoundOn()) {
					application.soundPool.play(application.soundIds[0], 1, 1,
							1, 0, 1f);
				}
				dialog.show();
			}
		});

		// Shows a connection error when the FB login is canceled and there is no internet
		loginButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {
				// Connectivity is checked only on a cancelled login, and the connection error
				// shows only when the ping, run in the background, reports no internet.
				if (error != null
						&& error instanceof FacebookOperationCanceledException) {
					new InternetHelper.PingGoogleTask() {
						@Override
						protected void onPostExecute(Boolean hasInternet) {
							try {
								if (!hasInternet) {
									cdd = new AlertInfo(Settings.this, getResources()
											.getString(R.string.error_connection), 1);
									cdd.show();
								}
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							}
						}
					}.execute(Settings.this);
				}
			}
		});

		soundsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound plays before the toggle, so turning sound off still plays it once,
				// while turning it on plays nothing.
				if (application.isSoundOn()) {
					application.soundPool.play(application.soundIds[0], 1, 1,
							1, 0, 1f);
				}
				if (application.isSoundOn())
					application.setSoundOn(false);
				else
					application.setSoundOn(true);
				setSound();
			}
		});

		musicImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (application.isSoundOn()) {
					application.soundPool.play(application.soundIds[0], 1, 1,
							1, 0, 1f);
				}
				// Turning music off pauses the shared player but keeps it; turning it on restarts
				// that player, or creates a looping one if none exists yet.
				if (application.isMusicOn()) {
					application.setMusicOn(false);
					if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
						((FindTheDifferenceApplication) getApplication()).mediaPlayer
								.pause();
					}
				} else {
					application.setMusicOn(true);
					if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
						if (!((FindTheDifferenceApplication) getApplication()).mediaPlayer
								.isPlaying()) {
							((FindTheDifferenceApplication) getApplication()).mediaPlayer
									.start();
						}
					} else {
						((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer
								.create(Settings.this,
										R.raw.game_music_bg);
						((FindTheDifferenceApplication) getApplication()).mediaPlayer
								.setLooping(true);
						((FindTheDifferenceApplication) getApplication()).mediaPlayer
								.start();
					}
				}
				setMusic();
			}
		});
	}

	private void setFont() {

		// Called again from onResume, so any font or language change made elsewhere shows up when
		// the screen comes back.
		userName.setTypeface(application.getFontStyle());
		currentCoins.setTypeface(application.getFontStyle());
		audioTextView.setTypeface(application.getFontStyle());
		soundTextView.setTypeface(application.getFontStyle());
		profileTextView.setTypeface(application.getFontStyle());
		languageTextView.setTypeface(application.getFontStyle());
		musicTextView.setTypeface(application.getFontStyle());
		levelTextView.setTypeface(application.getFontStyle());
		currentLanguageTextView.setTypeface(application.getFontStyle());
		lvlTextView.setTypeface(application.getFontStyle());
		loginButton.setTypeface(application.getFontStyle());

		audioTextView.setText(" " + getString(R.string.audio) + " ");
		soundTextView.setText(" " + getString(R.string.sound) + " ");
		musicTextView.setText(" " + getString(R.string.music) + " ");
		languageTextView.setText(" " + getString(R.string.language) + " ");
		currentLanguageTextView.setText(" " + application.getLanguageString()
				+ " ");
		profileTextView.setText(" " + getString(R.string.profile) + " ");
		lvlTextView.setText(" LVL ");

		profileTextView.setTypeface(application.getFontStyle());
		userName.setTypeface(application.getFontStyle());
	}

	private void setMusic() {
		if (application.isMusicOn()) {
			musicImageView.setImageResource(R.drawable.music_on);
		} else {
			musicImageView.setImageResource(R.drawable.music_off);
		}
	}

	private void setSound() {
		if (application.isSoundOn()) {
			soundsImageView.setImageResource(R.drawable.sounds_on);
		} else {
			soundsImageView.setImageResource(R.drawable.sounds_off);
		}
	}

	/**
	 * Reloads inventory and levels, then chooses a display. An open session with a cached
	 * GraphUser shows the name, picture and logout label. An open session without a user shows the
	 * last logged-in name. Otherwise the guest name and login label show. Coins are shown in every
	 * case.
	 */
	private void updateLayout() {
		userName.setTypeface(application.getFontStyle());
		((FindTheDifferenceApplication) getApplication()).loadInventory();
		((FindTheDifferenceApplication) getApplication()).LoadUsersLevels();
		// The active session is read again here rather than passed in, so a redraw always follows
		// the SDK's current session.
		if (Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened()) {
			GraphUser user = ((FindTheDifferenceApplication) getApplication())
					.getCurrentFBUser();
			currentCoins.setText(String.valueOf(((FindTheDifferenceApplication) getApplication())
					.getCoins()));
			if (user != null) {
				Log.v("updateLayoutSettings", "user nije null citam podatke");
				userName.setText(" " + user.getFirstName() + " "
						+ user.getLastName() + " ");
				userProfileImage.setProfileId(user.getId());

				loginButton.setText(" " + getString(R.string.logoutFBtext)
						+ " ");
			} else {
				userName.setText(" "
						+ ((FindTheDifferenceApplication) getApplication())
								.getLastLoggedFbUser() + " ");
				Log.v("updateLayoutSettings", "user je NULL");
			}
		} else {

			Log.v("updateLayoutSettings", "Citam guest-ov br coina");

			userName.setText(" " + getString(R.string.guest) + " ");
			currentCoins.setText(String.valueOf(((FindTheDifferenceApplication) getApplication())
					.getCoins()));
			// A null profile id clears the picture left over from a previous login.
			userProfileImage.setProfileId(null);
			loginButton.setText(" " + getString(R.string.loginFBtext) + " ");

		}
		this.setMusic();
		levelTextView.setText(" " + application.getLevel() + " ");
	}

	/**
	 * Each session state change only redraws; fetching the user is left to the callback.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		this.updateLayout();

	}

	// Read the user data from facebook
	private void fetchDataAndLogin(final Session session) {
		// Sends an asynchronous Graph "me" request. The result is applied only if there is no
		// error and the session is still the active one, so a reply for a session that was closed
		// or replaced is ignored.
		if (session != null && session.isOpened()) {
			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user,
								Response response) {
							FacebookRequestError error = response
									.getError();
							if (error != null) {
								Log.e("fetchDataAndLogin", error.toString());
							} else if (session == Session
									.getActiveSession()) {
								Log.v("COMPLETED REQUEST", "COMPLETED!");
								((FindTheDifferenceApplication) getApplication())
										.setCurrentFBUser(user);
								((FindTheDifferenceApplication) getApplication())
										.loadInventory();
								Log.v("FETCHING DATA",
										"updatujem Layout login uspesan");
								Settings.this.updateLayout();
							}
						}
					});
		}
	}

	/**
	 * Receives every session state change from the UiLifecycleHelper. It redraws at once and, once
	 * the session is open, fetches the user's profile.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
			Log.v("Settings CallBACK - CURRENT SESSION STATE", session.getState().name());
			if (session != null && session.isOpened()) {
				fetchDataAndLogin(session);
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// The profile is refetched on resume only when online and a session is open. The ping runs
		// in the background and the rest of resume does not wait for it.
		new InternetHelper.PingGoogleTask() {
			@Override
			protected void onPostExecute(Boolean hasInternet) {
				if (hasInternet) {
					if (Session.getActiveSession() != null
							&& Session.getActiveSession().isOpened()) {
						fetchDataAndLogin(Session.getActiveSession());
					}
				}
			}
		}.execute(Settings.this);
		this.setFont();

		// After a normal pause, music resumes if it is enabled, using the existing player or a new
		// looping one.
		if (isPaused) {
			// Now lets resume activity.
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
				if (((FindTheDifferenceApplication) getApplication())
						.isMusicOn()) {
					if (!((FindTheDifferenceApplication) getApplication()).mediaPlayer
							.isPlaying()) {
						((FindTheDifferenceApplication) getApplication()).mediaPlayer
								.start();
					}
				}
			} else {
				if (((FindTheDifferenceApplication) getApplication())
						.isMusicOn()) {
					((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer
							.create(Settings.this, R.raw.game_music_bg);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer
							.setLooping(true);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer
							.start();
				}
			}
		}

		else {
			// Resets the flag so the next pause behaves normally again.
			isPaused = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (AlertInfo.onDialogClosedHandler == this)
			AlertInfo.onDialogClosedHandler = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		// Music pauses only on an ordinary pause; a back press or a language restart leaves it
		// playing into the next screen.
		if (isPaused && !langSelected) {
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
				((FindTheDifferenceApplication) getApplication()).mediaPlayer
						.pause();
				Log.v("MUSICA", "pauziram muziku onPause Settings");
			}
			langSelected = false;
		}

	}

	@Override
	public void onBackPressed() {
		if (application.isSoundOn()) {
			application.soundPool.play(application.soundIds[0], 1, 1, 1, 0,
					1f);
		}
		// super.onBackPressed finishes the activity, and isPaused is cleared before the onPause
		// that follows, so the music keeps playing.
		super.onBackPressed();
		isPaused = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The login activity's result must reach uiHelper, or the session never opens after login.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the default locale and updates the resource configuration so getString returns the new
	 * language. It then picks a font by language code: "ru" loads fonts/impact.ttf, "en" and "es"
	 * load font names from string resources, and any other code keeps the current font.
	 */
	private void setLocale(String lang) {

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		if (config.locale.getLanguage().equals("en")) {
			((FindTheDifferenceApplication) getApplication())
					.setFontStyle(Typeface.createFromAsset(getAssets(), "fonts/"
							+ getString(R.string.fontStyle)));
		} else if (config.locale.getLanguage().equals("ru")) {
			((FindTheDifferenceApplication) getApplication())
					.setFontStyle(Typeface.createFromAsset(getAssets(),
							"fonts/impact.ttf"));
		} else if (config.locale.getLanguage().equals("po")) {
			((FindTheDifferenceApplication) getApplication())
					.setFontStyle(Typeface.createFromAsset(getAssets(),
							"fonts/impact.ttf"));
		} else if (config.locale.getLanguage().equals("es")) {
			((FindTheDifferenceApplication) getApplication())
					.setFontStyle(Typeface.createFromAsset(getAssets(), "fonts/"
							+ getString(R.string.fontStyleEsp)));
		}

		// Marks the language change so the pause during the restart does not stop the music.
		langSelected = true;

	}

	@Override
	public void OnLanguageListItemSelected() {
		if (application.isSoundOn()) {
			application.soundPool.play(application.soundIds[0], 1, 1, 1, 0,
					1f);
		}
		this.setLocale(application.getLanguage());
		application.saveInventory();
		HomeActivity.isLanguageChanged = true;
		Log.v("MUSICA", "onRestart pokrecem novi settings");
		Intent i = new Intent(Settings.this, Settings.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onDialogClosedEvent() {
		if (cdd != null)
			cdd.dismiss();
		cdd = null;
		if (HomeActivity.cdd != null) {
			if (HomeActivity.cdd.isShowing()) {
				HomeActivity.cdd.dismiss();
			}
		}
		HomeActivity.cdd = null;
	}
}
