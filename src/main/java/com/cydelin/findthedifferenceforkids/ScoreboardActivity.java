/*
 * Shows a Facebook leaderboard of players and their scores, and lets the player invite Facebook
 * friends for coin rewards. On creation the activity binds its views and starts an asynchronous
 * Graph request for the app's scores. The request's callback parses, sorts and stores the entries
 * on the application object, then swaps the loading spinner for the list. The invite button first
 * checks connectivity, then opens a requests dialog whose result is merged into the saved list of
 * invited friends. Background music is shared through the application's media player, and the
 * isPaused flag decides whether leaving this screen pauses it.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.AlertInfo;
import CustomComponents.AutoResizeTextView;
import CustomComponents.CustomScoreboardAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Helper.InternetHelper;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreboardActivity extends Activity implements Session.StatusCallback {
	
	/**
	 * Bundle key under which pendingAnnounce is written in onSaveInstanceState.
	 */
	private static final String PENDING_ANNOUNCE_KEY = "pendingAnnounce";
	/**
	 * Request code used for the publish-permission request, so onActivityResult can tell that
	 * result apart and hand it back to the Facebook session.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Permission list passed when asking the session for publish rights.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private UiLifecycleHelper uiHelper;
	private boolean pendingAnnounce = false;
	FindTheDifferenceApplication application;
	private ListView leaderboardListView;
	private AutoResizeTextView leaderboardTitleTextView;
	private AutoResizeTextView leaderboardInviteFriendsTextView;
	private ImageView leaderboardCloseImageView;
	private RelativeLayout mainRelativeLayout;
	private LinearLayout loadingHolderLinearLayout;
	private ImageView loading;
	private LinearLayout inviteFriendsImageView;
	private TextView inviteFbTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboards_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		application = (FindTheDifferenceApplication)getApplication();
		leaderboardTitleTextView = (AutoResizeTextView)findViewById(R.id.leaderboardTitleTextView);
		leaderboardInviteFriendsTextView = (AutoResizeTextView)findViewById(R.id.leaderboardInviteFriendsTextView);
		// The title and the invite label both use the application's shared font; the spaces padded
		// around the strings keep the text off the view edges.
		leaderboardTitleTextView.setTypeface(application.getFontStyle());
		leaderboardTitleTextView.setText(" " + getString(R.string.leaderboardsText) + " ");
		leaderboardInviteFriendsTextView.setText(" " + getString(R.string.inviteFriends) + " ");
		loading = (ImageView)findViewById(R.id.loading);
		// The spinner's background must be an AnimationDrawable, because onWindowFocusChanged
		// casts it to one to start the frame animation.
		loading.setBackgroundResource(R.drawable.loading);
		mainRelativeLayout = (RelativeLayout)findViewById(R.id.mainRelLayout);
		leaderboardCloseImageView  = (ImageView)findViewById(R.id.leaderboardCloseImageView);
		inviteFriendsImageView = (LinearLayout)findViewById(R.id.leaderboardInviteFriendsImageView);
		inviteFbTextView = (TextView)findViewById(R.id.leaderboardInviteFriendsTextView);
		inviteFbTextView.setTypeface(application.getFontStyle());
		loadingHolderLinearLayout = (LinearLayout)findViewById(R.id.loadingHolderLinearLayout);
		
		
		leaderboardCloseImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared before finish() so onPause keeps the music running for the screen this
				// returns to.
				isPaused = false;
				if(application.isSoundOn())
					application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
				finish();
			}
		});
		
		inviteFriendsImageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Connectivity is checked on a background task, and the dialog or the error alert
				// is only shown in onPostExecute once the result is known.
				new InternetHelper.PingGoogleTask() {
					@Override
					protected void onPostExecute(Boolean isConnected) {
						if(isConnected)
						{
							sendRequestDialog();
						}
						else
						{
							AlertInfo alertInfo = new AlertInfo(ScoreboardActivity.this, getResources().getString(R.string.error_connection), 1);
							alertInfo.show();
						}			
					}
				}.execute(ScoreboardActivity.this);
				
			}
		});
		
		
		
		// Runs last, after every view it later touches in AddUsersToLeaderboard has been found.
		fetchScoreboardEntries();
		
		
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, gain or loss, and restarts the loading animation from the
		// background set in onCreate.
		AnimationDrawable frameAnimation =
                (AnimationDrawable) loading.getBackground();
		frameAnimation.start();

	}
	
	
	private void resetLeaderboard()
	{

		Session session = Session.getActiveSession();


		// With no open session nothing is sent; otherwise this issues a DELETE on the current
		// user's scores path and only logs the reply.
		if(session != null && session.isOpened())
		{


		    Request request = new Request(session, application.getCurrentFBUser().getId() + "/scores", null, HttpMethod.DELETE, 
		            new Request.Callback() {
		                
		                @Override
		                public void onCompleted(Response response) {
		                  
		                	Log.v("ScoreboardActivity", "OBRISANOOOO");
		                }
		            }); 

		request.executeAsync();
		
		}


	}
	
	
	private void fetchScoreboardEntries()
	{
		
		
		Session session = Session.getActiveSession();
		
		
		// With no open session no request is made, so AddUsersToLeaderboard never runs and the
		// list is not filled.
		if(session != null && session.isOpened())
		{
			
			final ArrayList<ScoreboardEntry> scoreboardEntriesList = new ArrayList<ScoreboardEntry>();
			Request getRequest = Request.newGraphPathRequest(session, getString(R.string.applicationId) + "/scores", new Request.Callback() {
				
				@Override
				public void onCompleted(Response response) {
						
					Log.v("ScoreboardActivity", "Fetching score successfull!" + response.toString());
					// A reply with no graph object or no data array leaves the list empty; it is
					// still sorted, stored and shown, so a failed fetch yields an empty
					// leaderboard rather than an error.
					JSONArray dataArray = response.getGraphObject() == null ? null : (JSONArray)response.getGraphObject().getProperty("data");
					if(dataArray != null)
					{
						for(int i = 0; i < dataArray.length(); i++)
						{
							try {
								JSONObject curr = dataArray.getJSONObject(i);
								int scoreCurr = curr.getInt("score");
								String userCurr = curr.getJSONObject("user").getString("name");
								String userIdCurr = curr.getJSONObject("user").getString("id");
								// Entries with a negative score are dropped; an entry missing
								// score, user, name or id throws JSONException, is logged and
								// skipped, and the loop goes on with the next one.
								if(userIdCurr != null && userCurr != null && scoreCurr >= 0)
								{
									ScoreboardEntry currentUserScoreboardEntry = new ScoreboardEntry(userIdCurr, userCurr, scoreCurr);
									scoreboardEntriesList.add(currentUserScoreboardEntry);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
								
						}
					}
					
					// Reverses ScoreboardEntry's own ordering, so the list is shown in descending
					// order of that comparison.
					Comparator<ScoreboardEntry> comparator = Collections.reverseOrder();
					Collections.sort(scoreboardEntriesList, comparator );
					// The sorted list is kept on the application object, and AddUsersToLeaderboard
					// reads it back from there.
					application.setScoreboardEntriesList(scoreboardEntriesList);
					AddUsersToLeaderboard();
					Log.v("ScoreboardActivity", "gotovooo");
					
				}
			});
			
			getRequest.executeAsync();
			
		}
		
	}
	
	private void AddUsersToLeaderboard()
	{
		// Shows the content and hides the spinner even when no adapter is set below.
		mainRelativeLayout.setVisibility(View.VISIBLE);
		loadingHolderLinearLayout.setVisibility(View.GONE);
		
		leaderboardListView = (ListView)findViewById(R.id.leaderboardListView);
		leaderboardListView.removeAllViewsInLayout();
		
		/*
		 * Instantiating the custom adapter class 
		 */
		if(application.getCurrentFBUser() != null)
		{
			// The current user's id goes to the adapter along with the entries; with no current
			// user the list keeps whatever it had.
			CustomScoreboardAdapter adapter=new CustomScoreboardAdapter(this,application.getScoreboardEntriesList(), application.getCurrentFBUser().getId() );
			leaderboardListView.setAdapter(adapter);
		}

		
		
		
	}
	

	
	
	/*
	 * Facebook integration
	 * 
	 */
	
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only an open session whose token was just updated matches here, and that branch does
        // nothing.
        if (session != null && session.isOpened() && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {

        }		
    }
	
	
    
    private void requestPublishPermissions() {
    	//Request publish permissions if session exists
        Session session = Session.getActiveSession();
        // Nothing is requested without an active session; the result comes back through
        // onActivityResult under REAUTH_ACTIVITY_CODE.
        if (session != null) {
        	//Create new permissions request for publish permissions and pass this activity as the listener and use custom request code
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS).setRequestCode(REAUTH_ACTIVITY_CODE);
            //Request new publish permissions
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }
	
	/**
	 * Starts true so that leaving the app pauses the shared music. The close and back handlers
	 * set it to false first, so onPause leaves the music playing for the next screen.
	 * onResume then skips one music start and sets it back to true.
	 */
	boolean isPaused = true;
	
	@Override
	public void onResume() {
		super.onResume();
		 // When the flag is set, the shared player is resumed if music is on and it is stopped, or
		 // created, set to loop and started if none exists yet.
		 if(isPaused) {
			if (((FindTheDifferenceApplication)getApplication()).mediaPlayer != null) {
				 if( ((FindTheDifferenceApplication)getApplication()).isMusicOn() && !((FindTheDifferenceApplication)getApplication()).mediaPlayer.isPlaying()){
					         ((FindTheDifferenceApplication)getApplication()).mediaPlayer.start();
					        }
				} else if (((FindTheDifferenceApplication)getApplication()).isMusicOn()) {
					 ((FindTheDifferenceApplication)getApplication()).mediaPlayer = MediaPlayer.create(this, R.raw.game_music_bg);
					 ((FindTheDifferenceApplication)getApplication()).mediaPlayer.setLooping(true); // Set looping
					 ((FindTheDifferenceApplication)getApplication()).mediaPlayer.start();


				}
		 }else{
				// A false flag means this resume follows a close or back press; music is left
				// alone once and the flag is reset for the next pause.
				isPaused= true;
			
		 }
		
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean(PENDING_ANNOUNCE_KEY, pendingAnnounce);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		
		// Music is paused only on a real leave; close and back clear the flag first so it keeps
		// playing.
		if(isPaused) {
			if (((FindTheDifferenceApplication)getApplication()).mediaPlayer != null) {
				((FindTheDifferenceApplication)getApplication()).mediaPlayer.pause();
	 	     }
	     }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// onPause runs after this method returns, so the flag is already false by the time it is
		// checked.
		isPaused = false;
		if(application.isSoundOn())
			application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

	}
	
	

	/**
	 * Facebook session status changes are passed straight on to onSessionStateChange.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		onSessionStateChange(session, state, exception);
	}
	
	
	
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the publish-permission request code is forwarded to the session; any other code is
		// ignored here.
		switch(requestCode) {
        case REAUTH_ACTIVITY_CODE:       
            //Get active session in onActivityResult after requesting new permissions
            Session session = Session.getActiveSession();
            /*
             * If session is not null, call session on activity result with incoming request
             */
            if (session != null) {
                session.onActivityResult(this, requestCode, resultCode, data);

            }
            break;
        default:
            break;
        }
	}
	
	
	
	
	
	 public void sendRequestDialog() {
	        Bundle params = new Bundle();
	        // The dialog is built on the active session with the invitation text as its message
	        // and is made full screen before being shown.
	        params.putString("message", getString(R.string.invitationFBText));
	        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params))
	        	    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	        	        @Override
	        	        public void onComplete(Bundle values, FacebookException error) {
	        	            // A cancelled dialog or network failure is only logged, and no friends
	        	            // or coins are recorded.
	        	            if (error != null) {
	        	                if (error instanceof FacebookOperationCanceledException) {
	        	                    Log.v("Request cancelled", "Request cancelled");
	        	                } else {
	        	                    Log.v("Network Error", "Network Error");
	        	                }
	        	            } else {
	        	            	// Friend ids are merged and saved before the request id is
	        	            	// checked, so this runs even when the returned bundle has no
	        	            	// request id.
	        	            	ArrayList<String> friendsIds = getSelectedFriednsInvitation(values);
	        	            	FindTheDifferenceApplication application = (FindTheDifferenceApplication)getApplication();
	        	            	application.setInvitedFriendsIds(friendsIds);
	        	            	application.saveInventory();
	        	            	
	        	                final String requestId = values.getString("request");
	        	                if (requestId != null) {
	        	                	Log.v("Request sent", "Request sent");
	        	                        
	        	                } else {
	        	                	Log.v("Request canceled", "Request canceled");
	        	                }
	        	            }   
	        	        }
	        	    })
	        	    .build();                              
	        Window dialog_window = requestsDialog.getWindow();
	        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        requestsDialog.show();
	 }
	 
	 
	 /**
	  * Loads the saved inventory, then reads ids from keys to[0], to[1] and so on until a key is
	  * missing. Each non-empty id not already in the list is added and earns
	  * COINS_BY_INVITE_FRIENDS coins, so repeat invites give nothing. For example, with "a"
	  * already stored and values holding to[0]="a" and to[1]="b", only "b" is added and one reward
	  * is given; to[2] is null, so the loop ends.
	  */
	 public ArrayList<String> getSelectedFriednsInvitation(Bundle values)
	 {    	 
		 
		 application.loadInventory();
		 ArrayList<String> friendsIds = application.getInvitedFriendsIds();
		 // A null bundle returns the stored list without changes.
		 if (values != null) {
		        int i = 0;
		        String currentTo;
		        do
		        {
			        currentTo = values.getString("to[" + i + "]");
			        if(!TextUtils.isEmpty(currentTo) && !friendsIds.contains(currentTo))
			        {
			        	friendsIds.add(currentTo);
			        	
			        	// increase number of coins for every newly invited friend
			        	application.setCoins(application.getCoins() + FindTheDifferenceApplication.COINS_BY_INVITE_FRIENDS);
			        }
			        
			        i++;
		        }
		        while(currentTo != null);
		        
	         }
		 
		 return friendsIds;
	 }

}
