/*
 * Shows the result of a Facebook challenge by comparing the player's coins with the challenger's,
 * labelling winner, loser or draw, and paying a bonus on a win. onCreate takes the scores from the
 * application's challenger data, or from application.responseData when the "coinsPerGame" extra is
 * -1. In the first case it also opens a request dialog that sends both scores to the challenger.
 * init then binds the views and builds captionForShareFb, which shareFB and publishFeedDialog
 * post. isPaused is shared with onResume and onPause so music keeps playing while moving to
 * another screen of the app, and uiHelper must receive each lifecycle and activity-result callback
 * so Facebook dialogs and permission requests complete.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.AlertInfo;
import CustomComponents.AutoResizeTextView;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ChallengeFinishedActivity extends Activity {

	/**
	 * Opponent's coins, compared with usersScore in init to choose the outcome.
	 */
	int challengerScore;
	/**
	 * Player's coins from the "coinsPerGame" extra, or the stored response score when that extra
	 * is -1.
	 */
	int usersScore;
	String challengerName;
	String userName;
	AutoResizeTextView userNameTextView;
	AutoResizeTextView challengerNameTextView;
	AutoResizeTextView challengerStatusTextVIew;
	AutoResizeTextView userStatusTextVIew;
	AutoResizeTextView coinsChallengerTextView;
	AutoResizeTextView coinsUserTextView;
	ProfilePictureView challengerProfileImage;
	ProfilePictureView userProfileImage;
	AutoResizeTextView finishedChallengeTitleTextView;
	AutoResizeTextView bragTextView;
	LinearLayout shareBrag;
	private UiLifecycleHelper uiHelper;
	private FindTheDifferenceApplication application;
	String challengerId;
	String userId;
	ImageView close;
	/**
	 * Set by init only when one side wins; on a draw it stays null and is passed to Facebook as
	 * the description.
	 */
	String captionForShareFb;	
	AdView adView;
	
	/**
	 * True means the next pause or resume is the app going to or from the background. It is set
	 * false just before leaving for another screen, so onPause keeps the shared music playing;
	 * onResume then sets it back to true without restarting the music.
	 */
	boolean isPaused=true;
	
	
    /**
     * shareFB posts only when the session already holds every permission listed here.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
    /**
     * Required by UiLifecycleHelper; session state changes are not acted on in this class.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    };
    
    static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Set by shareFB when it has to request publish permission; the share is not sent during that
     * call.
     */
    boolean pendingPublishReauthorization = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.challenge_finish_activity);
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	application=(FindTheDifferenceApplication)getApplication();
    	// The helper must exist before any lifecycle callback forwards to it, so it is created
    	// before the rest of setup.
    	uiHelper=new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        
    	Bundle extras=getIntent().getExtras();
    	challengerScore=application.getChallenger().getScore();
    	challengerName=application.getChallenger().getName();
    	challengerId=application.getChallenger().getId();
    	
    	usersScore=extras.getInt("coinsPerGame", 0);
    	
    	
    	// -1 means this screen shows a response to a challenge sent earlier
    	if(usersScore==-1){
    		// The roles swap for a response: the stored first-challenger score becomes the
    		// player's, and the responding player becomes the shown opponent.
    		usersScore=application.responseData.getScoreFirstChallenger();
        	challengerName=application.responseData.getResponsePlayerName();
        	challengerId=application.responseData.getResponsePlayerId();
        	challengerScore=application.responseData.getScoreResponsePlayer();
        	
    	}
    	else{
    		// Runs after the challenger fields and usersScore are set, because the request carries
    		// challengerId and both scores.
    		sendRequestDialog();    		
    	}
    	
    	// Without an open session, userName and userId stay null; init then skips the player's
    	// picture.
    	if (Session.getActiveSession() != null) {
        	if (Session.getActiveSession().isOpened()) {
        		// User logged in to Facebook
        		GraphUser user=((FindTheDifferenceApplication) getApplication()).getCurrentFBUser();
        		if(user!=null){
            		userName= user.getFirstName();
            		userId=user.getId();
        		}
        		else{
        			userName="";
        		}
    		}
        }
    	
        // Needs the names, ids and scores chosen above, since it writes them into the views and
        // decides the outcome.
        init();
        
        // The shared per-game count is cleared after being read, so the next game starts from 0.
        FindTheDifferenceApplication.coinsPerGame=0;
        
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.adView);
        
        // Both ad types are requested only when Google Play services reports SUCCESS; otherwise
        // the banner gets no request.
        int gpsAvailable=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        if(gpsAvailable==ConnectionResult.SUCCESS){
        
            initialiseInterestial();
			adView.loadAd(new AdRequest.Builder()
										.build());
			adView.setAdListener(new AdListener(){
				
				@Override
				public void onAdFailedToLoad(int errorCode){
					Log.v("AD GOOGLE", "failed to load ad");
					adView.setVisibility(View.INVISIBLE);
				}
			});
			// Logged once the request is sent, before any load result arrives.
			Log.v("AD GOOGLE", "ad loaded");
			// Shows the interstitial only if it is already loaded; otherwise the onAdLoaded
			// listener set in initialiseInterestial shows it later.
			displayInterstitial();		
			
        }
        else{
        	Log.v("AD GOOGLE","gps isnt available");
        }
		
    }
    
    private void init(){        
        userNameTextView=(AutoResizeTextView)findViewById(R.id.userName);
        challengerNameTextView=(AutoResizeTextView)findViewById(R.id.challengerName);        
        challengerStatusTextVIew=(AutoResizeTextView)findViewById(R.id.challengerStatusTextVIew);
        userStatusTextVIew=(AutoResizeTextView)findViewById(R.id.userStatusTextVIew);
        coinsChallengerTextView = (AutoResizeTextView)findViewById(R.id.coinsChallengerTextView);
        coinsUserTextView = (AutoResizeTextView)findViewById(R.id.coinsUserTextView);
        challengerProfileImage=(ProfilePictureView)findViewById(R.id.challengerProfileImage);
        userProfileImage=(ProfilePictureView)findViewById(R.id.userProfileImage);
        finishedChallengeTitleTextView = (AutoResizeTextView)findViewById(R.id.finishedChallengeTitleTextView);
        bragTextView=(AutoResizeTextView)findViewById(R.id.bragTextView);
        shareBrag=(LinearLayout)findViewById(R.id.shareBrag);
        close=(ImageView)findViewById(R.id.CloseImageView);
        
        ((FindTheDifferenceApplication) getApplication()).setLocale(application.getLanguage());
        userNameTextView.setTypeface(application.getFontStyle());
        challengerNameTextView.setTypeface(application.getFontStyle());
        challengerStatusTextVIew.setTypeface(application.getFontStyle());
        userStatusTextVIew.setTypeface(application.getFontStyle());
        coinsChallengerTextView.setTypeface(application.getFontStyle());
        coinsUserTextView.setTypeface(application.getFontStyle());
        finishedChallengeTitleTextView.setTypeface(application.getFontStyle());
        bragTextView.setTypeface(application.getFontStyle());        
        
        // The spaces around each text pad it inside the auto-resizing view.
        userNameTextView.setText(" "+userName+" ");
        challengerNameTextView.setText(" "+challengerName+" ");
        coinsUserTextView.setText(" "+ String.valueOf(usersScore)+" ");
        coinsChallengerTextView.setText(" "+String.valueOf(challengerScore)+" ");
        finishedChallengeTitleTextView.setText(" "+getString(R.string.challengeTitleFinished)+" ");
        
        // Example: challenger 5 and player 8 take the middle branch, so the player is marked
        // winner and gets BONUS_CHALLENGE coins. Equal scores take the draw branch, which adds no
        // coins and no caption.
        if(challengerScore>usersScore){
        	userStatusTextVIew.setText(" "+getString(R.string.loser)+" ");
        	challengerStatusTextVIew.setText(" "+getString(R.string.winner)+" ");
        	captionForShareFb=getString(R.string.caption_share_fb_lose)+ " "+challengerName;
        	        	
        }else if(challengerScore<usersScore){
            userStatusTextVIew.setText(" "+getString(R.string.winner)+" ");
        	challengerStatusTextVIew.setText(" "+getString(R.string.loser)+" ");
        	application.setCoins(application.getCoins()+application.BONUS_CHALLENGE);
        	// Saved right away so the bonus is kept even if the app closes on this screen.
        	application.saveInventory();
        	if(application.isSoundOn()){application.soundPool.play(application.soundIds[1], 1, 1, 1, 0, 1f);}
        	
    		AlertInfo alertinfo = new AlertInfo(this, getString(R.string.bonus_text) + " "+String.valueOf(application.BONUS_CHALLENGE)+" "+getString(R.string.coins), 2);
        	alertinfo.show();
        	captionForShareFb=getString(R.string.caption_share_fb_win1)+ " "+challengerName +" "+ getString(R.string.caption_share_fb_win2);
        	
        }
        else{
        	// The draw label has no padding spaces, unlike the other status texts.
        	userStatusTextVIew.setText(getString(R.string.draw));
        	challengerStatusTextVIew.setText(getString(R.string.draw));
        	
        }
        
        challengerProfileImage.setProfileId(challengerId);
        
        if(userId!=null){
        	userProfileImage.setProfileId(userId);
    	}
        
        // Sharing needs a known Facebook user; without one the login screen is opened instead.
        shareBrag.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(application.isSoundOn()){application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);}
				if(((FindTheDifferenceApplication) getApplication()).getCurrentFBUser()!=null){
					shareFB();

		        }
				else{
					AskUserToLogin();
				}
			}		
        });
        
        close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Set before finish so the onPause that follows leaves the music playing.
				isPaused=false;
				if(application.isSoundOn()){application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);}
				finish();
			}
        });
    }
    
	/**
	 * Checks the publish permission, builds the link and texts, and then uses the native Share
	 * Dialog when it can be presented or the web feed dialog when it cannot.
	 */
	private void shareFB() {
		GraphUser currentFBUser=((FindTheDifferenceApplication) getApplication()).getCurrentFBUser();

        Session session = Session.getActiveSession();
        if (session != null) {
            // Check for publish permissions
            List<String> permissions = session.getPermissions();
            // If any permission in PERMISSIONS is missing, the method asks for it and returns.
            // Nothing in this class retries the share after the permission is granted.
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                return;
            }}

		String link = "https://apps.facebook.com/";
		if(currentFBUser!=null){
			// With a current user, the app id from resources is added to the apps link; otherwise
			// the bare base link is used.
			link =link+getString(R.string.applicationId);
		}
		
        String name = getString(R.string.name_share_results_challenge_fb);
        String description = captionForShareFb;
        String picture = getString(R.string.link_icon);
		
		if (FacebookDialog.canPresentShareDialog(this,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                // Publish the post using the Share Dialog
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                        .setLink(link)
                        .setName(name)
                        .setDescription(description)
                        .setPicture(picture)
                        .build();
                // Tracking the pending call lets its result come back through onActivityResult and
                // uiHelper.
                uiHelper.trackPendingDialogCall(shareDialog.present());

            } else {
                // Fallback: publish the post using the Feed Dialog
                publishFeedDialog();
            }
	}
	
	/**
	 * Web feed fallback. Its name is a fixed text and its description is captionForShareFb, as
	 * in the share dialog; the result is not acted on.
	 */
	private void publishFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("name", "FIND THE DIFFERENCES");
	    params.putString("description", captionForShareFb);
	    params.putString("link", "https://www.facebook.com/dialog/share?app_id="+ getString(R.string.applicationId));
	    params.putString("picture", getString(R.string.link_icon));

	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(this,
	        		getString(R.string.applicationId),
	            params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values,
	                FacebookException error) {
	                if (error == null) {
	                    values.getString("post_id");
	                } else if (error instanceof FacebookOperationCanceledException) {
	                }
	            }

	        })
	        .build();
	    
	    // The full-screen flag is set on the dialog's window before show so the dialog opens
	    // without the status bar.
	    Window dialog_window = feedDialog.getWindow();
	    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    feedDialog.show();
	}
	
	
    /**
     * Returns true only if every item of subset is in superset; an empty subset gives true.
     * Example: ["publish_actions"] against ["public_profile"] gives false.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Sends a Facebook app request to the challenger with both scores in its data field. Example:
	 * usersScore 8 and challengerScore 5 give {"scoreuser":"8","scorechallenger":"5"}. The
	 * completion listener reads the result but does not act on it.
	 */
	private void sendRequestDialog() {
	    Bundle params = new Bundle();
	    params.putString("message", "ChallengeResponse");
	    params.putString("to", String.valueOf(challengerId));
	    String data="{\"scoreuser\":\""+String.valueOf(usersScore)+"\",\"scorechallenger\":\""+String.valueOf(challengerScore)+"\"}";
	    params.putString("data", data);			//used to send data to your app
	    // Asks the request dialog to skip the confirmation step for friends the user has already
	    // sent requests to.
	    params.putString("frictionless", "1");

	    
	    // Built on the active session, so it depends on a session being open when onCreate reaches
	    // this point.
	    WebDialog requestsDialog = (
	        new WebDialog.RequestsDialogBuilder(this,
	            Session.getActiveSession(),
	            params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                        }	                       
	                    } else {
	                        values.getString("request");
	                    }
	                }

	            })
	            .build();
	    requestsDialog.show();
	}
	
	/**
	 * Clears isPaused before leaving so the music continues while the login screen is shown.
	 */
	private void AskUserToLogin() {
		isPaused=false;
		Intent i = new Intent(this,UserToFbActivity.class);
    	startActivity(i);
	}

	/**
	 * Forwards to uiHelper, then resumes the shared music only after a real background pause. If
	 * no player exists and music is enabled, it creates a looping one from game_music_bg.
	 */
	@Override
	public void onResume(){
		super.onResume();
		uiHelper.onResume();
		
		if(isPaused){
			if(((FindTheDifferenceApplication) getApplication()).mediaPlayer!=null){
				if(((FindTheDifferenceApplication) getApplication()).isMusicOn()){
					if(!((FindTheDifferenceApplication) getApplication()).mediaPlayer.isPlaying()){			
						((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
					}
				}
			}
			else{
				if(((FindTheDifferenceApplication) getApplication()).isMusicOn()){
					((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer.create(this, R.raw.game_music_bg);     
					((FindTheDifferenceApplication) getApplication()).mediaPlayer.setLooping(true);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
				}
			}
		}
		else{
			// After an in-app return the music was never paused, so only the flag is reset here.
			isPaused=true;			
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		uiHelper.onPause();
		// Music is paused only when isPaused is still true, that is, when the app itself is going
		// to the background.
		if(isPaused){
			if(((FindTheDifferenceApplication) getApplication()).mediaPlayer!=null){
				((FindTheDifferenceApplication) getApplication()).mediaPlayer.pause();
			}
		}
		
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // adView is assigned in onCreate whatever the Play services result, so it is always set
        // here.
        adView.destroy();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed(){
		isPaused=false;
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback(){

			@Override
			public void onError(FacebookDialog.PendingCall pendingCall,
					Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
				
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall,
					Bundle data) {
				Log.i("Activity", "Success!");
				
			}});
	}
	
	public void displayInterstitial() {
	    // Guards against a call before initialiseInterestial has run or before the ad has finished
	    // loading.
	    if (interstitial!=null && interstitial.isLoaded()) {
	    	interstitial.show();
	    }
	    
	}
	
	/**
	 * Null until initialiseInterestial runs, which happens only when Play services is available.
	 */
	private InterstitialAd interstitial;	    
	void initialiseInterestial(){
	    
	    // Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(getString(R.string.interstitialId));

	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);

	    // The loaded interstitial is shown at once.
	    interstitial.setAdListener(new AdListener(){

	        // Shows the ad as soon as it loads, whether or not displayInterstitial already tried.
	        @Override
	        public void onAdLoaded() {
	            interstitial.show();
	        }

	    });
	}
}
