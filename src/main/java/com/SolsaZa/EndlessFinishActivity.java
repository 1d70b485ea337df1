/*
 * Shows the end-of-run screen for endless mode: it reads the run's coins and a high-score flag
 * from the starting intent, fills the layout, and on a high score plays a sound, animates the
 * banner, adds the bonus coins and posts the score to Facebook. The brag and challenge labels
 * first check connectivity, then either open the login screen or, with an open Facebook session,
 * show a share dialog or a friend request dialog, paying share coins only after a confirmed post.
 * Facebook session and dialog results go through the UiLifecycleHelper, which gets the activity's
 * lifecycle calls and results, and the session callback asks again for missing permissions. Banner
 * and interstitial ads load only when Google Play services report success. Background music lives
 * on the shared application object, and isPaused decides whether leaving this screen pauses it.
 */
package com.SolsaZa;

import CustomComponents.AlertInfo;
import CustomComponents.AutoResizeTextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FindtheDifferenceGameDogs.R;
import com.Helper.InternetHelper;
import com.Helper.PickFriendsActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndlessFinishActivity extends Activity{
	ImageView finishedGameNextImageView;
	ImageView finishedGameReloadImageView;
	ImageView finishedGameMainMenuImageView;
	ImageView finishedGameStar1;
	ImageView finishedGameStar2;
	ImageView finishedGameStar3;
	
	AutoResizeTextView bragTextView;
	TextView challengeTextView;
	
	TextView earnedCoinsPerGameTextView;
	AutoResizeTextView gameFinishedTotalCoinsTextView;
	AutoResizeTextView gameFinishedLevelTextView;
	ImageView scoreHolderImageView;
	
	ImageView closeImageView,heighScoreImageView;
	
	FindTheDifferenceApplication application;
	
	/**
	 * Coins earned in the run, from the "coinsPerGame" intent extra; stays 0 when the extra is
	 * absent.
	 */
	int coinsPerGame = 0;
	/**
	 * Copy of coinsPerGame used in the share caption, the feed description and the challenge
	 * request data, so all three show the same number.
	 */
	int coinsToBragChallengeWith = 0;
	boolean challengeGame;
	/**
	 * Read from the "heighScore" extra before init runs, because init decides on it whether to
	 * post the score or clear the static run score.
	 */
	boolean highScore;
	LinearLayout starsLay;
	RelativeLayout starsRelLay;
	
	LinearLayout holderBonusLinLay;
	LinearLayout challangeLayout;
	
	AutoResizeTextView finishedGameTitleTextView;
	
	/**
	 * Dialog state set by showDialogWithoutNotificationBar and reset to null together when that
	 * dialog completes.
	 */
	private WebDialog dialog = null;
	private String dialogAction = null;
    private Bundle dialogParams = null;
    /**
     * Set to true by sendBrag when it has to ask for publish permissions before sharing.
     */
    private boolean pendingPublishReauthorization = false;
    private UiLifecycleHelper uiHelper;
    /**
     * The three permissions the session must hold; sessionHasNecessaryPerms and
     * getMissingPermissions check against this list, and sendBrag requests all of it when any is
     * missing.
     */
    private static final List<String> PERMISSIONS = new ArrayList<String>() {
        {
            add("user_friends");
            add("public_profile");
            add("publish_actions");
        }
    };
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * True unless the close button cleared it; onPause pauses the music only while it is true, and
	 * onResume restores it to true after one skipped resume.
	 */
	boolean isPaused = true;
	
	/**
	 * Request code that onActivityResult uses to tell the friend picker's result from Facebook
	 * results.
	 */
	private static final int PICK_FRIENDS_ACTIVITY = 1;
	/**
	 * Set when the friend picker is wanted but no session is open yet; the session callback then
	 * starts the picker once the session opens and clears the flag.
	 */
	boolean pickFriendsWhenSessionOpened;
	private String requestId;
	
	// GOOOGLE ADMOB
	private InterstitialAd interstitial;
	AdView adView;
	
    /**
     * Runs on every session state change passed in by uiHelper: an open session without all
     * permissions in PERMISSIONS gets a prompt, otherwise a pending friend pick is started.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
    	@Override
        public void call(final Session session, SessionState state, Exception exception) {
    		// The permission prompt comes first, so a pending friend pick waits until a later
    		// state change finds every permission granted.
    		if (state.isOpened() && !sessionHasNecessaryPerms(session)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EndlessFinishActivity.this);
                builder.setMessage(
                        EndlessFinishActivity.this.getString(R.string.additional_permission_needed));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                        // Only the permissions still missing are requested, all as publish
                        // permissions, and the result comes back through onActivityResult.
                        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
                                EndlessFinishActivity.this, getMissingPermissions(session)));
                    }
                });
                builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
					}
				});
                builder.show();
            } else if (pickFriendsWhenSessionOpened && state.isOpened()) {
                pickFriendsWhenSessionOpened = false;

                startPickFriendsActivity();
            }
        }
    };
    
    /**
     * Starts from a copy of PERMISSIONS and removes each one the session already holds; for
     * example with user_friends and public_profile granted the result is [publish_actions]. A null
     * session or a null permission list returns the full list.
     */
    private List<String> getMissingPermissions(Session session) {
        List<String> missingPerms = new ArrayList<String>(PERMISSIONS);
        if (session != null && session.getPermissions() != null) {
            for (String requestedPerm : PERMISSIONS) {
                if (session.getPermissions().contains(requestedPerm)) {
                    missingPerms.remove(requestedPerm);
                }
            }
        }
        return missingPerms;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // FB
		uiHelper = new UiLifecycleHelper(this, callback);
        // The helper must get this onCreate call and, in the methods below, each lifecycle call
        // and activity result, so that session changes reach the callback and pending share
        // dialogs report back.
        uiHelper.onCreate(savedInstanceState);
	    
		// The volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.finished_game_activity);
		
		application = (FindTheDifferenceApplication) getApplication();
		
		if (application.isSoundOn())
        {
			application.soundPool.play(application.soundIds[10], 1,1, 1, 0, 1f);
        } 
		
		Intent i = getIntent();
		// These extras must be read before init, which uses highScore.
		coinsPerGame = i.getIntExtra("coinsPerGame", 0);
		highScore = i.getBooleanExtra("heighScore", false);
		
		coinsToBragChallengeWith = coinsPerGame;
		
		// Text views and the high-score image are looked up inside init, so the high-score branch
		// below can only run after it.
		init();
		
	    Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_in_heighscore);
	    // The 600 ms duration replaces whatever duration the animation resource sets.
	    anim.setDuration(600);
	    
		if(highScore)
		{
			if (application.isSoundOn())
	        {
	          application.soundPool.play(application.soundIds[1], 1,1, 1, 0, 1f);
	        } 
			
			heighScoreImageView.setVisibility(View.VISIBLE);
			heighScoreImageView.startAnimation(anim);
			
			//Ukoliko je highscorede prikazi i bonus coine za bonus highscore
			earnedCoinsPerGameTextView.setVisibility(View.VISIBLE);
			// For example with a bonus of 50 the label reads " +50".
			earnedCoinsPerGameTextView.setText(" +" + String.valueOf(application.BONUS_COINS_ENDLESS));
			holderBonusLinLay.setPadding(0, 50, 0, 0); //spusti highscore i coinse u dno, zbog text viewa
			// The bonus is added after init has already written the total, so the total shown on
			// screen does not include it.
			application.setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + application.BONUS_COINS_ENDLESS);
			application.saveInventory();
		}else{
			heighScoreImageView.setVisibility(View.GONE);
			earnedCoinsPerGameTextView.setVisibility(View.INVISIBLE);
			// Both branches save the inventory so the state held by the application is written
			// once the screen opens.
			application.saveInventory();
		}
		
		 // Get the banner ad view using the id in the layout file.
	    adView = (AdView)this.findViewById(R.id.adView);
	  
		// Check for googlePlayServices in the phone
	    int response = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	  
		// Banner and interstitial are requested only when Play services report SUCCESS; any other
		// result only logs and leaves the banner as laid out.
		if (response == ConnectionResult.SUCCESS) 
		{
			initialiseInterestial();
			AdRequest adRequest = new AdRequest.Builder().build();
		    // Loading runs in the background; the listener set next hides the banner if loading
		    // fails, so the layout keeps its space but shows nothing.
		    adView.loadAd(adRequest);
		    
		    adView.setAdListener(new AdListener()
		    {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.v("AD GOOGLE", "failed to load ad");
					

					adView.setVisibility(View.INVISIBLE);
				}
		    });
		    
		    // Logged as soon as the request is sent, before any load result is known.
		    Log.v("AD GOOGLE", "ad loaded");
		    
		    // When the interstitial has not finished loading yet this does nothing; the onAdLoaded
		    // listener set in initialiseInterestial shows it once it arrives.
		    displayInterstitial();
		} 
		else 
		{
			Log.v("AD GOOGLE", "gps isnt available");
		}
	}
	
	  /**
	   * Shows the interstitial only when it exists and has loaded, so an early call does nothing.
	   */
	  public void displayInterstitial() {
	    // If Ads are loaded, show Interstitial else show nothing.
	    if (interstitial != null && interstitial.isLoaded()) {
	      interstitial.show();
	    }
	  }
	  
	  
	  /**
	   * The interstitial is shown as soon as it loads.
	   */
	  void initialiseInterestial()
	    {
	    	interstitial = new InterstitialAd(this);
			// The ad unit id comes from a string resource, so it is set per build without changing
			// this code.
			String ad_unit_id = getString(R.string.interstitialId);
			
			interstitial.setAdUnitId(ad_unit_id);
			
	    	// Create ad request.
	    	AdRequest adRequest1 = new AdRequest.Builder().build();
	    	// The listener is attached after the load call; the ad loads in the background, so
	    	// onAdLoaded still runs once it arrives.
	    	interstitial.loadAd(adRequest1);
	    	
	    	interstitial.setAdListener(new AdListener()
	    	{
				@Override
				public void onAdLoaded() {
				    interstitial.show();
				}  
			}); 
	    }
	
	  
	/**
	 * Looks up the views, hides the stars and navigation buttons that this endless-mode screen
	 * does not use, sets texts and fonts, wires the three click handlers and then posts or clears
	 * the run score. It must run after setContentView and after coinsPerGame and highScore are
	 * read.
	 */
	private void init()
	{
		
		starsRelLay = (RelativeLayout)findViewById(R.id.starsRelLay);
		holderBonusLinLay = (LinearLayout)findViewById(R.id.holderBonusLinLay);
		challangeLayout = (LinearLayout)findViewById(R.id.challegeLayout);
		finishedGameNextImageView = (ImageView)findViewById(R.id.finishedGameNextImageView);
		finishedGameReloadImageView = (ImageView)findViewById(R.id.finishedGameReloadImageView);
		finishedGameMainMenuImageView = (ImageView)findViewById(R.id.finishedGameMainMenuImageView);
		
		finishedGameStar1 = (ImageView)findViewById(R.id.finishedGameStar1);
		finishedGameStar2 = (ImageView)findViewById(R.id.finishedGameStar2);
		finishedGameStar3 = (ImageView)findViewById(R.id.finishedGameStar3);
		
		heighScoreImageView = (ImageView) findViewById(R.id.heighScoreImageView);
		closeImageView = (ImageView) findViewById(R.id.CloseImageView);
		scoreHolderImageView = (ImageView) findViewById(R.id.finish_game_lvl_bg);
		
		// The layout is shared with the level finish screen, so the parts for stars and next,
		// reload and menu buttons are hidden and the challenge layout is shown instead.
		finishedGameStar1.setVisibility(View.GONE);
		finishedGameStar2.setVisibility(View.GONE);
		finishedGameStar3.setVisibility(View.GONE);
		finishedGameNextImageView.setVisibility(View.GONE);
		finishedGameReloadImageView.setVisibility(View.GONE);
		finishedGameMainMenuImageView.setVisibility(View.GONE);
		challangeLayout.setVisibility(View.VISIBLE);
		starsRelLay.setVisibility(View.GONE);
		
		// Picks the high-score banner by the language code; "po" maps to the pt image, and any
		// other code, such as "de", falls back to the English image.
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
		
		((FindTheDifferenceApplication)getApplication()).setLocale(application.getLanguage());
		
		// Hidden here in every case; onCreate makes it visible again on a high score.
		heighScoreImageView.setVisibility(View.GONE); //na pocetku je ugasen, ako ima highscore namjesti ga na Visible
		
		gameFinishedTotalCoinsTextView = (AutoResizeTextView)findViewById(R.id.gameFinishedTotalCoinsTextView);
		gameFinishedTotalCoinsTextView.setTypeface(application.getFontStyle());
		// Shows the total coins held by the application at this point.
		gameFinishedTotalCoinsTextView.setText(String.valueOf(application.getCoins()));
		
		gameFinishedLevelTextView = (AutoResizeTextView)findViewById(R.id.gameFinishedLevelTextView);
		gameFinishedLevelTextView.setTypeface(application.getFontStyle());
		// Shows the static run score from the application class, not the coinsPerGame field of
		// this activity.
		gameFinishedLevelTextView.setText(String.valueOf(FindTheDifferenceApplication.coinsPerGame));
		
		scoreHolderImageView.setImageResource(R.drawable.finish_game_coins_bg);
		
		bragTextView = (AutoResizeTextView) findViewById(R.id.bragTextView);
		bragTextView.setTypeface(application.getFontStyle());
		bragTextView.setText(getString(R.string.shareFB));
		
		finishedGameTitleTextView = (AutoResizeTextView) findViewById(R.id.finishedGameTitleTextView);
		finishedGameTitleTextView.setTypeface(application.getFontStyle());
		finishedGameTitleTextView.setText(" " + getString(R.string.finishedEndless) + " ");
		
		earnedCoinsPerGameTextView = (TextView)findViewById(R.id.finishedGameEarnedCoins);
		earnedCoinsPerGameTextView.setTypeface(application.getFontStyle());
		earnedCoinsPerGameTextView.setVisibility(View.GONE);
		
		challengeTextView = (TextView)findViewById(R.id.challengeTextView);
		challengeTextView.setTypeface(application.getFontStyle());
		challengeTextView.setText(getString(R.string.challengeFB));
		
		// Each click handler plays the tap sound only while sound is on, then starts its action.
		if(bragTextView != null)
		bragTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (application.isSoundOn())
				{
					application.soundPool.play(application.soundIds[0], 1,1, 1, 0, 1f);
				}
	        	
				ShareToFB();
			}
		});
		
		if(challengeTextView != null)
		challengeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (application.isSoundOn())
				{
					application.soundPool.play(application.soundIds[0], 1,1, 1, 0, 1f);
				}
	        	
				ChallengeFB();
			}
		});
		
		if(closeImageView != null)
			closeImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing isPaused makes onPause skip pausing the music while this screen
					// closes.
					isPaused = false;
					if (application.isSoundOn()) {
						application.soundPool.play(application.soundIds[0], 1, 1,
								1, 0, 1f);
					}
					finish();
				}
			});
	
		// Saved here as well as in onCreate, so the inventory is written before the score is
		// posted or cleared.
		application.saveInventory();
		
		// With a high score, the static run score is kept for the post. Otherwise it is cleared at
		// once. A new run clears it when it starts.
		if(highScore)
		{
			postScoreToScoreboard();
		}
		else
		{
			FindTheDifferenceApplication.coinsPerGame = 0;
		}
	}
	
	/**
	 * True only when the session holds every permission in PERMISSIONS; a null session or a null
	 * permission list gives false, and so does any single missing permission.
	 */
	private boolean sessionHasNecessaryPerms(Session session) {
        if (session != null && session.getPermissions() != null) {
            for (String requestedPerm : PERMISSIONS) {
                if (!session.getPermissions().contains(requestedPerm)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
	
	public void ShareToFB()
	{
		 
		// Checks connectivity in the background; the result arrives in onPostExecute, where the
		// share goes ahead only with a connection and an open session, otherwise the login screen
		// or a connection error alert is shown.
		new InternetHelper.PingGoogleTask() {
			@Override
			protected void onPostExecute(Boolean connected) {
				 if(connected)
				 {
					 // Without an open session the user is sent to the login screen and the share
					 // is not sent in this call.
					 if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
		        	 {
						 sendBrag();
		        	 }
		        	 else
		        	 {
		        		 AskUserToLogin();
		        	 }
				 }
				 else
				 {
					 AlertInfo mAlert = new AlertInfo(EndlessFinishActivity.this,
								getResources().getString(R.string.error_connection), 1);
								mAlert.show();
				 }
			}
		}.execute(this);
	}
	
	public void ChallengeFB()
	{
		 
		// Same connectivity and session check as ShareToFB, but leads to the friend request flow.
		new InternetHelper.PingGoogleTask() {
			@Override
			protected void onPostExecute(Boolean connected) {
				 if(connected)
				 {
					 if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
		        	 {
						 sendChallenge();
		        	 }
		        	 else
		        	 {
		        		 AskUserToLogin();
		        	 }
				 }
				 else
				 {
					 AlertInfo mAlert = new AlertInfo(EndlessFinishActivity.this,
								getResources().getString(R.string.error_connection), 1);
								mAlert.show();
				 }
			}
		}.execute(this);
	}
	
	private void startPickFriendsActivity()
	{
		// With an open session the picker starts at once and its result returns under
		// PICK_FRIENDS_ACTIVITY; otherwise the session callback starts it once the session opens.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
		{
				Intent intent = new Intent(this, PickFriendsActivity.class);
		        intent.setData(PickFriendsActivity.FRIEND_PICKER);
		        intent.setClass(this, PickFriendsActivity.class);
		        startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
		} else 
		{// Remember to pick friends once the Session is opened.
			pickFriendsWhenSessionOpened = true;
		}
	}
	
    
    /**
     * Requests the user's friends with their devices. The request dialog opens only when a friend
     * has an Android device. A missing user_friends permission is only logged.
     */
    private void sendChallenge()
    {
    	Session session = Session.getActiveSession();
    	// A missing user_friends permission is only logged and the request is still sent.
    	if (!session.getPermissions().contains("user_friends"))
        {
        	Log.v("CHALLENGE","user nema user_friends privilegiju");
        }
    	
    	// Asks for me/friends with the name and devices fields set below; the callback runs when
    	// the batch completes.
    	Request friendsRequest = Request.newGraphPathRequest(session, "me/friends", new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.e("Error filltering friends",error.toString());
                    AlertInfo mAlert = new AlertInfo(EndlessFinishActivity.this,
    						"Error filltering friends", 1);
    						mAlert.show();
                } else if (session == Session.getActiveSession()) {
                    if (response != null) {
                                // Get the list of friends
                                JSONArray friendsArray = (JSONArray) response.getGraphObject().getProperty("data");

                                // Only continue if there are friends
                                if (friendsArray.length() > 0) {

                                    // Collect the ids of friends with an Android device
                                    ArrayList<String> friendIds = new ArrayList<String>();

                                    // A friend with no devices array, or a null entry, is skipped;
                                    // a friend with two Android devices is added twice.
                                    for (int i = 0; i < friendsArray.length(); i++) {
                                        
                                    	JSONObject eachFriend = friendsArray.optJSONObject(i);
                                        
                                    	if(eachFriend == null)
                                    		continue;
                                    	
                                    	JSONArray devicesArray = eachFriend.optJSONArray("devices");
                                    	
                                    	if(devicesArray == null)
                                    		continue;
                                    	
                                    	for (int j = 0; j < devicesArray.length(); j++)
                                    	{
                                    		JSONObject eachDevice = devicesArray.optJSONObject(j);
                                    		
                                    		if(eachDevice == null)
                                        		continue;
                                    		
                                    		String deviceName = eachDevice.optString("os");
                                    		
                                    		if(deviceName == null)
                                        		continue;
                                    		
                                    			// Matches the os value exactly, so "android" in
                                    			// lower case would not count.
                                    			if(deviceName.equals("Android"))
                                    				friendIds.add(eachFriend.optString("id"));
                                    	}
                                        
                                    }
                                    // The request is suggested to the friends with an Android device.
                                    Bundle extras = new Bundle();
                                    // For example friend ids 11 and 22 become "11,22".
                                    extras.putString("suggestions", TextUtils.join(",", friendIds));
                                    
                                    // An empty friend list returns before this point, and without a
                                    // friend with an Android device no dialog appears either.
                                    if (!friendIds.isEmpty())
                                    	sendRequestDialog(extras);
                                }
                                
                            }
                        }
                    }
               
        });
    	
    	// Request the name and devices of each friend
        Bundle parameters = new Bundle();
        // Without the devices field the loop above would find no devices and no dialog would open.
        parameters.putString("fields", "name,devices");
        friendsRequest.setParameters(parameters);

        // Execute the request asynchronously.
        Request.executeBatchAsync(friendsRequest);
    }
    
	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
    private void sendBrag()
    {
        Session session = Session.getActiveSession();

        if (session != null)
	    {
	    	// Check for publish permissions    
		   List<String> permissions = session.getPermissions();
		   // If any permission in PERMISSIONS is missing, all of them are requested and the method
		   // returns without sharing; the share happens only on a later call with the permissions
		   // granted. A null session skips this check and goes on to share.
		   if (!isSubsetOf(PERMISSIONS, permissions)) 
		   {
			   pendingPublishReauthorization = true;
			   Session.NewPermissionsRequest newPermissionsRequest = new Session
			        .NewPermissionsRequest(this, PERMISSIONS);
			   session.requestNewPublishPermissions(newPermissionsRequest);
			   return;
		   }
		 }
		
        String link = getString(R.string.linkAppNativeShare);
        String name = getString(R.string.name_share_results_fb); 
        // For example with 120 coins the caption is the first caption string, " 120 ", then the
        // second caption string.
        String caption = getString(R.string.captionShareGameResults) + " " + String.valueOf(coinsToBragChallengeWith) + " " + getString(R.string.captionShareGameResults1);
        String picture = getString(R.string.link_icon);
        
        {
        	// The native share dialog is used when the installed Facebook app supports it;
        	// otherwise the web feed dialog is shown.
        	if (FacebookDialog.canPresentShareDialog(this,
        			FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
            {
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                    .setLink(link)
                    .setName(name)
                    .setDescription(caption)
                    .setPicture(picture)
                    .build();
                // The pending call is tracked so onActivityResult can match the dialog's result
                // and pay the share coins.
                uiHelper.trackPendingDialogCall(shareDialog.present());
                 // Metoda za podijelit na facebook kroz share dialog
                
            } else 
            {
            	// Metoda za podijelit na facebook sa support ali kroz stari stil
                publishFeedDialog();
            }
        }
    }
    
    /**
     * Opens the login screen; the pending share or challenge is not retried after login by this
     * code.
     */
    private void AskUserToLogin()
	{
		Intent i = new Intent(this,UserToFbActivity.class);
		startActivity(i);
	}
    
    /**
     * Web fallback for sharing; builds the feed parameters and pays COINS_PER_SHARE only when the
     * dialog returns a post id.
     */
    private void publishFeedDialog() {
        Bundle params = new Bundle();
        params.putString("name", getString(R.string.name_share_results_fb));
        // The coin count is joined to the two caption strings without the spaces that sendBrag
        // puts around it.
        params.putString("description", getString(R.string.captionShareGameResults) + String.valueOf(coinsToBragChallengeWith)  + getString(R.string.captionShareGameResults1));
        params.putString("link", getString(R.string.linkAppNativeShare));
        params.putString("picture", getString(R.string.link_icon));

        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(EndlessFinishActivity.this,
                getString(R.string.applicationId),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values,
                    FacebookException error) {
                    // A null post id with no error means the dialog closed without posting, so no
                    // coins are paid.
                    if (error == null) {
                        // When the story is posted, award the share coins.
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                        	((FindTheDifferenceApplication)getApplication()).setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + FindTheDifferenceApplication.COINS_PER_SHARE);
                			((FindTheDifferenceApplication) getApplication()).saveInventory();
                        	
                        } 
                    } else if (error instanceof FacebookOperationCanceledException) {
                        // User clicked the "x" button
                    } 
                }
            })
            .build();
        feedDialog.show();
    }
    
    /**
     * Builds a full-screen request dialog and keeps it, its action and its parameters in fields
     * until it completes.
     */
    private void showDialogWithoutNotificationBar(Bundle params) {
        dialog = new WebDialog.RequestsDialogBuilder(EndlessFinishActivity.this,
            Session.getActiveSession(),params)
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values,
                    FacebookException error) {
                    // A cancel is not logged; any other error is logged, and the fields are
                    // cleared in both cases.
                    if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                        Log.v("showDialogWithoutNotificationBar","network_error");
                    }
                    dialog = null;
                    dialogAction = null;
                    dialogParams = null;
                }

            })
            .build();
        // Don't show the notification bar
        Window dialog_window = dialog.getWindow();
        // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogParams = params;

        dialog.show();
    }
    
    @Override
	public void onResume() 
	{
		super.onResume();

		uiHelper.onResume();
		
		
		// On a normal resume the shared player is resumed, or created and started when it is null
		// and music is on; after a resume that follows a close, isPaused is reset and music is
		// left as it is.
		if(isPaused)
		{
				
	 		if(((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)
	 		{
				if(((FindTheDifferenceApplication) getApplication()).isMusicOn() && !((FindTheDifferenceApplication) getApplication()).mediaPlayer.isPlaying()) 
				{				
					((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
			    	
				}else
				{
					
				}
	 		}
			else
			{
				// The player is created only when music is on, so with music off the shared player
				// stays null.
				if(((FindTheDifferenceApplication) getApplication()).isMusicOn())
				{
					
		 	    	((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer.create(this, R.raw.game_music_bg);
			        ((FindTheDifferenceApplication) getApplication()).mediaPlayer.setLooping(true);
			        ((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();

				}
			}
		}
		else
		{
			// Restores the default so the next onPause pauses the music again.
			isPaused = true;
		}
    }
  
  
  @Override
  public void onPause() {
	  
	  super.onPause();

	  uiHelper.onPause();

      // Pauses the shared player unless the close button cleared isPaused, in which case music
      // keeps playing into the next screen.
      if(isPaused && ((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)
      {
    	  ((FindTheDifferenceApplication) getApplication()).mediaPlayer.pause();
    	  Log.v("onPause MapActivity", "pauziram muziku");
      }

  }
  
  @Override
	public void onDestroy() 
	{
		super.onDestroy();
		uiHelper.onDestroy();
		// Releases the banner ad view with the activity.
		adView.destroy();
	}
  
  @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      uiHelper.onSaveInstanceState(outState);
   }
	
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Lets the helper finish pending Facebook dialogs first; the share coins are paid in its
      // onComplete, before the request code is checked below.
      uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.e("Activity", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.i("Activity", "Success!");
            // The share coins are paid only when the user posted, not on a cancel.
            if ("post".equals(FacebookDialog.getNativeDialogCompletionGesture(data))) {
                ((FindTheDifferenceApplication)getApplication()).setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + FindTheDifferenceApplication.COINS_PER_SHARE);
                ((FindTheDifferenceApplication) getApplication()).saveInventory();
            }
        }
      });
      
      // The friend picker's result is only logged; every other request code is passed to the
      // active session, which finishes login and permission requests.
      switch (requestCode) {
           case PICK_FRIENDS_ACTIVITY:
              displaySelectedFriends(resultCode);
              break;

          default:
              Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
              break;
      }
    }

	/**
	 * Reads the selected users from the application, not from the result intent, and only logs
	 * their names.
	 */
	private void displaySelectedFriends(int resultCode)
	{
	   String results = "";
	
	   Collection<GraphUser> selection = application.getSelectedUsers();
	   if (selection != null && selection.size() > 0) 
	   {
	      ArrayList<String> names = new ArrayList<String>();
	      for (GraphUser user : selection) 
	      {
	          names.add(user.getName());
	      }
	      // For example users Ana and Ben give "Ana, Ben"; with no selection an empty string is
	      // logged.
	      results = TextUtils.join(", ", names);
	   }
	
	   Log.v("Display SelectedFriends",results);
	}
    
    /**
     * Posts the static run score to me/scores. With no current Facebook user, it returns before
     * sending. A successful post clears the score; otherwise the next run clears it when it starts.
     */
    private void postScoreToScoreboard() {
    	// The score comes from the static run score of the application class, not from the
    	// coinsPerGame field.
    	Bundle param = new Bundle();
        param.putInt("score",FindTheDifferenceApplication.coinsPerGame);
        
        // With no current Facebook user nothing is sent and the static score stays as it is.
        if(application.getCurrentFBUser() == null)
        	return;
        
        Request postScoreRequest = new Request(Session.getActiveSession(),
                "me/scores",      
                param,         
                HttpMethod.POST, 
                new Request.Callback() {
        	@Override
                public void onCompleted(Response response) {
                   FacebookRequestError error = response.getError();

                   if(error != null)
                   {
                	   Log.d("Response result", "error posting");
                	   Log.v("ScoreboardActivity result", response.toString());
                   }
                   else
                   {
                	   Log.d("ScoreboardActivity", "successfully posted");
                	   
                	   // Cleared only after a successful post; on an error the value stays set.
                	   FindTheDifferenceApplication.coinsPerGame = 0;
                   }
                	
                }
            });

        Request.executeBatchAsync(postScoreRequest);

    }
    
    
    private void sendRequestDialog(Bundle params) {
        params.putString("message", "Learn how to make your Android apps social");
        
        // Attaches the score as JSON to the request; for example 85 coins give {"score":"85"}.
        String requestDataToday = "{\"score\":\"" + String.valueOf(coinsToBragChallengeWith) + "\"}";
        
        params.putString("data", requestDataToday);

        WebDialog requestsDialog = (
            new WebDialog.RequestsDialogBuilder(EndlessFinishActivity.this,
                Session.getActiveSession(),
                params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                        FacebookException error) {
                        // A cancel shows the cancelled toast; any other error shows nothing.
                        if (error != null) 
                        {
                            if (error instanceof FacebookOperationCanceledException) 
                            {
                                Toast.makeText(getApplicationContext(), 
                                		getString(R.string.challenge_cancelled), 
                                    Toast.LENGTH_SHORT).show();
                            } 
                        } else 
                        {
                            final String requestId = values.getString("request");
                            // A request id means the request was sent; a completion without one is
                            // treated as a cancel.
                            if (requestId != null) {
                                Toast.makeText(getApplicationContext(), 
                                		getString(R.string.challenge_sent),  
                                        Toast.LENGTH_SHORT).show();
                            } else 
                            {
                                Toast.makeText(getApplicationContext(), 
                                		getString(R.string.challenge_cancelled), 
                                    Toast.LENGTH_SHORT).show();
                            }
                        }   
                    }

                })
                .build();
        // Makes the request dialog full screen, as in showDialogWithoutNotificationBar.
        Window dialog_window = requestsDialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestsDialog.show();
    }

}
