/*
 * Shows the screen where the player earns coins through three offers: a Facebook share, a Facebook
 * friend invitation and watching a video clip. onCreate fills a list from parallel arrays of offer
 * texts, coin texts and icons. A tap on row 0, 1 or 2 first pings for connectivity, then opens the
 * matching dialog or activity, or asks for a Facebook login when no session is open. Rewards are
 * added to the application's coin count and saved with saveInventory, from the feed dialog's
 * listener, from onActivityResult for the native share dialog, or for each newly invited friend.
 * The static isPaused flag is set false before moving to another screen of the app, which keeps
 * the shared background music running across that move, and every lifecycle call is forwarded to
 * the Facebook UiLifecycleHelper created in onCreate.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.AlertInfo;
import CustomComponents.CustomOffersAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Locale;

public class EarnActivity extends Activity {

	Context context;
	
	ImageView appleImageView;
	
	LinearLayout earnLinLayout, branchWithApple;
	RelativeLayout mainHolederEarnRelLay;
	
	/**
	 * Static, so it keeps its value across instances of this activity. True means the next onPause
	 * pauses the shared music and onResume may start it. It is set to false just before opening
	 * another screen of the app or leaving with back, so that transition leaves the music playing.
	 */
	static boolean isPaused = true;
	
	/**
	 * Icons for the list rows, index-aligned with offers and coinsPerOffer; rows 0 and 1, both
	 * Facebook offers, use the same drawable.
	 */
	Integer[] imageId = { R.drawable.earn1, R.drawable.earn1, R.drawable.earn2  };
	
	/**
	 * Parallel arrays filled in onCreate; entry i is the title and the coin text shown on row i of
	 * the offer list.
	 */
	String[] offers, coinsPerOffer;
	
	private ListView listOfOffers;
	
	private FindTheDifferenceApplication application;
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.earn_activity);
		
		application = (FindTheDifferenceApplication) getApplication();
		context = getApplicationContext();
		
		// The helper must be built and given onCreate before any Facebook dialog runs, because
		// sendBrag registers its pending call with it and onActivityResult reads results back
		// through it.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
		
		offers = new String[] 
				{ getString(R.string.shareFB), 
					getString(R.string.inviteFriends), 
					getString(R.string.watch_clip)
				};
		
		coinsPerOffer = new String[] 
				{ getString(R.string.coinsPerFBShare), 
					getString(R.string.coinsPerFBActivities),
					getString(R.string.coinsPerVideoWatch),
				};
		
		listOfOffers 	= (ListView) findViewById(R.id.listOfOffers);
		earnLinLayout 	= (LinearLayout) findViewById(R.id.mainHolederSettings);
		branchWithApple	= (LinearLayout) findViewById(R.id.branchWithApple);
		appleImageView	= (ImageView) findViewById(R.id.appleImageView);
		
		mainHolederEarnRelLay = (RelativeLayout) findViewById(R.id.mainHolederEarnRelLay);
		((FindTheDifferenceApplication) getApplication()).loadInventory();
		// Sets the default locale and the resource configuration from the language code stored in
		// the application, after its inventory has been loaded.
		setLocale(((FindTheDifferenceApplication) getApplication()).getLanguage());
		
		// The order of the arrays passed here decides which position the click switch below
		// receives for each offer.
		CustomOffersAdapter adapter = new CustomOffersAdapter (EarnActivity.this, offers, coinsPerOffer, imageId, application);
		listOfOffers.setAdapter(adapter);
		
		listOfOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Plays the first loaded click sound only when sound is on; the arguments are full
				// left and right volume, priority 1, no loop and normal rate.
				if (application.isSoundOn()) {
					application.soundPool.play(application.soundIds[0], 1.0f, 1.0f, 1, 0, 1f);
				}
				
				// Positions follow the order of offers: 0 shares on Facebook, 1 invites friends, 2
				// watches a clip; any other position does nothing.
				switch (position) {
			        case 0:
			        	shareFB();
			            break;

			        case 1:
			        	inviteFriends();
			            break;
			            
			        case 2:
			        	showAdVideo();
			            break;

			        default:
			            break;
				}
				
			}
			
		});
		
		setAnimations();
		
		adView = (AdView) findViewById(R.id.adView);
	    // An ad is only requested when Google Play services report SUCCESS; otherwise the banner
	    // stays as laid out and only a log entry is written.
	    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if(status == ConnectionResult.SUCCESS) {
	    	adView.loadAd(new AdRequest.Builder().build());
	    	
	    	adView.setAdListener(new AdListener(){
	    	    @Override
	    	    public void onAdFailedToLoad(int errorCode) {
	    	      // Code to be executed when an ad request fails.
	    	        Log.v("AD GOOGLE", "failed to load ad");
	    	        // INVISIBLE keeps the banner's space in the layout, so the other views do not
	    	        // shift when no ad arrives.
	    	        adView.setVisibility(View.INVISIBLE);
	    	    }
	    	});
	    	
	    	Log.v("AD GOOGLE", "ad loaded");
	    	
	    } else {
	        Log.v("AD GOOGLE", "gps isnt available");
	    }
	    
	}
	
	protected void onConnectFail() {
		
	}
	
	/**
	 * Starts three animations: the earn panel drops in and the apple branch moves, both holding
	 * their end state, while the apple plays forward and backward without end.
	 */
	public void setAnimations() {
		
		Animation earnDropAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_earn_drop);
		earnDropAnimation.setFillAfter(true);
		earnLinLayout.startAnimation(earnDropAnimation);
		
		Animation branchAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_branch_with_apple);
		branchAnimation.setFillAfter(true);
		branchWithApple.startAnimation(branchAnimation);
		
		Animation appleAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_apple);
		appleAnimation.setFillAfter(true);
		appleAnimation.setFillEnabled(true);
		appleAnimation.setRepeatCount(Animation.INFINITE);
        appleAnimation.setRepeatMode(Animation.REVERSE);
		appleImageView.startAnimation(appleAnimation);
		
	}
	
	/**
	 * The connectivity check runs as a task whose result arrives in onPostExecute, where either
	 * the video screen opens or an error alert is shown.
	 */
	private void showAdVideo() {
		
		new InternetHelper.PingGoogleTask() {
			@Override
			protected void onPostExecute(Boolean connected) {
				if (connected) {
					// Cleared before starting the video screen so that the onPause which follows
					// leaves the music running.
					isPaused = false;
					Intent intent = new Intent(EarnActivity.this, WatchVideoActivity.class);
					startActivity(intent);
				} else {
					AlertInfo alertInfo = new AlertInfo(EarnActivity.this,
							getResources().getString(R.string.error_connection), 1);
					alertInfo.show();
				}
			}
		}.execute(context);
		
	}
	
	/**
	 * Same ping-first pattern as showAdVideo: with a connection, an open Facebook session leads to
	 * the share flow, and any other session state sends the user to the login screen.
	 */
	protected void shareFB() {
		
		new InternetHelper.PingGoogleTask() {
			@Override
			protected void onPostExecute(Boolean connected) {
				if (connected) {
					if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
						sendBrag();
					} else {
						AskUserToLogin();
					}
				} else {
					AlertInfo alertInfo = new AlertInfo(EarnActivity.this,
							getResources().getString(R.string.error_connection), 1);
					alertInfo.show();
				}
			}
		}.execute(context);
		
	}
	
	/**
	 * Same checks as shareFB, but an open session leads to the friend request dialog.
	 */
	protected void inviteFriends() {
		
		new InternetHelper.PingGoogleTask() {
			@Override
			protected void onPostExecute(Boolean connected) {
				if (connected) {
					if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
						sendRequestDialog();
					} else {
						AskUserToLogin();
					}
				} else {
					AlertInfo alertInfo = new AlertInfo(EarnActivity.this,
							getResources().getString(R.string.error_connection), 1);
					alertInfo.show();
				}
			}
		}.execute(context);
		
	}
	
	/**
	 * Prefers the native Facebook share dialog when the installed app supports it and falls back
	 * to the web feed dialog; both use the same link, name, description and picture strings.
	 */
	private void sendBrag() {
	    String link = getString(R.string.linkAppNativeShare);
	    String name = getString(R.string.name_share_fb);
	    String description = getString(R.string.description_share_fb);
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
	        // Coins are added in onActivityResult, once the share dialog reports a post.
	        uiHelper.trackPendingDialogCall(shareDialog.present());
	    } else {
	        // Fallback: publish the post using the Feed Dialog
	        publishFeedDialog();
	    }
	}
	
	/**
	 * Web feed dialog used when the native share dialog is unavailable; its result arrives in the
	 * listener below rather than in onActivityResult.
	 */
	private void publishFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("name", getString(R.string.name_share_fb));
	    params.putString("description", getString(R.string.description_share_fb));
	    params.putString("link", getString(R.string.linkAppNativeShare));
	    params.putString("picture", getString(R.string.link_icon));

	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(EarnActivity.this,
	            getString(R.string.applicationId),
	            params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values,
	                FacebookException error) {
	                if (error == null) {
	                    // When the story is posted, reward the share.
	                    String postId = values.getString("post_id");
	                    // Closing the dialog without posting earns nothing; with a post id,
	                    // COINS_PER_SHARE is added and the inventory is saved at once.
	                    if (postId != null) {
	                    	((FindTheDifferenceApplication) getApplication()).setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + FindTheDifferenceApplication.COINS_PER_SHARE);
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
	
	/* Music */
	protected void onResume() {
		
		super.onResume();
		uiHelper.onResume();
		
		// Trace: leaving for the video screen sets isPaused to false, so onPause skips pausing;
		// coming back lands in the else branch, which only resets the flag to true and leaves the
		// running music alone.
		if (isPaused) {
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer  != null) {
				if (((FindTheDifferenceApplication) getApplication()).isMusicOn()) {
					if (!((FindTheDifferenceApplication) getApplication()).mediaPlayer.isPlaying()) {
						((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
					}
				}
			} else {
				// No player exists yet, so one is created and stored in the application, set to
				// loop and started, but only when music is on.
				if (((FindTheDifferenceApplication) getApplication()).isMusicOn()) {
					((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer.create(EarnActivity.this, R.raw.game_music_bg);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer.setLooping(true);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
				}
			}
		} else {
			isPaused = true;
		}
		
	}
	
	protected void onPause() {
		
		super.onPause();
		uiHelper.onPause();
		
		// Pauses only when the activity is left by a path that did not clear isPaused, such as the
		// home button, so moves to other screens of the app keep the music going.
		if (isPaused) {
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer  != null) {
				((FindTheDifferenceApplication) getApplication()).mediaPlayer.pause();
			}
		}
		
	}
	
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;
	private void sendRequestDialog() {

	    Bundle params = new Bundle();
	    params.putString("message", getString(R.string.invitationFBText));

	    // The request dialog is tied to the active session; callers reach this method only after
	    // checking that the session is open.
	    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(EarnActivity.this, Session.getActiveSession(),params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                            Log.v("Request cancelled", "Request cancelled");
	                        } else {
	                            Log.v("Network Error", "Network Error");
	                        }
	                    } else {
	                        // Runs whenever the dialog returns without an error, before the
	                        // request id is checked, so coins for new friends are granted and
	                        // saved from the returned ids alone.
	                        ArrayList<String> friendsIds = getSelectedFriednsInvitation(values);
	        				((FindTheDifferenceApplication) getApplication()).setInvitedFriendsIds(friendsIds);
	        				((FindTheDifferenceApplication) getApplication()).saveInventory();
	        				
	                        // Without a request id the user is told the invitation failed; with
	                        // one, the toast depends on whether any friend was new.
	                        final String requestId = values.getString("request");
	                        
	                        if (requestId != null) {
	                            Log.v("Request sent", "Request sent");
	                            
	                            // friendAlreadyInvited was set by getSelectedFriednsInvitation
	                            // just above and is true when no returned id was new.
	                            if (friendAlreadyInvited) {
	                            	
	                            	Toast.makeText(
	                    		         getApplicationContext(), 
	                    		         getString(R.string.friend_already_invited), 
	                    		         Toast.LENGTH_SHORT).show();
	                            	
	                            } else {
	                            	
	                            	Toast.makeText(
	                       		         getApplicationContext(), 
	                       		         getString(R.string.friend_successfully_invited), 
	                       		         Toast.LENGTH_SHORT).show();
	                            	
	                            }
	                           
	                        } else {
	                        	
	                            Log.v("Request canceled", "Request canceled");
	                            
	                            Toast.makeText(
                    		         getApplicationContext(), 
                    		         getString(R.string.error_friend_invited), 
                    		         Toast.LENGTH_SHORT).show();
	                            
	                        }
	                    }
	                }

	        }).build();

	    // The dialog's window is made fullscreen before it is shown, so it covers the status bar.
	    Window dialog_window = requestsDialog.getWindow(); 
	    dialog_window.setFlags(LayoutParams.FLAG_FULLSCREEN,  
	    LayoutParams.FLAG_FULLSCREEN); 

	    // Show the Dialog
	    requestsDialog.show();
	}
	
	// stays true when every selected friend had already been invited
	public boolean friendAlreadyInvited = true;
	/**
	 * Reloads the inventory, then reads the keys to[0], to[1] and so on until getString returns
	 * null; each non-empty id not yet in the list is appended and earns COINS_BY_INVITE_FRIENDS,
	 * and the caller stores the list and saves. Example: stored ids {a}, returned to[0]=a,
	 * to[1]=b, to[2] missing: three reads, b is added, one reward is granted and
	 * friendAlreadyInvited becomes false. An empty string is skipped without ending the loop, and
	 * a null bundle returns the stored list unchanged.
	 */
	public ArrayList<String> getSelectedFriednsInvitation(Bundle values) {
		
		// Reset on each call so the flag reflects only this dialog's result.
		friendAlreadyInvited = true;
		((FindTheDifferenceApplication) getApplication()).loadInventory();
		ArrayList<String> friendsIds = ((FindTheDifferenceApplication) getApplication()).getInvitedFriendsIds();
		
		if (values != null) {
	        String currentId;
	        
	        // The dialog returns the selected friends as "to[0]", "to[1]", ... until a key is missing
	        int i = 0;
	        do {
	        	currentId = values.getString("to["+i+"]");
	        	
	        	if (!TextUtils.isEmpty(currentId)) {
	        		if (!friendsIds.contains(currentId)) {
	        			friendsIds.add(currentId);
	        			((FindTheDifferenceApplication) getApplication()).setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + FindTheDifferenceApplication.COINS_BY_INVITE_FRIENDS);
	        			
	        			friendAlreadyInvited = false;
	        		}
	        		
	        	}
	        	
	        	i++;
	        } while (currentId != null);
	    }
		
		return friendsIds;
	}
	
	
	//Facebook callback method
	private Session.StatusCallback callback = new Session.StatusCallback() {
        // Every session change is handed to onSessionStateChange, whose body is empty, and the
        // current state name is logged.
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
            
            Log.v("CallBACK - CURRENT SESSION STATE", session.getState().name());
        }
    };
	
	private void AskUserToLogin() {

		// Cleared before opening the Facebook login screen so the music continues across the
		// switch.
		isPaused = false;
		Intent intent = new Intent(EarnActivity.this, UserToFbActivity.class);
		startActivity(intent);
		
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {}
	private UiLifecycleHelper uiHelper;
	  @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Results from the Facebook share dialog arrive here through the helper. A completed post
	    // adds the share coins; the other outcomes are only logged.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	            // Only the "post" completion gesture pays out; any other gesture, or none, earns
	            // nothing.
	            if ("post".equals(FacebookDialog.getNativeDialogCompletionGesture(data))) {
	            	((FindTheDifferenceApplication) getApplication()).setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + FindTheDifferenceApplication.COINS_PER_SHARE);
	            	((FindTheDifferenceApplication) getApplication()).saveInventory();
	            }
	        }
	    });
	  }
	  
	  @Override
	  public void onDestroy() {
		 super.onDestroy();
		 uiHelper.onDestroy();
		 // The helper and the ad banner are released after the superclass teardown.
		 adView.destroy();
	  }
	  
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   // The helper writes its state into the same bundle, and uiHelper.onCreate reads it back
	   // when the activity is recreated.
	   uiHelper.onSaveInstanceState(outState);
	  }
	
	@Override
	public void onBackPressed() {
		// Back plays the click, keeps the music running, and calls finish only when the rising
		// animation ends, so the screen slides away first.
		if (application.isSoundOn()) {
			application.soundPool.play(application.soundIds[0], 1.0f, 1.0f, 1, 0, 1f);
		}
		isPaused = false;
		
		Animation animation = AnimationUtils.loadAnimation(EarnActivity.this, R.anim.animation_earn_up);
		animation.setFillAfter(true);
		mainHolederEarnRelLay.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		
	}
	
	/**
	 * Sets the JVM default locale, then builds a configuration that holds only that locale and
	 * passes it through onConfigurationChanged, which writes it into the base context's resources
	 * so later getString calls use that language.
	 */
	private void setLocale(String localeCode) {
	    Locale locale = new Locale(localeCode); 
	    Locale.setDefault(locale);
	    Log.v("LOCALE", Locale.getDefault().toString());
	    Configuration config = new Configuration();
	    config.locale = locale;
	    
	    onConfigurationChanged(config);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
	}

}
