/*
 * Shows the header bar with the coin count from the shared application object, animates the coin
 * icon and passes settings and earn taps to the host activity. onAttach casts the host to
 * OnSettingsSelectListener, so any host must implement it. The lifecycle order matters: onAttach
 * stores the listener, onCreate fetches the application, and onCreateView calls Init, which needs
 * that application for the font and the animations. onResume redraws the coin count each time the
 * fragment comes back into view.
 */
package com.cydelin.findthedifferenceforkids;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class HeaderFragment extends Fragment {
	private OnSettingsSelectListener listener;
	ImageView raysImageView;
	ImageView lightCoinsImageView;

	/**
	 * Implemented by the host activity, which receives the header button taps.
	 */
	public interface OnSettingsSelectListener {
		public void onSettingsButtonClicked();
		public void onEarnButtonClicked();
	}
	
	/**
	 * Relies on the listener stored in onAttach.
	 */
	public void onSettingsButtonClicked() {
		listener.onSettingsButtonClicked();
	}
	
	public void onEarnButtonClicked() {
		listener.onEarnButtonClicked();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_header, container, false);
		Init(v);
		ImageView settingsImageView = (ImageView) v.findViewById(R.id.settingsBtn);
		if (settingsImageView != null) {
			settingsImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSettingsButtonClicked();
				}
			});
		// This lookup sits inside the settings-button null check, so the earn button gets a
		// listener only when the settings button exists.
		ImageView earnImageView = (ImageView) v.findViewById(R.id.earnBtn);
		if (earnImageView != null) {
			earnImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onEarnButtonClicked();
				}
			});
		}
		}
		return v;
	}

	TextView coinsTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		application = (FindTheDifferenceApplication) getActivity().getApplication();
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		listener = (OnSettingsSelectListener) a;
	}

	@Override
	public void onResume() {
		super.onResume();
		personalizeFragment();
	}

	/**
	 * Both branches set the same text, padded with spaces: 120 coins show as " 120 ".
	 */
	private void personalizeFragment() {
		coinsTextView.setTypeface(application.getFontStyle());
		if (application.isLoggedIn()) {
			coinsTextView.setText(" "+String.valueOf(application.getCoins()) + " ");
		} else {
			// user is not logged in
			// check how many coins he/she has
			coinsTextView.setText(" "+String.valueOf(application.getCoins()) + " ");
		}
	}


	private FindTheDifferenceApplication application;
	ImageView coinsImageView;
	/**
	 * Hides the rays and the light coins and starts the coin frame animation at once. It then
	 * bounces the coin icon after a 700 offset. When the bounce ends, the rays and light are shown
	 * and the ray animation runs, and fill-after keeps its final state.
	 */
	public void Init (View v) {
		coinsTextView =(TextView) v.findViewById(R.id.coinsTextView);
		coinsTextView.setTypeface(application.getFontStyle());

		raysImageView = (ImageView) v.findViewById(R.id.raysBtn);
		raysImageView.setVisibility(View.INVISIBLE);
		lightCoinsImageView = (ImageView) v.findViewById(R.id.lightCoinsImageView);
		lightCoinsImageView.setVisibility(View.INVISIBLE);
		lightCoinsImageView.setBackgroundResource(R.drawable.animation_coin_star);
		final Animation animation =  AnimationUtils.loadAnimation(application, R.anim.animation_ray);	
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		
		coinsImageView = (ImageView) v.findViewById(R.id.coins);
		final Animation animationBounce =  AnimationUtils.loadAnimation(application, R.anim.animation_bounce_coins); 
		animationBounce.setStartOffset(700);
		coinsImageView .startAnimation(animationBounce);
		animationBounce.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation startedAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation repeatedAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation finishedAnimation) {
				// once the coins stop bouncing, show the rays and start rotating them
				raysImageView.setVisibility(View.VISIBLE);
				lightCoinsImageView.setVisibility(View.VISIBLE);
				raysImageView.startAnimation(animation);
			}});
		
		// The cast holds only while the background set above is a frame animation.
		AnimationDrawable frameAnimation = (AnimationDrawable) lightCoinsImageView.getBackground();
		frameAnimation.start(); 
	}
}
