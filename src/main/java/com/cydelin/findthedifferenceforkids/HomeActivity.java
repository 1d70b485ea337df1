/*
 * Runs the start screen, which switches between a home fragment and a main menu fragment depending
 * on the Facebook session and a stored "userSkippedLogin" preference. onCreate sets up the audio
 * held by FindTheDifferenceApplication (a looping MediaPlayer and a SoundPool), loads an
 * interstitial ad, applies the stored language and restores the cached Facebook user from saved
 * state. Session changes go through onSessionStateChange and fetchDataAndLogin, which load the /me
 * user and the friends list into the application object and then show the menu. A launch intent
 * carrying request_ids either fetches that Graph request to open a challenge screen or sends the
 * user to log in. Menu handlers set the static isPaused to false before starting another activity,
 * so the next onPause leaves the music playing.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.AlertInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SolsaZa.SolsaZaActivity;
import com.Helper.InternetHelper;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements
HomeFragment.OnItemSelectedListener, HeaderFragment.OnSettingsSelectListener, MainMenuFragment.OnMainMenuSelectListener
{
    /**
     * Last id taken from the intent's request_ids query parameter in onResume; it is passed to
     * getRequestData.
     */
    String requestId;
    
    /**
     * Bundle key. onSaveInstanceState stores isLoggedIn() under it. onCreate reads it into
     * userSkippedLogin, but the preference read further down replaces that value.
     */
    private static final String USER_SKIPPED_LOGIN_KEY = "user_skipped_login";
    /**
     * Passes lifecycle events to the Facebook SDK. It is created in onCreate with callback, and
     * each lifecycle override here forwards to it.
     */
    private UiLifecycleHelper uiHelper;
    public Bitmap b;
    protected FragmentManager fragmentManager;
    
    /**
     * Static alert used by onFBError. It is cleared and rebuilt on every offline result, so no
     * earlier alert is shown again.
     */
    public static AlertInfo cdd;

    /**
     * Static, so every instance sees it. True means the next onPause pauses the music. Menu
     * handlers set it to false before leaving, and onResume sets it back to true in that case
     * instead of restarting the music.
     */
    static boolean isPaused = true;
    /**
     * When true, onResume clears it and calls the main menu fragment's onResume, so the menu can
     * redraw its texts.
     */
    static boolean isLanguageChanged = false;
    
    /**
     * cloud1 and cloud2 are animated by setAnimations, which reads these static fields, so they
     * must be assigned first.
     */
    public static ImageView cloud1;
    public static ImageView cloud2;
    /**
     * Holds the AnimationDrawable background that onCreate starts.
     */
    public static ImageView loading;
    
    /**
     * HOME and MAINMENU index the fragments array. FRAGMENT_COUNT sizes that array, and
     * showFragment and onCreate loop over all of it.
     */
    private static final int HOME = 0;
    private static final int MAINMENU = 1;
    private static final int FRAGMENT_COUNT = 2;
    private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];
    
    /**
     * Static so that the static interstitialDisplay can reach the ad that initialiseInterestial
     * loads.
     */
    public static InterstitialAd interstitial;
    
     
    /**
     * Loading overlay. It is shown while the session is resolved or Facebook data is fetched, and
     * hidden once a fragment is chosen or an error is reported.
     */
    private LinearLayout loadingHolderLinearLayout;
    /**
     * Static sound toggle icon. onSoundButtonSelected swaps its drawable to match app.muted.
     */
    public static ImageView soundMainImageView;
    /**
     * True only between onResume and onPause. onSessionStateChange changes fragments only while it
     * is true.
     */
    private boolean isResumed = false;
    /**
     * Guest mode flag, stored in this activity's preferences under "userSkippedLogin".
     */
    private boolean userSkippedLogin = false;
    /**
     * Lets AskUserToLogin run at most once for each instance, even if onResume sees the same deep
     * link again.
     */
    private boolean challengeAccepted = true;
    /**
     * Finishes this activity when a "com.package.ACTION_LOGOUT" broadcast arrives. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver logoutReceiver;

    
    /**
     * Points to the application's array, so the ids that initSoundPool writes are shared. Index 0
     * is the click sound played by the menu handlers.
     */
    int[] soundIds;
    
    /**
     * Called by the Facebook SDK on every session state change. It updates the visible fragment
     * first and then, if the session is open, starts fetching the user and friends.
     */
    private Session.StatusCallback callback =  new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) { 
            onSessionStateChange(session, state, exception);
        	Log.v("CallBACK - CURRENT SESSION STATE", session.getState().name());
        	if (session != null && session.isOpened()) {
        		fetchDataAndLogin(session);
            }
        }
    };
    /******************************************************************************************************************************************************************/
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	// Pushes the configuration into the base context's resources, so later getString and
    	// layout inflation resolve in the new locale. setLocale calls this method directly to
    	// apply a language.
    	super.onConfigurationChanged(newConfig);
	    getBaseContext().getResources().updateConfiguration(newConfig,
	      getBaseContext().getResources().getDisplayMetrics());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    
    	super.onCreate(savedInstanceState);
    	
		// Anonymous receiver that ends this screen on logout. It needs no data from the intent.
		logoutReceiver=new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        Log.d("onReceive","Logout in progress");
		        finish();
		     }
		};
		
		//register the receiver to be called when logout is needed
		registerReceiver(logoutReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    	
    	
        // Starts the ad load early, so the ad may be ready when interstitialDisplay is called
        // later.
        initialiseInterestial(); 
    	
    	// Computes a SHA digest of each signing certificate and logs it in Base64. Either
    	// exception only skips the logging.
    	try {
            PackageInfo info = 
            getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            
            for (Signature signature : info.signatures) 
            {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            Log.d("TEMPTAGHASH KEY:",
            Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
    	} catch (PackageManager.NameNotFoundException e) {
    		
    	} catch (NoSuchAlgorithmException e) {
    		
    	}
    	
    	// Makes the hardware volume keys control the music stream while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

     	
           
            // Runs only when music is on and a player already exists. A new looping player is then
            // created over that reference. When no player exists, onResume creates one instead.
            if(((FindTheDifferenceApplication) getApplication()).isMusicOn() && 
            		((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)
            {
            	Log.v("onCreate Home Activity", "starting music");
            	((FindTheDifferenceApplication) getApplication()).mediaPlayer =  MediaPlayer.create(this, R.raw.game_music_bg);
    			((FindTheDifferenceApplication) getApplication()).mediaPlayer.setLooping(true);

    			((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
            }
            
			((FindTheDifferenceApplication) getApplication()).loadInventory();
			// Applied before setContentView, so the layout inflates with the stored language.
			setLocale(((FindTheDifferenceApplication) getApplication()).getLanguage());
			
			// initSoundPool needs this array to exist with at least 12 slots, because it writes
			// indices 0 to 11.
			soundIds = ((FindTheDifferenceApplication) getApplication()).soundIds;
			initSoundPool();
			
            
        
        Log.v("ON onCreate", String.valueOf(userSkippedLogin));
        
        // Keeps the saved flag only until the preference read below.
        if (savedInstanceState != null)
        	{
        	userSkippedLogin = savedInstanceState.getBoolean(USER_SKIPPED_LOGIN_KEY);
        	Log.v("ON onCreate", "preskocio login "+String.valueOf(userSkippedLogin));
        	}
        	
        
        // Restores only the cached user, and only when the application still reports a login but
        // has lost its friends list or current user. The friends list is not restored here.
        if (savedInstanceState != null && // jeste login sa fejsom
    			((FindTheDifferenceApplication) getApplication()).isLoggedIn() && 
        		(		((FindTheDifferenceApplication) getApplication()).getFriends() == null ||
        		((FindTheDifferenceApplication) getApplication()).getCurrentFBUser() == null) 	)
        {
        	try
        	{
        		// JSON text written by onSaveInstanceState under the same key.
        		String currentFBUserJSONString = savedInstanceState.getString(FindTheDifferenceApplication.getCurrentFbUserKey());

	            if (currentFBUserJSONString != null)
	            {
		            // Wraps the parsed JSON in a GraphUser proxy, so the rest of the app can use
		            // it as a normal user object.
		            GraphUser currentFBUser = GraphObject.Factory.create(new JSONObject(currentFBUserJSONString), GraphUser.class );
		        	((FindTheDifferenceApplication) getApplication()).setCurrentFBUser(currentFBUser);
	            }	
	           
	            Log.v("ON CREATE", "Done...");
        	}
        	
        	 catch (JSONException e) {
				// On a parse failure the current user stays unset. Only the log records it.
				Log.e("OnCreate", e.toString());
			} 
        }
        
        // Must come before uiHelper.onCreate and before any forwarding in the later lifecycle
        // methods.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        
        cloud1 = (ImageView) findViewById(R.id.cloudImageView1);
        cloud2 = (ImageView) findViewById(R.id.cloudImageView2);
        // Runs after cloud1 and cloud2 are set, because setAnimations dereferences the static
        // fields.
        setAnimations();
        

        loadingHolderLinearLayout = (LinearLayout) findViewById(R.id.loadingHolderLinearLayout);
        
        loading = (ImageView) findViewById(R.id.loading);
        // Assumes the view's background is an AnimationDrawable. Any other drawable makes this
        // cast fail.
        AnimationDrawable animation = (AnimationDrawable)loading.getBackground();
        animation.start();
        
        soundMainImageView = (ImageView) findViewById(R.id.soundMainImageView);
        
        // The icon reflects the application's muted flag, which onSoundButtonSelected keeps in
        // step.
        if(!((FindTheDifferenceApplication) getApplication()).muted)
        	soundMainImageView.setImageResource(R.drawable.sound_on);
    	
        else soundMainImageView.setImageResource(R.drawable.sound_off);
        
        // Both fragments come from the layout by id. Neither may be missing, since the loops below
        // and showFragment dereference every slot.
        fragmentManager = getSupportFragmentManager();
        HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.homeFragment);
        fragments[HOME] = homeFragment;
        fragments[MAINMENU] = fragmentManager.findFragmentById(R.id.mainMenuFragment);
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // This stored value replaces the one read from savedInstanceState above.
        userSkippedLogin = prefs.getBoolean("userSkippedLogin", false);
        
            // hide all fragments
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Hides every fragment first, so only the one showFragment picks becomes visible.
            for (int i = 0; i < fragments.length; i++) 
            {
                transaction.hide(fragments[i]);
            }
            transaction.commit();
        
            if(!userSkippedLogin)
            	showFragment(HOME, false);
            else
            	showFragment(MAINMENU, false);
		        
        // Writes true after the first choice. A later launch therefore opens the menu straight
        // away, unless onResumeFragments has written false because a session was open.
        SharedPreferences.Editor UsersPref = getPreferences(MODE_PRIVATE).edit();
		UsersPref.putBoolean("userSkippedLogin", true);
		UsersPref.commit();

    }
    
	/**
	 * Sets the JVM default locale and pushes a configuration with that locale through
	 * onConfigurationChanged.
	 */
	private void setLocale(String string)
	{
		
			Locale locale = new Locale(string); 
        	Locale.setDefault(locale);
		    Configuration config = new Configuration();
        	config.locale = locale;
        	onConfigurationChanged(config);	
        	
	}
    

    @Override
    public void onResume()
    {    
        super.onResume();
		
        // The refresh goes through the fragment's own onResume instead of recreating it.
        if(isLanguageChanged)
        {
        	isLanguageChanged = false;
        	fragments[MAINMENU].onResume();
        }
 
		// Restarts music only if onPause really paused it. For example, after returning from
		// Settings isPaused is false, so the music was never paused; this branch is skipped and
		// the flag is reset to true.
		if(isPaused)
		{
			if(((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)
			{
				if(((FindTheDifferenceApplication) getApplication()).isMusicOn() && 
						!((FindTheDifferenceApplication) getApplication()).mediaPlayer.isPlaying())
		    	{
		    		((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
		    	}
			}
			else if(((FindTheDifferenceApplication) getApplication()).isMusicOn())
			{
				Log.v("MUSICA", "starting music onResume Home Activity");
				
				((FindTheDifferenceApplication) getApplication()).mediaPlayer =  MediaPlayer.create(this, R.raw.game_music_bg);
	 			((FindTheDifferenceApplication) getApplication()).mediaPlayer.setLooping(true);
	
				((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
			}
		}
		else isPaused = true;
		
        // Marks the activity as resumed after the SDK helper runs, so session changes from now on
        // can swap fragments.
        uiHelper.onResume();
        isResumed = true;
        
        // Deep link data, if the app was opened from a request link.
        Uri intentUri = getIntent().getData(); 
        
        if(intentUri != null && Session.getActiveSession() != null && Session.getActiveSession().isOpened())
        	{

    		    String requestIdParam = intentUri.getQueryParameter("request_ids");
    		    if (requestIdParam != null) 
    		    {
    		        // For request_ids "111,222" the split gives ["111","222"], so requestId
    		        // becomes "222".
    		        String array[] = requestIdParam.split(",");
    		        requestId = array[array.length - 1];
    		        getRequestData(requestId);
    		        
    		    }
    		}
        
        else if(intentUri != null && 
        		(Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) &&
        		challengeAccepted)
        {
        	// With a deep link but no open session, this asks for login once. The flag below stops
        	// it from repeating on later resumes.
        	AskUserToLogin();
        	
        	challengeAccepted = false;
        }
        
        else
        	showFragment(MAINMENU, false);
        

    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        uiHelper.onPause();
        isResumed = false;
		
		// Pauses the shared player only on an ordinary pause. When a menu handler cleared
		// isPaused, the music keeps playing into the next activity.
		if(isPaused && ((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)
		{
			((FindTheDifferenceApplication) getApplication()).mediaPlayer.pause();
			Log.v("MUSICA", "pauzirao muziku homeActivity");
		}
    }

    

	@Override
    protected void onStop()
    {
        super.onStop();
        Log.v("onStop", "usao u onStop");
    }

    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        uiHelper.onDestroy();
        unregisterReceiver(logoutReceiver);
        
        // Releases the shared player and clears the reference, so the next start creates a fresh
        // one.
        if(((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)
        {
        	((FindTheDifferenceApplication) getApplication()).mediaPlayer.release();
        	((FindTheDifferenceApplication) getApplication()).mediaPlayer = null;
        }
    }
    
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
    	super.onActivityResult(requestCode, resultCode, data);
    	// Forwards the result so the Facebook SDK can finish login or dialog flows. The callbacks
    	// only log the outcome.
    	uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
    	{
    		@Override
    		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
    		{
    			Log.e("Activity", String.format("Error: %s", error.toString()));
    		}

    		@Override
    		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
    		{
    			Log.i("Activity", "Success!");
    		}
    	});
    }


    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        // Stores the login state under the guest-mode key. onCreate reads it back.
        outState.putBoolean(USER_SKIPPED_LOGIN_KEY,((FindTheDifferenceApplication) getApplication()).isLoggedIn());
        
        if (Session.getActiveSession().isOpened() && ((FindTheDifferenceApplication) getApplication()).getCurrentFBUser() != null )
        {

            // Saves the user's raw JSON, so onCreate can rebuild the GraphUser if the application
            // lost it.
            outState.putString(FindTheDifferenceApplication.getCurrentFbUserKey(), ((FindTheDifferenceApplication) getApplication()).getCurrentFBUser().getInnerJSONObject().toString());

            Log.v("ON STATE SAVE INSTANCE", "the code used to save the current logged-in Facebook user in onSaveInstanceState is");
        }
    }
    
    
    @Override
    protected void onResumeFragments()
    {
        // Chooses the final fragment after every resume. An open session shows the menu and clears
        // guest mode. Guest mode shows the menu and marks the application as logged in. Otherwise
        // it marks the user logged out and shows home.
        super.onResumeFragments();
        Session session = Session.getActiveSession();
        
        // The overlay appears first and is hidden again in each of the three branches.
        loadingHolderLinearLayout.setVisibility(View.VISIBLE);
             
		if (session != null && session.isOpened()) 		
        {
        	Log.v("onResumeFragments", "");
        	showFragment(MAINMENU, false);
        	loadingHolderLinearLayout.setVisibility(View.GONE);
                
        		userSkippedLogin = false;
                
                // Persists false, so a later launch starts on home until the session is seen open
                // again.
                SharedPreferences.Editor UsersPref = getPreferences(MODE_PRIVATE).edit();
    			UsersPref.putBoolean("userSkippedLogin", userSkippedLogin);
    			UsersPref.commit();
    			
                Log.v("ON GUEST SELECTION", String.valueOf(userSkippedLogin));
        	
        } 
		else if(userSkippedLogin)
        {
        	((FindTheDifferenceApplication) getApplication()).setLoggedIn(true);
        	showFragment(MAINMENU, false);
        	loadingHolderLinearLayout.setVisibility(View.GONE);
        	Log.v("ON GUEST SELECTION", String.valueOf(userSkippedLogin));
        }
        else 
		{
			((FindTheDifferenceApplication) getApplication()).setLoggedIn(false);
			loadingHolderLinearLayout.setVisibility(View.GONE);
			showFragment(HOME, false);
		}
    }

    /**
     * Each popBackStack call queues one pop, so calling it once per entry empties the back stack.
     * OPENED shows the menu, and any closed state shows home. Other states, such as OPENING,
     * change nothing.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (isResumed) {
            fragmentManager = getSupportFragmentManager();
            int backStackSize = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackSize; i++) {
                fragmentManager.popBackStack();
            }
            
            if (session != null && state.equals(SessionState.OPENED)  )
            {
            	((FindTheDifferenceApplication) getApplication()).setLoggedIn(true);
                showFragment(MAINMENU, false);
            } 
            else if (state.isClosed()) 
            {
            	((FindTheDifferenceApplication) getApplication()).setLoggedIn(false);
                showFragment(HOME, false);
            }
            
        }  
    }
    

    /**
     * Loads twelve clips into the shared SoundPool and stores their ids at indices 0 to 11.
     * Indices 4 and 5 both load difference_found. Callers play a clip by index through soundIds.
     */
    void initSoundPool()
	{
    	soundIds[0] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.click, 1);
    	soundIds[1] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.highscore_bonus, 2);
    	soundIds[2] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.missed_hit, 3);
    	soundIds[3] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.level_locked, 4);
    	soundIds[4] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.difference_found, 5);
    	soundIds[5] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.difference_found, 6);
    	soundIds[6] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.finish_level_succesfull, 7);
    	soundIds[7] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.buy_time_hint, 8);
    	soundIds[8] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.timer_stop, 9);
    	soundIds[9] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.timer_tick, 10);
    	soundIds[10] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.finish_level_succesfull_endless, 11);
    	soundIds[11] = ((FindTheDifferenceApplication) getApplication()).soundPool.load(this, R.raw.star, 12);
	}
    
    
    /**
     * Shows the chosen fragment and hides the other. It calls the chosen fragment's onResume
     * directly, so the fragment refreshes even though it is only unhidden. Every call in this
     * class passes false, so none is added to the back stack.
     */
    private void showFragment(int fragmentIndex, boolean addToBackStack) 
    {
    	FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) 
        {
            if (i == fragmentIndex)
            {
            	fragments[i].onResume();
                transaction.show(fragments[i]);  
            } 
            else 
            {
                transaction.hide(fragments[i]);
            }
        }
        if (addToBackStack) 
        {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

	@Override
	public void onGuestButtonSelected() {
		
		// Stored at once, so the guest choice survives a restart.
		userSkippedLogin = true;

		SharedPreferences.Editor UsersPref = getPreferences(MODE_PRIVATE).edit();
		UsersPref.putBoolean("userSkippedLogin", userSkippedLogin);
		UsersPref.commit();
			
        Log.v("ON GUEST SELECTION", String.valueOf(userSkippedLogin));
        
        ((FindTheDifferenceApplication) getApplication()).setLoggedIn(false);
	
               
	    // Guests use the coin count stored under "guestCoins" in the "Inventory" preferences. A
	    // first-time guest gets NEW_USER_COINS.
	    SharedPreferences pref = getSharedPreferences("Inventory", MODE_PRIVATE);
	    
		((FindTheDifferenceApplication) getApplication()).setCoins(pref.getInt("guestCoins", FindTheDifferenceApplication.NEW_USER_COINS));
		
		Log.v("ON GUEST SELECTION", "Gost sada ima "+String.valueOf(((FindTheDifferenceApplication) getApplication()).getCoins())+" coina");
		
		showFragment(MAINMENU, false);
	}

	/**
	 * Sends the /me and friends requests at the same time, in no fixed order. Each callback
	 * ignores its result if the active session has since changed. A /me error hides the overlay
	 * and shows an alert; a friends error is only logged. If the session is not open, the overlay
	 * stays visible.
	 */
	private void fetchDataAndLogin(final Session session)
	{
		
		loadingHolderLinearLayout.setVisibility(View.VISIBLE);
		
		if(session != null && session.isOpened())
		{

	        // make request to the /me API
	        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

	          // callback after Graph API response with user object
	          @Override
	          public void onCompleted(GraphUser user, Response response) 
	          {

	        	  FacebookRequestError error = response.getError();
		            if (error != null)
		            {
		            	Log.e("fetchDataAndLogin", error.toString());
		            	loadingHolderLinearLayout.setVisibility(View.GONE);
		            	AlertInfo cdd = new AlertInfo(HomeActivity.this, getResources().getString(R.string.error_getting_fb_data), 1);
		    			cdd.show();
		            }
		            else if (session == Session.getActiveSession()) 
		            {
		                Log.v("COMPLETED REQUEST", "COMPLETED!");
			        	((FindTheDifferenceApplication) getApplication()).setCurrentFBUser(user);
			        	
				        Log.v("fetchDataAndLogin", " prosledjena sesija u saveUserToParse je:  "+String.valueOf(session.isOpened()));
						
						((FindTheDifferenceApplication) getApplication()).loadInventory();
				        
				        showFragment(MAINMENU, false);
				        loadingHolderLinearLayout.setVisibility(View.GONE);
		            }
	            
	          }
	          
	        });
			
			Request friendsRequest = Request.newMyFriendsRequest(session,
					new Request.GraphUserListCallback() {

						@Override
						public void onCompleted(List<GraphUser> users,
							Response response) {
							
						    FacebookRequestError error = response.getError();
				            if (error != null)
				            {
				            	  Log.e("fetchDataAndLogin friends", error.toString());
				            }
				            else if (session == Session.getActiveSession()) 
				            {
				            	((FindTheDifferenceApplication) getApplication()).setFriends(users);
							
				                Log.v("COMPLETED REQUEST FRIENDS", "COMPLETED!");
				            }
							
							
						}
					});
			
			friendsRequest.executeAsync();
		}
		else
			loadingHolderLinearLayout.setVisibility(View.VISIBLE);
       
	}
	
	/**
	 * Reads the dialog result keys "to[0]", "to[1]" and so on until a key is missing. Each
	 * non-empty id not already in the list is added and earns COINS_BY_INVITE_FRIENDS. For
	 * example, if to[0]=A was invited earlier and to[1]=B is new, only B is added and coins rise
	 * once.
	 */
	public ArrayList<String> getSelectedFriednsInvitation(Bundle values)
	{
		((FindTheDifferenceApplication) getApplication()).loadInventory();

    	ArrayList<String> friendsIds = ((FindTheDifferenceApplication) getApplication()).getInvitedFriendsIds();
    	
    	if (values != null)
    	{
			int i = 0;
			
			String to;
			
			do
	        {
				to = values.getString("to["+i+"]");
				if(!TextUtils.isEmpty(to) && !(friendsIds.contains(to)))
				{
					friendsIds.add(to);
					
					((FindTheDifferenceApplication) getApplication()).setCoins(((FindTheDifferenceApplication) getApplication()).getCoins()+FindTheDifferenceApplication.COINS_BY_INVITE_FRIENDS);
				
				}
				
				i++;
			} while(to != null);
    	}
		return friendsIds;
	}
	
