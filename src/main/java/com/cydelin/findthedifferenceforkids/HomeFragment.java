/*
 * Builds the start screen: a pulsing logo, a Facebook login button that asks for publish
 * permissions, a guest play button and a sound button. Clicks and login errors are passed on to
 * the host activity, which onAttach requires to implement OnItemSelectedListener. updateLayout
 * runs on view creation and again on every resume. It picks language-specific button images and
 * sets the login button's image only while the user is not logged in. The fragment is retained,
 * and the application reference it takes in onCreate is used by updateLayout.
 */
package com.cydelin.findthedifferenceforkids;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class HomeFragment extends Fragment {
	
	//Game logo
	private ImageView logo;
	//Play as guest button
	private ImageView guestButton;
	//Facebook login
	private LoginButton loginButton;
	//Access to Global Variables
	private FindTheDifferenceApplication application;
	private ImageView soundMainImageView;
	
	/**
	 * The host activity implements this. onFBError receives the 0/1 code described in the error
	 * listener below.
	 */
	public interface OnItemSelectedListener {
		public void onGuestButtonSelected();
		public void onSoundButtonSelected();
		public void onFBError(int error);
	}
	
	/**
	 * Set in onAttach. The forwarding methods below assume it is non-null.
	 */
	private OnItemSelectedListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    	View v = inflater.inflate(R.layout.fragment_home, container, false);
    	
    	loginButton = (LoginButton) v.findViewById(R.id.loginBtn);
        loginButton.setPublishPermissions(Arrays.asList("publish_actions", "user_friends"));

    	logo = (ImageView) v.findViewById(R.id.logoImageView);
    	soundMainImageView = (ImageView) v.findViewById(R.id.soundMainImageView);
		soundMainImageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick (View view) {
				onSoundButtonSelected();						
			}	
		});
    	
    	// The pulse animation loops forever, taking 1000 ms per cycle.
    	Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		logo.startAnimation(animation);
    	
    	// This finds the same view as loginButton above, here null-checked before the error
    	// listener is attached.
    	LoginButton authButton = (LoginButton) v.findViewById(R.id.loginBtn);
        if (authButton != null) {
        	authButton.setPublishPermissions(Arrays.asList("publish_actions", "user_friends"));
            authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
                @Override
                public void onError(FacebookException error) {
                    // 0 = login cancelled by the user, 1 = any other error
                    if (error != null && error instanceof FacebookOperationCanceledException) {
                    	onFBError(0);
                    } else {
                    	onFBError(1);
                    }
                }
            });
        }
    	
    	guestButton = (ImageView) v.findViewById(R.id.guestPlayImageView);
    	if (guestButton != null) {
    		guestButton.setOnClickListener(new View.OnClickListener() {		
    			@Override
    			public void onClick (View view) {
      				onGuestButtonSelected();						
    			}	
    		});
    	}

        // This relies on application, which onCreate assigned before onCreateView ran.
        updateLayout();
        
    	return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A retained instance keeps its fields, including application, across configuration
	    // changes.
	    setRetainInstance(true);
	    
	    application = ((FindTheDifferenceApplication)getActivity().getApplication());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Fails at attach time if the host lacks the callbacks, instead of at the first click.
		if (!(activity instanceof OnItemSelectedListener)) 
			throw new ClassCastException(activity.toString() + " must implemenet HomeFragment.OnItemSelectedListener");
		
		listener = (OnItemSelectedListener) activity;
	}
	
	private void updateLayout () {
		String language = application.getLanguage();
        // When logged in, the login button's background is left as it is and only the current
        // Facebook user is requested. The returned value is not used here.
        if (application.isLoggedIn())
        {
        	application.getCurrentFBUser();
        }
        else
        {
        	((FindTheDifferenceApplication) this.getActivity().getApplication()).loadInventory();
        	// Any unmatched code falls back to the English image, for both this button and the guest button.
        	switch(language) {
        		case "en":loginButton.setBackgroundResource(R.drawable.btn_fb_login);break;
        		case "ru":loginButton.setBackgroundResource(R.drawable.btn_fb_login_ru);break;
        		case "po":loginButton.setBackgroundResource(R.drawable.btn_fb_login_port);break;
        		case "es":loginButton.setBackgroundResource(R.drawable.btn_fb_login_es);break;
        		default:loginButton.setBackgroundResource(R.drawable.btn_fb_login);
        	}
        }
        
        // "en" has no case of its own here and takes the default image.
        switch(language) {
	        case "ru":guestButton.setImageResource(R.drawable.btn_play_home_ru);break;
	        case "po":guestButton.setImageResource(R.drawable.btn_play_home_port);break;
	        case "es":guestButton.setImageResource(R.drawable.btn_play_home_esp);break;
	        default:guestButton.setImageResource(R.drawable.btn_play_home);
        }
	}

	public void onGuestButtonSelected() {
		listener.onGuestButtonSelected();
	}
	
	public void onSoundButtonSelected () {
		listener.onSoundButtonSelected();
	}
	
	public void onFBError (int error) {
		listener.onFBError(error);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reapplying the images on resume picks up a language change made on another screen.
        updateLayout();
    }
}
