/*
 * Shows the end-of-level screen. It reads the level result from the launching intent, credits the
 * bonus coins, raises the stored level and saves them through the application object, then fills
 * the views and animates the three stars one after another. Buttons either start TalmeFenActivity
 * with the next or the same level, or just finish this screen. The brag text checks connectivity,
 * then shares the result to Facebook, sending the user to log in first if no Facebook user is
 * known. The isPaused flag is shared by the click handlers and the lifecycle methods, and it
 * decides whether leaving the screen pauses the shared background music.
 */
package com.TalmeFen;

import CustomComponents.AlertInfo;
import CustomComponents.AutoResizeTextView;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;
import com.Helper.InternetHelper;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;
import com.cydelin.findthedifferenceforkids.UserToFbActivity;

public class TalmeFenFinishedActivity extends Activity {

	/**
	 * Coins earned in the level, read from the "bonus" extra; they are added to the stored total
	 * once and shown as "+ n".
	 */
	int bonusCoins = 0;
	/**
	 * Level just played; the next button launches level + 1, reload launches the same value, and
	 * it also ends the share caption.
	 */
	int level = 0;
	/**
	 * True means leaving the screen counts as going to the background, so onPause pauses the
	 * music. In-app navigation sets it false first so the music keeps playing, and onResume sets
	 * it back to true.
	 */
	boolean isPaused = true;
	/**
	 * When true, the end of the third star's animation plays a sound and zooms in the badge; when
	 * false the badge stays gone.
	 */
	boolean heighScore;
	/**
	 * Selects the failed title text and background and hides the next-level holder.
	 */
	boolean levelFailed;

	// init layout
	FindTheDifferenceApplication application;
	AutoResizeTextView finishedGameTitleTextView;
	ImageView finishedGameMainMenuImageView, finishedGameNextImageView,
			finishedGameReloadImageView;
	LinearLayout finishedGameHolderNextImageView;
	AutoResizeTextView gameFinishedTotalCoinsTextView,
			gameFinishedLevelTextView, bragTextView;
	TextView earnedCoinsPerGameTextView;
	/**
	 * Number of filled stars, 0 to 3; any other value leaves the star images as the layout defines
	 * them.
	 */
	int stars;
	ImageView finishedGameStar1, finishedGameStar2, finishedGameStar3,
			heighScoreImageView, closeImageView, titleBgImageView;

	// for facebook sharing
	private UiLifecycleHelper uiHelper;
	/**
	 * Empty, but UiLifecycleHelper is constructed with it, so session state changes have somewhere
	 * to go.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
		}
	};

	AdView adView;
	/**
	 * Created only when Play services report success, and shown as soon as it loads.
	 */
	private InterstitialAd interstitial;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// While this screen is in front, the volume keys adjust the music stream that the sounds
		// and music use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The helper receives onCreate here, and onResume, onPause, onDestroy, onSaveInstanceState
		// and onActivityResult later; it needs all of these for a share dialog's result to reach
		// the callback in onActivityResult.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		setContentView(R.layout.finished_game_activity);
		application = (FindTheDifferenceApplication) getApplication();

		if (application.isSoundOn())
			application.soundPool.play(application.soundIds[6], 1, 1, 1, 0, 1);

		Intent intent = getIntent();
		// Missing extras fall back to 0 or false, so a bare intent shows level 0, no bonus, zero
		// stars and the success title.
		bonusCoins = intent.getIntExtra("bonus", 0);
		level = intent.getIntExtra("level", 0);
		heighScore = intent.getBooleanExtra("heighScore", false);
		levelFailed = intent.getBooleanExtra("levelFailed", false);
		stars = intent.getIntExtra("starsNum", 0);

		// add the bonus to the total coins, once: a screen recreated (e.g. on rotation) has a
		// saved state and was paid already
		if (savedInstanceState == null)
			application.setCoins(((FindTheDifferenceApplication) getApplication())
					.getCoins() + bonusCoins);
		// set levels
		if (application.getLevel() < level) {
			// Progress only moves up: finishing level 3 while 7 is stored leaves 7.
			application.setLevel(level);
		}
		// save
		application.saveInventory();

		// Must come after setContentView and before the animations, because it looks up the star
		// and badge views used below.
		init();