/******************************************************************************************************************************************************************/
    public void setAnimations()
    {
    	
    	// Both clouds drift for 10 seconds, then reverse, forever. fillAfter keeps each at its
    	// final position between passes.
    	final Animation animation2 =AnimationUtils.loadAnimation(this, R.anim.animation_cloud2);
        animation2.setDuration(10000);
        animation2.setRepeatCount(Animation.INFINITE);
        animation2.setRepeatMode(Animation.REVERSE);
        animation2.setFillAfter(true);
        HomeActivity.cloud2.startAnimation(animation2);
        
        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.animatioin_cloud1);
        animation1.setDuration(10000);
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setRepeatMode(Animation.REVERSE);
        animation1.setFillAfter(true);
        HomeActivity.cloud1.startAnimation(animation1);
  }
   
     /**
      * Checks the connection in the background and shows an alert only when offline. Code 0
      * reports a connection error, 1 any other error, and other codes show nothing.
      */
     @Override
    public void onFBError(int code) 
    {
    	 
		// The ping runs in the background, and the result arrives on the UI thread in
		// onPostExecute. When the device is online, no alert appears at all.
		new InternetHelper.PingGoogleTask()
		{
			@Override
			protected void onPostExecute(Boolean isConnected)//=true ako postoji konekcija
			{
				try 
				{
					if(!isConnected)
					{
						cdd = null;
						
						if(code == 0)
						{
							cdd = new AlertInfo(HomeActivity.this, getResources().getString(R.string.error_connection), 1);
						}
						else if(code == 1)
							cdd = new AlertInfo(HomeActivity.this, getResources().getString(R.string.error_other), 1);
						
						if(cdd != null)
							cdd.show();
						
					}
					
				} 
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				} 
			}
		}.execute(this);

    }
    
	

	@Override
	public void onSettingsButtonClicked() {
		
		// Open settingsActivity
		isPaused = false;
		
    	// Plays the click at full volume on both channels, once (loop 0), at normal speed (rate
    	// 1f), and only when sound effects are on.
    	if(((FindTheDifferenceApplication) getApplication()).isSoundOn())
      	((FindTheDifferenceApplication) getApplication()).soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
		
		Intent i = new Intent(this, Settings.class);
    	startActivity(i);
		
	}

	@Override
	public void onHelpButtonClicked() {
		
		// Open helpActivity
		isPaused = false;
		
    	if(((FindTheDifferenceApplication) getApplication()).isSoundOn())
      	((FindTheDifferenceApplication) getApplication()).soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
    	

		Intent i = new Intent(this, HelpActivity.class);
    	startActivity(i);
		// Uses the hold animation for both entering and leaving.
		overridePendingTransition( R.anim.hold, R.anim.hold );	
		
	}

	@Override
	public void onEarnButtonClicked() {
		
			// Open EarnActivity
    		isPaused = false;
    		
        	if(((FindTheDifferenceApplication) getApplication()).isSoundOn())
          	((FindTheDifferenceApplication) getApplication()).soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
        	
    		Intent i = new Intent(this, EarnActivity.class);
        	startActivity(i);
    		overridePendingTransition( R.anim.hold, R.anim.hold );	
		
	}

	@Override
	public void onArcadeButtonClicked() {
		

		// Open ArcadeActivity

    	if(((FindTheDifferenceApplication) getApplication()).isSoundOn())
      	((FindTheDifferenceApplication) getApplication()).soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
    	isPaused = false;
        
        fragmentManager = getSupportFragmentManager();
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides the menu before the arcade map opens. Returning to this screen shows it again
        // through onResume and onResumeFragments.
        transaction.hide(fragments[MAINMENU]);
        
        transaction.commit();

		Intent i = new Intent(this, ArcadeMapActivity.class);
    	startActivity(i);
		overridePendingTransition( R.anim.hold, R.anim.hold );	

	}

	@Override
	public void onEndlessButtonClicked() {
		// Open SolsaZa
		
		isPaused = false;
		
    	if(((FindTheDifferenceApplication) getApplication()).isSoundOn())
      	((FindTheDifferenceApplication) getApplication()).soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
    	
		// Resets the static per-game coin counter before the endless mode starts.
		FindTheDifferenceApplication.coinsPerGame = 0;
		Intent i = new Intent(this, SolsaZaActivity.class);
    	startActivity(i);
		overridePendingTransition( R.anim.hold, R.anim.hold );
		
	}

	@Override
	public void onScoreBoardClicked() {
		
		// Open ScoreBoard
		new InternetHelper.PingGoogleTask()
		{
			@Override
			protected void onPostExecute(Boolean isConnected)//=true ako postoji konekcija
			{
				try 
				{
					if(isConnected)
					{	 
						isPaused = false;
						
						Intent i = new Intent(HomeActivity.this, ScoreboardActivity.class);
						startActivity(i);
						
					}
					else
					{
						AlertInfo cdd = new AlertInfo(HomeActivity.this, getResources().getString(R.string.error_connection), 1);
						cdd.show();
					}
				} 
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				} 
			}
		}.execute(this);
	} 
	

	/**
	 * Fetches the Graph request by id. A "ChallengeResponse" message opens
	 * ChallengeFinishedActivity with both scores stored in the application. Any other message with
	 * data opens ChallengeRequestActivity with the sender and score. After that, if the link is
	 * still present and the user is known, the consumed request is deleted.
	 */
	private void getRequestData(String inRequestId)
	{
		// Captured at call time, so the callback uses the same link data even if the intent
		// changes meanwhile.
		final Uri target = getIntent().getData();
		Request request = new Request(Session.getActiveSession(), inRequestId, null, HttpMethod.GET, new Request.Callback()
        {
            public void onCompleted(Response response)
            {
                // Process the returned response
            	GraphObject go  = response.getGraphObject();
            	 
            	if (go != null) 
            	{            		   
         	        try 
         	        {
         	        	 if(go.getProperty("message") != null && go.getProperty("message").toString().equals("ChallengeResponse"))
         	        	 {
         	        		 if(go.getProperty("data") != null) 
          	        		 {
         	        			 // The data property holds JSON as a string, so it is parsed a
         	        			 // second time here.
         	        			 JSONObject json_data = new JSONObject((String)go.getProperty("data"));
         	        			 String userResponseScore = json_data.getString("scoreuser");
         	        			 String challengerScore = json_data.getString("scorechallenger");
    	        				
    	        				JSONObject fromJSON = (JSONObject)go.getProperty("from");
    	        				String nameUserResponse = fromJSON.getString("name");
    	        				String idUserResponse = fromJSON.getString("id");
          	        		 
          	                 Intent i = new Intent(HomeActivity.this, ChallengeFinishedActivity.class);
          	                 
          	            	 // Passes -1 for coinsPerGame, so the finished screen can tell a
          	            	 // challenge response from a played game.
          	            	 i.putExtra("coinsPerGame", -1);
          	            	 
          	            	 ((FindTheDifferenceApplication) getApplication()).responseData 
          	            	 	= new ChallengeResponseData(Integer.parseInt(challengerScore), Integer.parseInt(userResponseScore), nameUserResponse, idUserResponse);
          	                       
          	                 startActivity(i);
          	                 
          	        	 	}  
         	        	 }
         	        	 else
         	        	 {
         	        		 if(go.getProperty("data") != null) 
          	        		 {
         	        		 JSONObject json_data = new JSONObject((String)go.getProperty("data"));
         	        		 String userscore = json_data.getString("score");
         	        		 
	         	        		 JSONObject fromJSON = (JSONObject)go.getProperty("from");
		        						
		        				String sender = fromJSON.getString("name");
		        				String senderId = fromJSON.getString("id");
		        				
		        				 Intent i = new Intent(HomeActivity.this, ChallengeRequestActivity.class);
					        	 Bundle b = new Bundle();
					        	 b.putString("id", senderId);
					        	 b.putString("sender", sender);
					        	 b.putInt("score", Integer.parseInt(userscore));
	         	        		 i.putExtras(b);
	         	                 startActivity(i);
    	        	
         	        	 }
         	        } 
         	        } 
                	catch (JSONException e) 
                	{
                		e.printStackTrace();
                	}
            	    
            	}
            	
        		// Runs whether or not the response could be parsed, so the request is removed once
        		// it has been read.
        		if(target != null)
        		{
        			
        		    String graphRequestIDsForSendingUser = target.getQueryParameter("request_ids");
        		    // Picks the last id from request_ids, the same way onResume does.
        		    String [] graphRequestIDsForSendingUsers = graphRequestIDsForSendingUser.split(",");
        		    String graphRequestIDForSendingUser = graphRequestIDsForSendingUsers[graphRequestIDsForSendingUsers.length - 1];
        		    
        		    
        			if(((FindTheDifferenceApplication) getApplication()).getCurrentFBUser() != null )
        			{
        		    
	        		    // The delete path joins the request id and the user id, for example "222"
	        		    // and user "9" give "222_9".
	        		    Request request = new Request(Session.getActiveSession(), graphRequestIDForSendingUser + "_"+((FindTheDifferenceApplication) getApplication()).getCurrentFBUser().getId(), 
	        		    		new Bundle(), HttpMethod.DELETE, new Request.Callback() {
	        		        public void onCompleted(Response response) {
	        		        	FacebookRequestError error = response.getError();
	        		            if (error != null) {
	        		                Log.v("deleting", "Deleting consumed Request failed: " + error.getErrorMessage());
	        		            } else {
	        		                Log.v("deleting", "Consumed Request deleted");
	        		            }
	        		        }
	        		    });
	        	    // A batch of one request, run asynchronously so the network call stays off the
	        	    // UI thread.
	        	    Request.executeBatchAsync(request);
	        			}
        		}
        		
            }
        });
		
		// Runs the GET asynchronously. Everything above happens later, in the callback.
		Request.executeBatchAsync(request);
	}

	private void AskUserToLogin() {

        // Opens the screen that asks for a Facebook login.
        Intent i = new Intent(this, UserToFbActivity.class);
        startActivity(i);
	
	}
	
	/**
	 * Does not call super, so Back never closes this screen directly. Instead it marks
	 * exitSelected on the application and shows the exit alert.
	 */
	@Override
	public void onBackPressed() {
		
		FindTheDifferenceApplication current = (FindTheDifferenceApplication) getApplication();
		current.exitSelected = true;
		AlertInfo cdd = new AlertInfo(this, getString(R.string.exitMessage), 4);
		cdd.show();
	}

	/**
	 * Toggles using app.muted. Muting turns sound off and, if music was on, turns it off and
	 * pauses the player. Unmuting always turns both sound and music on, whatever they were before,
	 * then resumes the player or creates a looping one.
	 */
	@Override
	public void onSoundButtonSelected() 
	{
		FindTheDifferenceApplication app = (FindTheDifferenceApplication) getApplication();
		
		if(!app.muted)
		{
			app .setSoundOn(false);
        	if(app.isMusicOn())
        	{
        		app.setMusicOn(false);
        		if(app.mediaPlayer != null)
        		{
	        		app.mediaPlayer.pause();
        		}
        	}
			
        	HomeActivity.soundMainImageView.setImageResource(R.drawable.sound_off);
        	
        	app.muted = true; 
		}
		else
		{
			app.setSoundOn(true);
        	app.setMusicOn(true);
        	
        	if(app.mediaPlayer != null)
        	{
        		if(!app.mediaPlayer.isPlaying())
        		{
        			app.mediaPlayer.start();
        		}
        	}
        	else
        	{
        		app.mediaPlayer =  MediaPlayer.create(HomeActivity.this, R.raw.game_music_bg);
        		app.mediaPlayer.setLooping(true);

	    		app.mediaPlayer.start();
        	}
        	
        	HomeActivity.soundMainImageView.setImageResource(R.drawable.sound_on);
        	
        	app.muted = false; 
		}
	}
	
	
	/**
	 * Creates the interstitial with the ad unit id from resources and starts loading it. Nothing
	 * is shown here.
	 */
	void initialiseInterestial()
    {

   	 interstitial = new InterstitialAd(this);

        // Insert the Ad Unit ID
        interstitial.setAdUnitId(getString(R.string.interstitialId));
        //Request for Interstitial Ad
        
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
          
        interstitial.loadAd(adRequest);

   }
	
    /**
     * Shows the ad only if it has finished loading. Otherwise the call does nothing.
     */
    public static void interstitialDisplay()
    {
    	if (interstitial != null && interstitial.isLoaded())
		interstitial.show();
    
    }

}
