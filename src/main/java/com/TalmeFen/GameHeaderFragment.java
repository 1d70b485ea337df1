/*
 * Runs the game screen's header: remaining time, coins, differences left and the level label, plus
 * the round's countdown. The instance is retained, and onCreate stores the application object
 * before onCreateView uses it for fonts and starting values. resetTimer always replaces any
 * running countdown. When time runs out, the host activity (cast in onAttach to
 * GameFinishedlistener) first gets discoverDifferences and then onFinishedGame 2000 ms later.
 * setLevel picks the start time and the number of differences from a difficulty tier and restarts
 * the countdown. The talmeFenMode flag decides whether the level label reads "current/total" or
 * the endless counter.
 */
package com.TalmeFen;

import CustomComponents.AutoResizeTextView;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FindtheDifferenceGameDogs.R;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;

public class GameHeaderFragment extends Fragment{
	
	AutoResizeTextView Coins;
	TextView Timer, Differences, Level;
	/**
	 * numOfDifferences counts down as differences are found; currLevel and numOfLevels only feed
	 * the "current/total" label.
	 */
	int numOfDifferences, currLevel, numOfLevels;	
	
	/**
	 * Passed straight to resetTimer, so it is treated as milliseconds.
	 */
	public int startTimerInterval;
	/**
	 * Remaining milliseconds as of the last tick, or 0 until the first tick. increaseTimer and
	 * decreaseTimer build the next countdown from this value.
	 */
	public long currentTimerInterval;
	public CountDownTimer countDownTimer;
	
	public CountDownTimer discoverAllDifferencesTimer;
	
	public GameFinishedlistener gameFinishedlistener;
	private FindTheDifferenceApplication application;
	
	
	/**
	 * True after initForArcade, false after initForEndless; updateFragment uses it to choose the
	 * level label format.
	 */
	boolean talmeFenMode=false;
	boolean lastTenSeconds=false;
		
	/**
	 * Static, so it is shared by every instance; it is set true when a countdown reaches its end.
	 */
	public static boolean timePast=false;
	
	public interface GameFinishedlistener{
		public void onFinishedGame();
		public void discoverDifferences();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_game_header, container, false);
		
		Timer=(TextView) v.findViewById(R.id.gameHeaderTimerTextView);
		Coins=(AutoResizeTextView) v.findViewById(R.id.gameHeaderCoinsTextView);
		Differences=(TextView) v.findViewById(R.id.gameHeaderDifferencesTextView);
		Level=(TextView) v.findViewById(R.id.gameHeaderLevelCurrTextView);
		
		// application was already assigned in onCreate, which runs before onCreateView.
		Timer.setTypeface(application.getFontStyle());
		Coins.setTypeface(application.getFontStyle());
		Differences.setTypeface(application.getFontStyle());
		Level.setTypeface(application.getFontStyle());
		
		// Starting values until setLevel picks tier-specific ones. Because the instance is
		// retained, a rebuilt view resets these here as well.
		numOfDifferences=application.START_NUMBER_OF_DIFFERENCES;
		startTimerInterval=application.START_TIME;
		
