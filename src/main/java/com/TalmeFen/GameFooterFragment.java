/*
 * Shows the game screen's footer, with two help icons and their remaining counts plus a sound
 * icon, and passes each icon click on to the host activity through OnFooterSelectListener.
 * onAttach casts the activity to that listener, and onCreateView binds the views and reads the
 * shared application object. The count and music methods use those views and that object, so they
 * work only after onCreateView has run. The help counts and the music flag and player live on the
 * application object, so other screens read and change the same state.
 */
package com.TalmeFen;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;

public class GameFooterFragment extends Fragment{
		
	/**
	 * The host activity must implement this interface, because onAttach casts it without checking.
	 */
	public  interface OnFooterSelectListener {  
        public void onPauseButtonClicked();
        public void onHintHelpClicked();
        public void onTimeHelpClicked();
	}
	
	/**
	 * Set in onAttach; the three forwarding methods below dereference it, so they only work while
	 * the fragment is attached.
	 */
	private OnFooterSelectListener listener;
	
	private ImageView HintHelpImageView;
	private ImageView TimerHelpImageView;
	private ImageView SoundImageView;
	
	private TextView TimerHelpTextView;
	private TextView HintHelpTextView;
			
	/**
	 * Assigned in onCreateView and read by setMusic, buyHelps and setEndlessHelps, so those must
	 * not run before the view is created.
	 */
	FindTheDifferenceApplication application;
	
	public void onPauseButtonClicked(){
		listener.onPauseButtonClicked();
	}

	public void onHintHelpClicked(){
		listener.onHintHelpClicked();
	}
	public void onTimeHelpClicked(){
		listener.onTimeHelpClicked();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	 	View v = inflater.inflate(R.layout.fragment_game_footer, container, false);
	 	application=(FindTheDifferenceApplication) getActivity().getApplication();
	 	
	 	TimerHelpImageView=(ImageView) v.findViewById(R.id.gameArcadeFooterTime);
	 	HintHelpImageView=(ImageView) v.findViewById(R.id.gameArcadeFooterHint);
	 	SoundImageView=(ImageView) v.findViewById(R.id.gameArcadeFooterSound);
	 	
	 	TimerHelpTextView=(TextView) v.findViewById(R.id.TimeHelpLeftTextView);
	 	HintHelpTextView=(TextView) v.findViewById(R.id.HintHelpLeftTextView);
	 	
	 	TimerHelpTextView.setTypeface(application.getFontStyle());
	 	HintHelpTextView.setTypeface(application.getFontStyle());
	 	
	 	 // The sound icon is wired to the pause callback, not to setMusic.
	 	 SoundImageView.setOnClickListener(new View.OnClickListener() { 
	 		@Override 
	 		public void onClick(View v) { 
	 				onPauseButtonClicked();
	 			} 
	 		});
	 	 
	 	HintHelpImageView.setOnClickListener(new View.OnClickListener() { 
	 		@Override 
	 		public void onClick(View v) { 
	 				 onHintHelpClicked();
	 			} 
	 		});
	 	 
	 	TimerHelpImageView.setOnClickListener(new View.OnClickListener() { 
	 		@Override 
	 		public void onClick(View v) { 
	 				 onTimeHelpClicked();
	 			} 
	 		});
		return v;
	}
	/**
	 * Toggles the shared music flag and keeps the shared player in step. Turning music off pauses
	 * the player if there is one. Turning it on resumes an existing player that is not playing, or
	 * creates a looping player from the raw background track when none exists yet. The player is
	 * stored on the application object, so the next toggle from any screen finds it.
	 */
	protected void setMusic() {   
       if(application.isMusicOn())
       {
        application.setMusicOn(false);
        
        // Pausing rather than releasing keeps the player, so a later toggle can resume it with
        // start().
        if(application.mediaPlayer!=null) application.mediaPlayer.pause();
       }
       else
       {
        application.setMusicOn(true);
      
        if(application.mediaPlayer!=null){
         if(!application.mediaPlayer.isPlaying())
          application.mediaPlayer.start();
        }
        else{
         application.mediaPlayer=MediaPlayer.create(getActivity(), R.raw.game_music_bg); 
         application.mediaPlayer.setLooping(true);
         application.mediaPlayer.start();
        }
       }
      
       
	}
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Throws ClassCastException when the activity does not implement OnFooterSelectListener.
	    listener=(OnFooterSelectListener) activity;
	}

	/**
	 * A non-zero count is shown as a number and zero as "+": 3 gives "3" and 0 gives "+". A
	 * negative value is not zero, so it is printed as a number.
	 */
	public void buyTimer(int helpsLeft){
		if (helpsLeft !=0){
			TimerHelpTextView.setText(String.valueOf(helpsLeft));
		}else{
			TimerHelpTextView.setText("+");
		}
	}
	public void buyHint(int hintLeft){
		if (hintLeft !=0){
			HintHelpTextView.setText(String.valueOf(hintLeft));
		}else{
			HintHelpTextView.setText("+");
		}
	}
	
	/**
	 * Same zero-to-"+" rule as buyTimer and buyHint, but both counts are read from the application
	 * object rather than passed in.
	 */
	public void buyHelps(){
		if (application.getTimeHelpsLeft()!=0){
		 	TimerHelpTextView.setText(String.valueOf(application.getTimeHelpsLeft()));
	 	}else{
	 		TimerHelpTextView.setText("+");
	 	}
	 	if (application.getHintHelpsLeft()!=0){
	 		HintHelpTextView.setText(String.valueOf(application.getHintHelpsLeft()));
	 	}else{
	 		HintHelpTextView.setText("+");
	 	}
	}
	
	/**
	 * Same body as buyHelps: both labels are refreshed from the application's current counts.
	 */
	public void setEndlessHelps(){
		
		if (application.getTimeHelpsLeft()!=0){
		 	TimerHelpTextView.setText(String.valueOf(application.getTimeHelpsLeft()));
	 	}else{
	 		TimerHelpTextView.setText("+");
	 	}
	 	if (application.getHintHelpsLeft()!=0){
	 		HintHelpTextView.setText(String.valueOf(application.getHintHelpsLeft()));
	 	}else{
	 		HintHelpTextView.setText("+");
	 	}
	}

}
