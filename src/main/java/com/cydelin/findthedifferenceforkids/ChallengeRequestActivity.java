/*
 * Shows an incoming Facebook challenge with the challenger's name, picture and score, and lets the
 * player accept it or turn it down. onCreate binds the views and listeners with a fixed score.
 * onResume then reads the "score", "sender" and "id" extras each time it runs and replaces that
 * score when extras exist. Accepting stores a ChallengerData and the challenge flag in the
 * application, clears the shared per-game coin count and starts the game screen. isPaused works
 * with onPause and onResume to keep the shared background music playing during moves within the
 * app.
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
import android.widget.TextView;

import com.SolsaZa.SolsaZaActivity;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ChallengeRequestActivity extends Activity {

	private ProfilePictureView challengerProfileImage;
	private TextView challengerTextVIew;
	private AutoResizeTextView challengeMessageTextVIew;
	private AutoResizeTextView challengeGameTitleTextView;	
	private ImageView cancelChallenge,acceptChallenge,closeImageView;
	FindTheDifferenceApplication application;
	
	/**
	 * Becomes "Unknown" when the intent has extras but no "sender".
	 */
	private String friendChallengerFirstName = null;
	/**
	 * Null when there is no "id" extra; the profile picture is then left unset.
	 */
	private String friendChallengerId;
		
	private int score;
	AdView adView;
	
	/**
	 * Cleared by cancel, accept and back so the next onPause keeps the music playing. onResume
	 * resets it without restarting the music.
	 */
	boolean isPaused=true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.challenge_request_activity);
        application=(FindTheDifferenceApplication) getApplication();
        challengerTextVIew = (TextView)findViewById(R.id.challengerName);
        challengeMessageTextVIew = (AutoResizeTextView)findViewById(R.id.challengeMessageTextVIew);
        challengeGameTitleTextView = (AutoResizeTextView)findViewById(R.id.challengeGameTitleTextView);
        
        challengerProfileImage = (ProfilePictureView)findViewById(R.id.challengerProfilePic);
        challengerProfileImage.setCropped(true);
        cancelChallenge = (ImageView)findViewById(R.id.btnCancelChallenge);
        acceptChallenge = (ImageView)findViewById(R.id.btnAcceptChallenge);
        closeImageView=(ImageView) findViewById(R.id.CloseImageView);
        // Unlike cancel, this leaves isPaused true, so the onPause that follows pauses the music.
        closeImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// close dialog
				finish();
			}
        	
        });
        
        // Shown only until onResume reads the extras; it stays if the intent carries no extras.
        score = 568;
        challengerTextVIew.setTypeface(application.getFontStyle());
        challengeMessageTextVIew.setTypeface(application.getFontStyle());
        challengeGameTitleTextView.setTypeface(application.getFontStyle());
        challengeMessageTextVIew.setText(getString(R.string.challengerMessage1)+" "+ String.valueOf(score)+ " "+getString(R.string.challengerMessage2));
        cancelChallenge.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				isPaused=false;
				if(application.isSoundOn()){application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);}
				finish();
			}
        });
        acceptChallenge.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				isPaused=false;
				if(application.isSoundOn()){application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);}
				Intent i = new Intent(ChallengeRequestActivity.this, SolsaZaActivity.class);
				// Uses the fields as last filled by getDataFromChallengeRequest, so the score and
				// id come from the intent extras.
				ChallengerData ch=new ChallengerData(score, friendChallengerFirstName, friendChallengerId);
				application.setChallenger(ch);
				application.setChallenge(true);
				// Cleared before the game starts so that game's coins count from 0.
				FindTheDifferenceApplication.coinsPerGame = 0;
				startActivity(i);
				// Finishing means pressing back in the game does not return to this request.
				finish();
			}
        });
        
        
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.adView);
        
        int gpsAvailable=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        if(gpsAvailable==ConnectionResult.SUCCESS){

				adView.loadAd(new AdRequest.Builder()
											.build());
				adView.setAdListener(new AdListener(){
					
					@Override
					public void onAdFailedToLoad(int errorCode){
						Log.v("AD GOOGLE", "failed to load ad");
						adView.setVisibility(View.INVISIBLE);
					}
				});
				Log.v("AD GOOGLE", "ad loaded");
			
         }
        else{
        	Log.v("AD GOOGLE","gps isnt available");
        }
    }
    
    // reads score, sender (challenger name) and id from the intent extras
    // and sets them to the corresponding views
    private void getDataFromChallengeRequest(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
        	// A missing "score" extra gives 0, which replaces the fixed value set in onCreate.
        	score = bundle.getInt("score", 0);
            if(getIntent().hasExtra("sender")){
            	friendChallengerFirstName = bundle.getString("sender");
            } else {
            	friendChallengerFirstName = "Unknown";
            }
            if(getIntent().hasExtra("id")){
            	friendChallengerId = bundle.getString("id");
            }else{
            	friendChallengerId = null;
            }
            if(friendChallengerId != null){
            	challengerProfileImage.setProfileId(friendChallengerId);
            }
            challengerTextVIew.setText(" "+friendChallengerFirstName+" ");
            challengeMessageTextVIew.setText(getString(R.string.challengerMessage1)+" "+ String.valueOf(score)+ " "+getString(R.string.challengerMessage2));
            

        }
        
        
    }
    
	@Override
	protected void onResume(){
		super.onResume();
		// The extras are read again on every resume, so any text set from them in onCreate is
		// replaced here.
		getDataFromChallengeRequest();
		// Music only restarts after a real background pause. If no player exists and music is
		// enabled, a looping one is created.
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
			isPaused=true;			
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(isPaused){
			if(((FindTheDifferenceApplication) getApplication()).mediaPlayer!=null){
				((FindTheDifferenceApplication) getApplication()).mediaPlayer.pause();
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		isPaused=false;
		finish();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// adView is always assigned in onCreate, whatever the Play services result.
		adView.destroy();
	}

}