		// The coin label gets a "_" prefix here, while updateFragment writes it without one.
		Coins.setText("_"+String.valueOf(application.getCoins()));
		Differences.setText(String.valueOf(numOfDifferences));
		return v;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        gameFinishedlistener = (GameFinishedlistener)activity;
    }
	
	public void initForEndless(){
		talmeFenMode=false;		
		// Shows coinsPerGame + 1, so a count of 0 displays "1".
		Level.setText(String.valueOf(application.coinsPerGame+1));
		Log.v("INIT FOR ENDLESS", String.valueOf(application.coinsPerGame));
	}
	public void initForArcade(){
		talmeFenMode=true;
		// Before setLevel has run, both values are 0 and the label reads "0/0".
		Level.setText(String.valueOf(currLevel)+"/"+String.valueOf(numOfLevels));
	}
	
	public void setLevel(int current, int allLvl){
		currLevel=current;
		numOfLevels=allLvl;
		Level.setText(String.valueOf(currLevel)+"/"+String.valueOf(numOfLevels));
		
		//if hardnes level raised then reduce time
		switch (currLevel/12) {
			case 0:
				startTimerInterval=application.START_TIME;
				numOfDifferences=application.START_NUMBER_OF_DIFFERENCES;
				break;
			case 1:
				startTimerInterval=application.START_TIME-application.TIME_PER_LEVEL_HARDNESS;
				numOfDifferences=application.START_NUMBER_OF_DIFFERENCES+1;
				break;
			case 2:
				startTimerInterval=application.START_TIME-application.TIME_PER_LEVEL_HARDNESS*2;
				numOfDifferences=application.START_NUMBER_OF_DIFFERENCES+2;
				break;
			case 3:
				startTimerInterval=application.START_TIME-application.TIME_PER_LEVEL_HARDNESS*3;
				numOfDifferences=application.START_NUMBER_OF_DIFFERENCES+3;
				break;

			// Levels of 48 and above keep whatever time and difference count were set before.
			default:
				break;
		}
		resetTimer(startTimerInterval);
	}
	
	public void onFinishedGame(){
		gameFinishedlistener.onFinishedGame();
	}
	public void discoverDifferences(){
		gameFinishedlistener.discoverDifferences();
	}
	/**
	 * millis goes straight to CountDownTimer, and negative values are clamped to 0. Any running
	 * timer is cancelled first, so only one countdown ever ticks.
	 */
	public void resetTimer (long millis){	
		if (countDownTimer!=null){		
			countDownTimer.cancel();
			countDownTimer=null;
		}		
		long c=(millis<0)?0:millis;				
		// Ticks every 1000 ms, so the label updates about once a second.
		countDownTimer=new CountDownTimer(c , 1000){
			public void onTick(long millisUntilFinished  ) 
			{				
				currentTimerInterval=millisUntilFinished;
				if (application.isSoundOn()){
					// With sound on, every tick below 10000 ms plays sound index 9, giving a beep
					// roughly each second in the last ten seconds.
					if (currentTimerInterval<10000){
						application.soundPool.play(application.soundIds[9], 1, 1, 1, 0, 1f);
					}
				}
				// Integer division shows whole seconds: 9500 ms displays "9".
				Timer.setText(String.valueOf(currentTimerInterval/1000));				
			}									          
		    public void onFinish() 
		    {
		    	timePast=true;
		    	countDownTimer.cancel();
		    	Timer.setText("00");
		    	if (application.isSoundOn()){
					application.soundPool.play(application.soundIds[8], 1, 1, 1, 0, 1f);
				}
		    	// The differences are revealed first; onFinishedGame follows 2000 ms later through
		    	// discoverAllDifferencesTimer.
		    	discoverDifferences();
		    	timerForDiscoverAllDifferences(2000);		    	
		    }		   
		 };
		 countDownTimer.start();
	}
	
	/**
	 * Uses a CountDownTimer only as a one-shot delay: onTick does nothing and onFinish ends the
	 * game. Each call creates a new timer and stores it in the field.
	 */
	public void timerForDiscoverAllDifferences(long millis){		
		 discoverAllDifferencesTimer=new CountDownTimer(millis,1000){
			public void onTick(long millisUntilFinished) {
				
			}
			public void onFinish() {
				onFinishedGame();
			}
		};
		discoverAllDifferencesTimer.start();		
	}
	
	/**
	 * Restarts from the last tick value plus the extra time: 15000 ms left plus 5000 starts a new
	 * 20000 ms countdown.
	 */
	public void increaseTimer(long millis){
		resetTimer(currentTimerInterval+millis);
	}
	public void decreaseTimer(long millis){
		// The game ends when the penalty is equal to or greater than the time left, so 5000 left
		// minus 5000 ends it. This path calls onFinishedGame directly, skipping
		// discoverDifferences and the 2000 ms delay.
		if (currentTimerInterval>millis)
			resetTimer(currentTimerInterval-millis);
		else{
			onFinishedGame();
			countDownTimer.cancel();
		}
	}
	
	/**
	 * There is no lower bound; the caller must check getNumberOfDifferencesLeft to notice zero.
	 */
	public void decreaseNumberOfDifferences(){
		numOfDifferences--;
		Differences.setText(String.valueOf(numOfDifferences));
	}
	public int getNumberOfDifferencesLeft(){
		return numOfDifferences;
	}
	public long getTimeLeft(){
		return currentTimerInterval;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the timers and counters across configuration changes.
		// onCreate does not run again then, so application stays set for the next onCreateView.
		setRetainInstance(true);
		application=(FindTheDifferenceApplication) getActivity().getApplication();
	}
	
	/**
	 * Rewrites every label from the current fields; it is called on each onResume, so a recreated
	 * view shows the retained state.
	 */
	public void updateFragment(){
		Coins.setText(String.valueOf(application.getCoins()));		
		Differences.setText(String.valueOf(numOfDifferences));
		if (talmeFenMode)
			Level.setText(String.valueOf(currLevel)+"/"+String.valueOf(numOfLevels));
		else
			Level.setText(String.valueOf(application.coinsPerGame+1));
		Log.v("UPDATE FRAGMENT", "UPDATED");
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		updateFragment();
	}
	
	public void setCurrentCoins(int coinsPerGame){
		// The level label is reused to show the coins earned, e.g. 3 gives "+3", and the countdown
		// restarts from the current start interval.
		Level.setText("+"+String.valueOf(coinsPerGame));
		resetTimer(startTimerInterval);
	}
}