		// animation
		Animation animationFadeIn = AnimationUtils.loadAnimation(
				TalmeFenFinishedActivity.this, R.anim.zoom_in_finish);
		Animation animationFadeIn2 = AnimationUtils.loadAnimation(
				TalmeFenFinishedActivity.this, R.anim.zoom_in_finish);
		Animation animationFadeIn3 = AnimationUtils.loadAnimation(
				TalmeFenFinishedActivity.this, R.anim.zoom_in_finish);
		Animation animationFadeInHeight = AnimationUtils.loadAnimation(
				TalmeFenFinishedActivity.this, R.anim.zoom_in_heighscore);
		animationFadeIn.setFillAfter(true);
		animationFadeIn2.setFillAfter(true);
		animationFadeIn3.setFillAfter(true);
		animationFadeInHeight.setFillAfter(true);
		// The badge's duration is forced to 600 ms, whatever the resource sets.
		animationFadeInHeight.setDuration(600);

		animationFadeIn.setStartOffset(-200);
		finishedGameStar1.startAnimation(animationFadeIn);
		finishedGameStar1.setVisibility(View.INVISIBLE);
		finishedGameStar2.setVisibility(View.INVISIBLE);
		finishedGameStar3.setVisibility(View.INVISIBLE);

		// The three stars form a chain: the end of each animation starts the next star's
		// animation, and the third one's end decides on the badge.
		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				animationFadeIn2.setStartOffset(-200);
				finishedGameStar2.startAnimation(animationFadeIn2);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		animationFadeIn2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				animationFadeIn3.setStartOffset(-200);
				finishedGameStar3.startAnimation(animationFadeIn3);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		animationFadeIn3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (heighScore) {
					if (application.isSoundOn()) {
						application.soundPool.play(application.soundIds[1], 1,
								1, 1, 0, 1);
					}
					heighScoreImageView.setVisibility(View.VISIBLE);
					heighScoreImageView.startAnimation(animationFadeInHeight);
				} else {
					heighScoreImageView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		// AD
		adView = (AdView) this.findViewById(R.id.adView);
		// Ads are requested only when the check returns SUCCESS; any other result skips both the
		// banner and the interstitial and only logs.
		int gpsAvailable = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (gpsAvailable == ConnectionResult.SUCCESS) {
			initialiseInterestial();
			AdRequest adReq = new AdRequest.Builder().build();
			adView.loadAd(adReq);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.v("AD GOOGLE", "failed to load ad");
					// INVISIBLE rather than GONE, so the banner keeps its space and the layout
					// does not shift.
					adView.setVisibility(View.INVISIBLE);
				}
			});

			Log.v("AD GOOGLE", "ad loaded");

		} else {
			Log.v("AD GOOGLE", "gps isnt available");
		}
	}

	/**
	 * Builds the interstitial with the unit id from string resources and requests an ad; the
	 * listener decides whether it is shown once loaded.
	 */
	void initialiseInterestial() {
		// create interestial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitialId));

		AdRequest ar = new AdRequest.Builder().build();
		interstitial.loadAd(ar);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// The loaded interstitial shows unless level is 1.
				if (level != 1) {
					interstitial.show();
				}
			}
		});
	}

	/**
	 * Looks up the views, picks the localized badge image, fills the texts and stars, and attaches
	 * the button handlers. It reads level, bonusCoins, stars and levelFailed, so onCreate must set
	 * those first.
	 */
	private void init() {

		finishedGameNextImageView = (ImageView) findViewById(R.id.finishedGameNextImageView);
		finishedGameReloadImageView = (ImageView) findViewById(R.id.finishedGameReloadImageView);
		finishedGameMainMenuImageView = (ImageView) findViewById(R.id.finishedGameMainMenuImageView);
		finishedGameStar1 = (ImageView) findViewById(R.id.finishedGameStar1);
		finishedGameStar2 = (ImageView) findViewById(R.id.finishedGameStar2);
		finishedGameStar3 = (ImageView) findViewById(R.id.finishedGameStar3);
		heighScoreImageView = (ImageView) findViewById(R.id.heighScoreImageView);
		closeImageView = (ImageView) findViewById(R.id.CloseImageView);
		finishedGameHolderNextImageView = (LinearLayout) findViewById(R.id.finishedGameHolderNextImageView);

		// Language codes map to badge images; "po" selects the pt image, and any unlisted code
		// falls back to English.
		switch (application.getLanguage()) {
		case "en":
			heighScoreImageView.setImageResource(R.drawable.new_highscore_en);
			break;
		case "es":
			heighScoreImageView.setImageResource(R.drawable.new_highscore_es);
			break;
		case "ru":
			heighScoreImageView.setImageResource(R.drawable.new_highscore_ru);
			break;
		case "po":
			heighScoreImageView.setImageResource(R.drawable.new_highscore_pt);
			break;
		default:
			heighScoreImageView.setImageResource(R.drawable.new_highscore_en);
			break;
		}

		((FindTheDifferenceApplication) getApplication())
				.setLocale(application.getLanguage());

		// Hidden until the animation chain decides whether to show it.
		heighScoreImageView.setVisibility(View.GONE);

		// total coins
		gameFinishedTotalCoinsTextView = (AutoResizeTextView) findViewById(R.id.gameFinishedTotalCoinsTextView);
		gameFinishedTotalCoinsTextView.setTypeface(application.getFontStyle());
		// Shows the total after onCreate added the bonus, e.g. 120 stored plus 30 bonus displays "
		// 150 ".
		gameFinishedTotalCoinsTextView.setText(" "
				+ String.valueOf(application.getCoins()) + " ");

		// level
		gameFinishedLevelTextView = (AutoResizeTextView) findViewById(R.id.gameFinishedLevelTextView);
		gameFinishedLevelTextView.setTypeface(application.getFontStyle());
		gameFinishedLevelTextView.setText(String.valueOf(level));
		// brag text
		bragTextView = (AutoResizeTextView) findViewById(R.id.bragTextView);
		bragTextView.setTypeface(application.getFontStyle());
		bragTextView.setText(" " + getString(R.string.shareFB) + " ");

		finishedGameTitleTextView = (AutoResizeTextView) findViewById(R.id.finishedGameTitleTextView);
		finishedGameTitleTextView.setTypeface(application.getFontStyle());
		titleBgImageView = (ImageView) findViewById(R.id.title_bg);

		// set title
		if (!levelFailed) {
			finishedGameTitleTextView.setText(" "
					+ getString(R.string.finishedSuccesfull) + " ");
			titleBgImageView.setImageResource(R.drawable.new_highscore);
		} else {
			finishedGameTitleTextView.setText(" "
					+ getString(R.string.finishedFailed) + " ");
			// On failure the whole next-level holder is hidden, so only reload, menu and close
			// remain.
			if (finishedGameHolderNextImageView != null)
				finishedGameHolderNextImageView.setVisibility(View.GONE);
			titleBgImageView.setImageResource(R.drawable.lvl_failed);
		}

		// At level 48 only the next arrow itself is hidden, so level 49 cannot be started from
		// here.
		if (level == 48)
			finishedGameNextImageView.setVisibility(View.GONE);

		earnedCoinsPerGameTextView = (TextView) findViewById(R.id.finishedGameEarnedCoins);
		earnedCoinsPerGameTextView.setTypeface(application.getFontStyle());
		earnedCoinsPerGameTextView.setText("+ " + String.valueOf(bonusCoins));

		// set number of stars
		switch (stars) {
		case 0:
			finishedGameStar1
					.setImageResource(R.drawable.finish_game_star_empty);
			finishedGameStar2
					.setImageResource(R.drawable.finish_game_star_empty);
			finishedGameStar3
					.setImageResource(R.drawable.finish_game_star_empty);

			break;

		case 1:
			finishedGameStar1.setImageResource(R.drawable.finish_game_star);
			finishedGameStar2
					.setImageResource(R.drawable.finish_game_star_empty);
			finishedGameStar3
					.setImageResource(R.drawable.finish_game_star_empty);

			break;

		case 2:
			finishedGameStar1.setImageResource(R.drawable.finish_game_star);
			finishedGameStar2.setImageResource(R.drawable.finish_game_star);
			finishedGameStar3
					.setImageResource(R.drawable.finish_game_star_empty);
			break;
		case 3:
			finishedGameStar1.setImageResource(R.drawable.finish_game_star);
			finishedGameStar2.setImageResource(R.drawable.finish_game_star);
			finishedGameStar3.setImageResource(R.drawable.finish_game_star);

			break;

		default:
			break;

		}
		if (bragTextView != null) {
			bragTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 0 is the click sound used by every button on this screen.
					if (application.isSoundOn())
						application.soundPool.play(application.soundIds[0], 1,
								1, 1, 0, 1);

					// if no internet, notify the user, else go to share brag
					new InternetHelper.PingGoogleTask() {
						@Override
						protected void onPostExecute(Boolean connection) {
							// Sharing goes ahead only if the connectivity check returns true;
							// otherwise an error dialog is shown.
							if (connection)
								ShareToFB();
							else {
								AlertInfo cdd = new AlertInfo(
										TalmeFenFinishedActivity.this,
										getResources().getString(
												R.string.error_connection), 1);
								cdd.show();
							}
						}
					}.execute(TalmeFenFinishedActivity.this);
				}
			});
		}

		// jump to next level
		if (finishedGameNextImageView != null)
			finishedGameNextImageView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// sound
							isPaused = false;
							if (application.isSoundOn()) {
								application.soundPool.play(
										application.soundIds[0], 1, 1, 1, 0, 1);
							}
							Intent i = new Intent(
									TalmeFenFinishedActivity.this,
									TalmeFenActivity.class);

							// Example: finishing level 5 starts level 6.
							i.putExtra("levelVal", level + 1);
							startActivity(i);

							// Finishing here means Back from the new level does not return to this
							// summary.
							TalmeFenFinishedActivity.this.finish();
						}
					});

		// back to main menu
		if (finishedGameMainMenuImageView != null)
			finishedGameMainMenuImageView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// sound
							isPaused = false;
							if (application.isSoundOn()) {

								application.soundPool.play(
										application.soundIds[0], 1, 1, 1, 0, 1);
							}
							// Leaving only finishes this screen, returning to whichever activity
							// lies below it.
							TalmeFenFinishedActivity.this.finish();
						}
					});
		// reload level
		if (finishedGameReloadImageView != null)
			finishedGameReloadImageView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// sound
							isPaused = false;

							if (application.isSoundOn())

								application.soundPool.play(
										application.soundIds[0], 1, 1, 1, 0, 1);
							Intent i = new Intent(
									TalmeFenFinishedActivity.this,
									TalmeFenActivity.class);
							// Same level number, so the level starts again.
							i.putExtra("levelVal", level);
							startActivity(i);
							TalmeFenFinishedActivity.this.finish();
						}
					});
		// close activity
		if (closeImageView != null)
			closeImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// sound
					isPaused = false;

					if (application.isSoundOn())
						application.soundPool.play(application.soundIds[0], 1,
								1, 1, 0, 1);
					// Behaves like the main menu button.
					TalmeFenFinishedActivity.this.finish();
				}
			});

	}

	/**
	 * A known Facebook user goes straight to sharing. Otherwise connectivity is checked again, and
	 * the login screen opens only when it is available.
	 */
	public void ShareToFB() {
		// check if user already logged in to facebook

		if (((FindTheDifferenceApplication) getApplication()).getCurrentFBUser() != null) {
			sendBrag();
		}
		// else ask him to do so
		else {
			new InternetHelper.PingGoogleTask() {
				@Override
				protected void onPostExecute(Boolean connection) {
					if (connection)
						AskUserToLogin();
					else {
						AlertInfo cdd = new AlertInfo(
								TalmeFenFinishedActivity.this, getResources()
										.getString(R.string.error_connection), 1);
						cdd.show();
					}
				}
			}.execute(TalmeFenFinishedActivity.this);

		}
	}

	/**
	 * Example caption: "<captionShareGameResultsArcade> 150 <captionShareGameResultsArcade1>
	 * <captionShareGameResultsArcade2> 7", with the current coin total and the level.
	 */
	private void sendBrag() {
		String name = getString(R.string.name_share_results_fb), caption, link = getString(R.string.linkAppNativeShare), picture = getString(R.string.link_icon);

		caption = getString(R.string.captionShareGameResultsArcade) + " "
				+ String.valueOf(application.getCoins()) + " "
				+ getString(R.string.captionShareGameResultsArcade1) + " "
				+ getString(R.string.captionShareGameResultsArcade2) + " "
				+ level;
		// The native dialog is used when the installed Facebook app supports it. present() returns
		// a pending call, and uiHelper tracks it so the outcome arrives in onActivityResult.
		if (FacebookDialog.canPresentShareDialog(this,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					this).setLink(link).setName(name)
					.setDescription(caption).setPicture(picture).build();
			// Share coins are added in onActivityResult once the user posted. The feed-dialog
			// path below adds them only once a post id comes back.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			// Fallback to the web feed dialog when the share dialog is unavailable.
			publishFeedDialog();
		}
	}

	/**
	 * Posts the same name, caption, link and picture as sendBrag, through the web feed dialog on
	 * the active session, using the Bundle keys the feed dialog reads.
	 */
	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", getString(R.string.name_share_results_fb));
		params.putString(
				"description",
				getString(R.string.captionShareGameResultsArcade)
						+ " "
						+ String.valueOf(application.getCoins())
						+ " "
						+ getString(R.string.captionShareGameResultsArcade1)
						+ " "
						+ getString(R.string.captionShareGameResultsArcade2)
						+ " " + level);
		params.putString("link", getString(R.string.linkAppNativeShare));
		params.putString("picture", getString(R.string.link_icon));

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							// When the story is posted, award the share coins.
							final String postId = values.getString("post_id");
							// A story that was not posted returns no post_id, so no coins are
							// added; cancellation and errors add none either.
							if (postId != null) {
								((FindTheDifferenceApplication) getApplication())
										.setCoins(((FindTheDifferenceApplication) getApplication())
												.getCoins()
												+ FindTheDifferenceApplication.COINS_PER_SHARE);
								((FindTheDifferenceApplication) getApplication())
										.saveInventory();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// Dialog was canceled
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * Clears isPaused so the music keeps playing over the login screen; onResume sets it back on
	 * return.
	 */
	private void AskUserToLogin() {
		Intent i = new Intent(TalmeFenFinishedActivity.this,
				UserToFbActivity.class);

		isPaused = false;
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();

		uiHelper.onResume();

		// resume or start the background music if it was paused
		if (isPaused) {

			// An existing shared player is restarted only if music is enabled and it is not
			// already playing. Otherwise a new looping player is created and stored in the
			// application so other screens use the same one.
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
				if (((FindTheDifferenceApplication) getApplication())
						.isMusicOn()
						&& !((FindTheDifferenceApplication) getApplication()).mediaPlayer
								.isPlaying()) {
					((FindTheDifferenceApplication) getApplication()).mediaPlayer
							.start();
				}
			} else {
				if (((FindTheDifferenceApplication) getApplication())
						.isMusicOn()) {
					((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer
							.create(TalmeFenFinishedActivity.this,
									R.raw.game_music_bg);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer
							.setLooping(true);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer
							.start();
				}
			}
		}
		// returned from an in-app navigation; reset the flag
		else {
			// The previous pause came from in-app navigation, so the music was never paused;
			// restoring true makes the next real background pause it.
			isPaused = true;

		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// The helper must see each pause even when the music is left running.
		uiHelper.onPause();

		// pause music
		if (isPaused)
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
				((FindTheDifferenceApplication) getApplication()).mediaPlayer
						.pause();
				// The player is paused, not released, so onResume can call start() on the same
				// instance.
				Log.v("onPause MapActivity", "pauziram muziku");
			}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		uiHelper.onDestroy();
		// The banner is released along with the activity.
		adView.destroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving state lets the helper keep its pending dialog call. It also makes
		// savedInstanceState non-null after recreation, so onCreate does not pay the bonus twice.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Share-dialog errors are only logged; a completed post adds the share coins.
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
						// Coins are added only when the completion gesture is "post"; a cancel or
						// a null gesture adds nothing. Calling equals on the literal also handles
						// null.
						if ("post".equals(FacebookDialog.getNativeDialogCompletionGesture(data))) {
							((FindTheDifferenceApplication) getApplication())
									.setCoins(((FindTheDifferenceApplication) getApplication())
											.getCoins()
											+ FindTheDifferenceApplication.COINS_PER_SHARE);
							((FindTheDifferenceApplication) getApplication()).saveInventory();
						}
					}
				});
	}
}
