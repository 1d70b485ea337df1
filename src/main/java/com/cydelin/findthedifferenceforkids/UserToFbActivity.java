/*
 * Shows a screen that asks the player to log in to Facebook and closes itself once login succeeds
 * or the close image is tapped. onCreate builds the UiLifecycleHelper with a session status
 * callback, and every lifecycle method and onActivityResult passes its event on to it. When the
 * session opens, the callback marks the application as logged in and requests the user's profile,
 * stores it on the application and loads the inventory, then finishes. The isPaused flag is shared
 * by the click handlers, the profile callback and onPause/onResume, so the application's shared
 * music keeps playing on an exit inside the app and pauses otherwise.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.AutoResizeTextView;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class UserToFbActivity extends Activity {

	private ImageView logInUserCloseImageView;
	private LoginButton logInUserButton;

	private AutoResizeTextView userToFbTitleTextView;
	private AutoResizeTextView UserToFbLeaderboardTextView;
	private AutoResizeTextView UserToFbChallengeTextView;
	private AutoResizeTextView UserToFbShareTextView;
	private AutoResizeTextView UserToFbIviteFriendsTextView;
	private AutoResizeTextView UserToFbTextBottomTextView;
	private AutoResizeTextView UserToFbTextTopTextView;

	 private UiLifecycleHelper uiHelper;

	FindTheDifferenceApplication application;
	/**
	 * True means the next onPause is treated as leaving the app, so it pauses the shared music. It
	 * is set to false just before a deliberate exit inside the app, so music keeps playing, and
	 * the next onResume sets it back to true.
	 */
	boolean isPaused = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_to_fb_activity);

		// Hardware volume keys change the music stream rather than the ringer while this screen is
		// in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		logInUserCloseImageView = (ImageView) findViewById(R.id.logInUserCloseImageView);
		logInUserButton = (LoginButton) findViewById(R.id.userToFbLogin);

		userToFbTitleTextView = (AutoResizeTextView) findViewById(R.id.userToFbTitleTextView);
		UserToFbLeaderboardTextView = (AutoResizeTextView) findViewById(R.id.UserToFbLeaderboardTextView);
		UserToFbChallengeTextView = (AutoResizeTextView) findViewById(R.id.UserToFbChallengeTextView);
		UserToFbShareTextView = (AutoResizeTextView) findViewById(R.id.UserToFbShareTextView);
		UserToFbIviteFriendsTextView = (AutoResizeTextView) findViewById(R.id.UserToFbIviteFriendsTextView);
		UserToFbTextBottomTextView = (AutoResizeTextView) findViewById(R.id.UserToFbTextBottomTextView);
		UserToFbTextTopTextView = (AutoResizeTextView) findViewById(R.id.UserToFbTextTopTextView);

		application = ((FindTheDifferenceApplication) getApplication());
		userToFbTitleTextView.setTypeface(application.getFontStyle());
		UserToFbLeaderboardTextView.setTypeface(application.getFontStyle());
		UserToFbChallengeTextView.setTypeface(application.getFontStyle());
		UserToFbShareTextView.setTypeface(application.getFontStyle());
		UserToFbIviteFriendsTextView.setTypeface(application.getFontStyle());
		logInUserButton.setTypeface(application.getFontStyle());
		// The login button asks for these publish permissions when it opens the session.
		logInUserButton.setPublishPermissions(Arrays.asList("publish_actions",
				"user_friends"));
		UserToFbTextBottomTextView.setTypeface(application.getFontStyle());
		UserToFbTextTopTextView.setTypeface(application.getFontStyle());
		
		// Each label is shown with one space added on both sides of its string resource.
		userToFbTitleTextView.setText(" " + getString(R.string.loginFBtext)
				+ " ");
		UserToFbLeaderboardTextView.setText(" "
				+ getString(R.string.userToFbLeaderboard) + " ");
		UserToFbChallengeTextView.setText(" "
				+ getString(R.string.userToFbChallenge) + " ");
		UserToFbShareTextView.setText(" "
				+ getString(R.string.userToFbShare) + " ");
		UserToFbIviteFriendsTextView.setText(" "
				+ getString(R.string.userToFbInvite) + " ");
		UserToFbTextBottomTextView.setText(" "
				+ getString(R.string.userToFbText2) + " ");
		UserToFbTextTopTextView.setText(" "
				+ getString(R.string.userToFbText1) + " ");

		// The helper must exist and receive onCreate before the session callback can fire. Every
		// lifecycle event below is passed to it so the SDK can follow the session through the
		// login flow.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);


		logInUserCloseImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag before finish stops onPause from pausing the shared music on
				// the way back to the previous screen.
				isPaused = false;
				
				// The click sound plays only when sound is enabled: soundIds[0] at full left and
				// right volume, priority 1, no loop, normal rate.
				if (application.isSoundOn())
					application.soundPool.play(application.soundIds[0], 1, 1, 1,
						0, 1f);

				finish();
			}
		});

		logInUserButton.setOnErrorListener(new LoginButton.OnErrorListener() {

			@Override
			public void onError(FacebookException error) {

				// A user cancel is ignored. Any other login error only logs the connection-error
				// string and leaves the screen open.
				if (error != null
						&& !(error instanceof FacebookOperationCanceledException))
					Log.v("UserToFb",
							UserToFbActivity.this.getResources().getString(
									R.string.error_connection));
			}

		});
	}

	/**
	 * Runs on each session state change the helper reports. Whenever the session is open, it
	 * starts a profile request through fetchDataAndLogin.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			onSessionStateChange(session, state, exception);

			Log.v("Settings CallBACK - CURRENT SESSION STATE", session
					.getState().name());

			if (session != null && session.isOpened()) {
				fetchDataAndLogin(session);
			}

		}
	};

	/**
	 * Only the exact OPENED state sets the application's logged-in flag. Every other state, closed
	 * or failed included, leaves the flag as it was.
	 */
	protected void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (session != null && state.equals(SessionState.OPENED)) {
			((FindTheDifferenceApplication) getApplication())
					.setLoggedIn(true);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();

		// If isPaused is true, the screen is being shown fresh or coming back from the background,
		// so music may restart. If it is false, an in-app exit set it, so it is only reset to
		// true.
		if (isPaused) {
			// An existing player restarts only when music is on and it is not already playing. If
			// there is no player and music is on, a looping player for the background track is
			// created, started and stored on the application for other screens to share.
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
				if (((FindTheDifferenceApplication) getApplication())
						.isMusicOn()
						&& !((FindTheDifferenceApplication) getApplication()).mediaPlayer
								.isPlaying())
					((FindTheDifferenceApplication) getApplication()).mediaPlayer
							.start();
			} else if (((FindTheDifferenceApplication) getApplication())
					.isMusicOn()) {
				((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer
						.create(this, R.raw.game_music_bg);

				((FindTheDifferenceApplication) getApplication()).mediaPlayer
						.setLooping(true);

				((FindTheDifferenceApplication) getApplication()).mediaPlayer
						.start();
			}
		} else
			isPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();

		// The player is shared, so pausing it here silences music for the whole app until some
		// onResume starts it again.
		if (isPaused) {
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {

				((FindTheDifferenceApplication) getApplication()).mediaPlayer
						.pause();
				Log.v("onPause MapActivity", "pauziram muziku");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed finishes the activity, but onPause runs later, so clearing the flag
		// here still keeps the music playing.
		isPaused = false;

	}

	private void fetchDataAndLogin(final Session session) {

		if (session != null && session.isOpened()) {
			
			// The profile request runs asynchronously and its result arrives in onCompleted below.
			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {

							// If there was an error, we do not want to
							// update user info in the Application
							FacebookRequestError error = response.getError();
							// On a request error the user is not stored and the screen stays open.
							// Otherwise the reply is applied only if its session is still the
							// active one, so a reply for a replaced session is ignored.
							if (error != null) {
								Log.e("fetchDataAndLogin", error.toString());
							} else if (session == Session.getActiveSession()) {

								// The flag is cleared so that finishing keeps the music playing.
								// The user is stored before loadInventory runs, so the inventory
								// loads with the new user already set.
								isPaused = false;
								Log.v("COMPLETED REQUEST", "COMPLETED!");

								((FindTheDifferenceApplication) getApplication()).setCurrentFBUser(user);

								((FindTheDifferenceApplication) getApplication()).loadInventory();



								Log.v("FETCHING DATA", "updatujem Layout login uspesan");
								finish();
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the login flow go to the helper so it can complete the session. The dialog
		// callbacks here only log.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						Log.i("Activity", "Success!");
					}
				});
	}

}
