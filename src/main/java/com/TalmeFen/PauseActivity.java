/*
 * Shows the pause screen over a running game. The "activity" extra picks which game's static state
 * it works on: "arcade" means TalmeFenActivity, and anything else means SolsaZaActivity. Resuming
 * saves the remaining time into that activity's timerLeft and cancels its countdown. Main menu
 * instead restores the coins the game started with, saves the inventory and closes both the game
 * and this screen. The isPaused flag ties onResume and onPause together, so music pauses only when
 * the screen is left without a button press.
 */
package com.TalmeFen;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaZa.SolsaZaActivity;
import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;

public class PauseActivity extends Activity implements View.OnClickListener{
	
	public Dialog pauseDialog;
	public Activity parentActivity;
	public  ImageView mainMenu, resume,CloseImageView;
	public  TextView title_text;
	/**
	 * False until the first onResume sets it true; any button or back press clears it, so the
	 * onPause that follows does not pause the music.
	 */
	boolean isPaused;		
	String message;
	String activity;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.pause_dialog_layout);
		
		
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The extra must be present. "arcade" selects the TalmeFenActivity handlers and any
		// other value the SolsaZaActivity ones; a null value throws on equals in onClick.
		activity=getIntent().getStringExtra("activity");
		
		title_text=(TextView) findViewById(R.id.pausedGameTitleTextView);
		title_text.setTypeface(((FindTheDifferenceApplication) getApplication()).getFontStyle());
		
		title_text.setText(getString(R.string.pauseText));
			
		mainMenu=(ImageView) findViewById(R.id.pausedGameMainMenuImageView);
		mainMenu.setOnClickListener(this);
		
		CloseImageView=(ImageView) findViewById(R.id.CloseImageView);
		CloseImageView.setOnClickListener(this);
		
		resume=(ImageView) findViewById(R.id.pausedGameNextImageView);
		resume.setOnClickListener(this);
	}
	public void setText(String s){
		title_text.setText(s);
	}
		
	
	@Override
	public void onClick(View v) {
		// Cleared before finishing so that the onPause that follows leaves the music running.
		isPaused=false;
		
		// Plays click sound index 0 when sound is on.
		if(((FindTheDifferenceApplication)getApplication()).isSoundOn())
		 {
		  ((FindTheDifferenceApplication)getApplication()).soundPool.play(((FindTheDifferenceApplication)getApplication()).soundIds[0], 1, 1, 1, 0, 1f);
		 }
		switch (v.getId()) {
			case R.id.pausedGameMainMenuImageView:
				if (activity.equals("arcade"))
					onMainMenuSelectedArcade();
				else
					onMainMenuSelectedEndless();
				break;
			case R.id.pausedGameNextImageView:
				if (activity.equals("arcade"))
					onResumeSelectedArcade();
				else
					onResumeSelectedEndless();				
				break;
			// Close behaves like resume: finish is called twice, once here and once in the
			// handler. There is no break, so control falls through to default, which only breaks.
			case R.id.CloseImageView:
				finish();
				if (activity.equals("arcade"))
					onResumeSelectedArcade();
				else
					onResumeSelectedEndless();

			default:
				break;
		}
	}
	
	/**
	 * Copies the remaining time into the game's timerLeft before cancelling, because cancelling
	 * stops getTimeLeft from being updated. fragmentHeader and its countDownTimer must already
	 * exist. It also sets exutDuringGame on the application object.
	 */
	private void onResumeSelectedArcade(){
		TalmeFenActivity.timerLeft=TalmeFenActivity.fragmentHeader.getTimeLeft();
		TalmeFenActivity.fragmentHeader.countDownTimer.cancel();	
		((FindTheDifferenceApplication)getApplication()).exutDuringGame=true;
		finish();
	}
	/**
	 * Same steps as the arcade resume, applied to SolsaZaActivity's static state.
	 */
	private void onResumeSelectedEndless(){
		SolsaZaActivity.timerLeft=SolsaZaActivity.fragmentHeader.getTimeLeft();
		SolsaZaActivity.fragmentHeader.countDownTimer.cancel();
		((FindTheDifferenceApplication)getApplication()).exutDuringGame=true;
		finish();
	}
	
	/**
	 * Cancels the countdown, puts back the coin amount the game started with, saves the inventory,
	 * and then finishes the game activity through its static fa reference before finishing this
	 * one.
	 */
	private void onMainMenuSelectedArcade(){	
		TalmeFenActivity.fragmentHeader.countDownTimer.cancel();
		((FindTheDifferenceApplication)getApplication()).setCoins(TalmeFenActivity.getStartAmountOfCoins());
		((FindTheDifferenceApplication)getApplication()).saveInventory();
		
		TalmeFenActivity.fa.finish();
		finish();		
	}
	
	/**
	 * Like the arcade version, but it also resets both help counts to 1 before closing the game.
	 */
	private void onMainMenuSelectedEndless(){	
		SolsaZaActivity.fragmentHeader.countDownTimer.cancel();
		((FindTheDifferenceApplication)getApplication()).setCoins(SolsaZaActivity.getStartAmountOfCoins());
		((FindTheDifferenceApplication)getApplication()).saveInventory();
		((FindTheDifferenceApplication)getApplication()).setHintHelpsLeft(1);
		((FindTheDifferenceApplication)getApplication()).setTimeHelpsLeft(1);
		
		SolsaZaActivity.fa.finish();
		finish();		
	}
	   
	@Override
	public void onBackPressed() {
		// super is not called, so back does not close the screen; it only clears the flag.
		isPaused=false;
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses the shared player only when isPaused is still true, that is, when the screen goes
		// to the background without a button or back press.
		if(isPaused)
		{
		 if(((FindTheDifferenceApplication)getApplication()).mediaPlayer!=null)
		 {
		  ((FindTheDifferenceApplication)getApplication()).mediaPlayer.pause();
		  Log.v("onPause MapActivity","pauziram muziku");
		 }
		}
	}
	   
	@Override
	protected void onResume() {
		super.onResume();

		
		// The first resume only arms the flag. Later resumes restart music when it is enabled,
		// either by starting the existing player or by creating a looping one if there is none.
		if(isPaused)
		{
		 if(((FindTheDifferenceApplication)getApplication()).mediaPlayer!=null)
		 {
		  if(((FindTheDifferenceApplication)getApplication()).isMusicOn())
		  {
		   if(!((FindTheDifferenceApplication)getApplication()).mediaPlayer.isPlaying()){
		    ((FindTheDifferenceApplication)getApplication()).mediaPlayer.start();
		   }
		  }
		 }
		 else
		 {
		  if(((FindTheDifferenceApplication)getApplication()).isMusicOn())
		  {
		   ((FindTheDifferenceApplication)getApplication()).mediaPlayer=MediaPlayer.create(this, R.raw.game_music_bg); 
		   ((FindTheDifferenceApplication)getApplication()).mediaPlayer.setLooping(true);
		   ((FindTheDifferenceApplication)getApplication()).mediaPlayer.start();
		  }
		 }
		}
		else
		 isPaused=true;

	}
}
