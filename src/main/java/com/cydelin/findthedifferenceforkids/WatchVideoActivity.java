/*
 * Shows a loading animation while waiting for an AdColony video. It plays the video if one becomes
 * available, and otherwise shows a not-available message with close and OK buttons. onCreate
 * configures AdColony, registers this activity for availability changes and starts a 20-second
 * timer. Availability changes and failed show attempts post text_runnable to a main-thread
 * handler, and the runnable either shows the video or shows the message. When the video starts,
 * coins are added and saved and the shared music pauses. When a shown attempt finishes, the
 * activity closes.
 */
package com.cydelin.findthedifferenceforkids;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class WatchVideoActivity extends Activity implements
		AdColonyAdListener,
		AdColonyAdAvailabilityListener {

	TextView errorText;
	private ImageView CloseImageView;
	private ImageView btn_ok;
	TextView adVideoTitleTextView;
	private LinearLayout loadingHolderLinearLayout;
	private ImageView loading;
	private LinearLayout mainHolderLayout;

	Handler text_handler;
	Runnable text_runnable;
	CountDownTimer countDownTimer;
	/**
	 * Written by the availability and attempt callbacks and read by text_runnable and the timer's
	 * onFinish.
	 */
	boolean adAvailable = false;

	public static boolean adNotShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AdColony is configured with the app and zone ids from resources before any listener or
		// ad uses it.
		AdColony.configure(this, "version:1.0,store:google",
				getString(R.string.appAdColonyId),
				getString(R.string.appAdColonyZoneId));

		/*
		 * Availability changes tell us when a video can be shown.
		 */
		AdColony.addAdAvailabilityListener(this);

		// Phones are locked to portrait
		if (!AdColony.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.ad_video_activity);

		errorText = (TextView) findViewById(R.id.errorText);
		errorText.setTypeface(((FindTheDifferenceApplication) getApplication())
				.getFontStyle());
		CloseImageView = (ImageView) findViewById(R.id.CloseImageView);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
		adVideoTitleTextView = (TextView) findViewById(R.id.adVideoTitleTextView);
		adVideoTitleTextView
				.setTypeface(((FindTheDifferenceApplication) getApplication())
						.getFontStyle());
		loadingHolderLinearLayout = (LinearLayout) findViewById(R.id.loadingHolderLinearLayout);
		loading = (ImageView) findViewById(R.id.loading);
		mainHolderLayout = (LinearLayout) findViewById(R.id.mainHolderLayout);

		// The loading image's background is a frame animation. It runs until an outcome hides the
		// loading holder.
		AnimationDrawable frameAnimation = (AnimationDrawable) loading
				.getBackground();
		frameAnimation.start();
		loadingHolderLinearLayout.setVisibility(View.VISIBLE);

		text_handler = new Handler();
		text_runnable = new Runnable() {
			public void run() {
				// The flag is cleared and the timer cancelled before showing, so the timer's
				// onFinish cannot later put the not-available message over the video. A later
				// posted run then shows the message, not a second video.
				if (adAvailable) {
					adAvailable = false;
					countDownTimer.cancel();
					mainHolderLayout.setVisibility(View.GONE);
					AdColonyVideoAd ad = new AdColonyVideoAd(
							getString(R.string.appAdColonyZoneId))
							.withListener(WatchVideoActivity.this);
					Log.v("WatchVideo", "prikazujem");
					ad.show();
				} else {
					loadingHolderLinearLayout.setVisibility(View.GONE);
					errorText.setText(R.string.ad_not_available);
					mainHolderLayout.setVisibility(View.VISIBLE);
					Log.v("WatchVideo", "Ad not available");
				}
			}
		};

		// Give up waiting for an ad after 20 seconds
		countDownTimer = new CountDownTimer(20000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				if (!adAvailable) {
					loadingHolderLinearLayout.setVisibility(View.GONE);
					errorText.setText(R.string.ad_not_available);
					mainHolderLayout.setVisibility(View.VISIBLE);
					Log.v("WatchVideo", "Ad not available");
				}
			}
		};

		Log.v("WatchVideo", "palim tajmer");

		countDownTimer.start();

		CloseImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();

		// The activity's pause and resume are passed to AdColony so the SDK can follow its
		// lifecycle.
		AdColony.pause();
	}

	@Override
	public void onResume() {
		super.onResume();

		AdColony.resume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AdColony.removeAdAvailabilityListener(this);
		// Cancelling the timer and removing any posted runnable keeps them from touching views
		// after destroy.
		countDownTimer.cancel();
		text_handler.removeCallbacks(text_runnable);
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {

		Log.d("AdColony", "onAdColonyAdStarted");

		// Reward the player and pause the music while the video plays
		((FindTheDifferenceApplication) getApplication()).setCoins(((FindTheDifferenceApplication) getApplication())
				.getCoins() + ((FindTheDifferenceApplication) getApplication()).BONUS_WATCHED_VIDEO);

		((FindTheDifferenceApplication) getApplication()).saveInventory();

		loadingHolderLinearLayout.setVisibility(View.GONE);
		if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)

			((FindTheDifferenceApplication) getApplication()).mediaPlayer
					.pause();
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {

		Log.d("AdColony", "onAdColonyAdAttemptFinished");

		// If the ad was not shown, the runnable runs with the flag false and shows the message. If
		// it was shown, the activity closes and returns to the previous screen.
		if (ad.notShown()) {

			adAvailable = false;
			text_handler.post(text_runnable);

			Log.d("AdColony", "ad not shown");
		} else {

			Log.d("AdColony", "ad shown");
			finish();
		}
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean avail, String zone_id) {
		// Only a change to available acts. A change to unavailable leaves the timer running.
		if (avail) {

			adAvailable = true;
			text_handler.post(text_runnable);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();

	}

}
