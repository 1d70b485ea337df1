/*
 * Shows a swipeable map of level pages with pulsing previous and next arrows. Tapping a level goes
 * through the static levelSelected, which turns the page and slot into an absolute level and
 * either opens TalmeFenActivity or shows a locked-level dialog. The static fields (application,
 * activity, currentLevelGrid) are set in onCreate and shared with those static methods, so
 * onCreate must run before them. isPaused decides whether onPause pauses the background music. It
 * is cleared before this screen opens settings, earn, a level or goes back, so the music keeps
 * playing, and onResume sets it true again. A logout broadcast finishes the activity.
 */
package com.cydelin.findthedifferenceforkids;

import CustomComponents.AlertInfo;
import CustomComponents.PagerGalleryAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.TalmeFen.TalmeFenActivity;
import com.Helper.DepthPageTransformer;

public class ArcadeMapActivity extends FragmentActivity implements  HeaderFragment.OnSettingsSelectListener{
	

    private static ViewPager pager;
    private static PagerGalleryAdapter _PagerAdapter;
    /**
     * Index of the visible map page. Every arrow click and scroll-state change updates it, and
     * levelSelected uses it to offset the tapped slot. Being static, it keeps its value after this
     * activity is recreated in the same process.
     */
    static int currentLevelGrid = 0;  
    static FindTheDifferenceApplication application;
    public static ImageView prevImageView;
    public static ImageView nextImageView;
    HeaderFragment  headerFragment;
    private static Activity activity;
    /**
     * True means leaving this screen should pause the music. The navigation handlers clear it so
     * onPause skips the pause, and onResume restores it.
     */
    static boolean isPaused = true;
    private BroadcastReceiver mBroadcastReceiver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets a logout broadcast close this screen; the receiver is unregistered in onDestroy.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.package.ACTION_LOGOUT");
		mBroadcastReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	         Log.d("onReceive","Logout in progress");
	         finish();
	      }
	    };
	    
	    registerReceiver(mBroadcastReceiver, mIntentFilter);

		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.arcade_level_map_layout);
		 application = ((FindTheDifferenceApplication)getApplication());
		 application.clicked = false;
		 application.setLocale(application.getLanguage());
	      ((FindTheDifferenceApplication)getApplication()).isPaused = true;
	      application.LoadUsersLevels();
	      
	      // Kept so the static lockedLevel has a context for its dialog.
	      activity = this;
	      
	        pager = (ViewPager) findViewById(R.id.pager);
	        	_PagerAdapter = new PagerGalleryAdapter(this);
	        pager.setAdapter(_PagerAdapter);
	        pager.setPageTransformer(true, new DepthPageTransformer());
	        // Reopens the page the user last viewed instead of page 0.
	        pager.setCurrentItem(currentLevelGrid);
	        
	        prevImageView = (ImageView)findViewById(R.id.PreviewImageView);
	        nextImageView = (ImageView)findViewById(R.id.NextImageView);
	        // Both arrows share one pulse animation with a 550 ms period that repeats forever.
	        Animation scalanimation = AnimationUtils.loadAnimation(this, R.anim.pulse_arrows);
	        scalanimation.setDuration(550);
	        scalanimation.setRepeatCount(Animation.INFINITE);
	        prevImageView.startAnimation(scalanimation);
	        // Page 0 has no previous page and the last page no next one; the scroll-state listener
	        // recomputes both arrows after any swipe.
	        if(currentLevelGrid == 0)
	        	prevImageView.setVisibility(View.GONE);
	        nextImageView.startAnimation(scalanimation);
	        if(currentLevelGrid == _PagerAdapter.getCount()-1)
	        	nextImageView.setVisibility(View.GONE);
	         // refreshArcadeMap, called on every onResume, calls this fragment's onResume
	         // directly.
	         headerFragment = (HeaderFragment)getSupportFragmentManager()
		                .findFragmentById(R.id.headerFragment);
	         
		  setListeners();
	}
	
    public void setListeners(){
    	prevImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			       if (application.isSoundOn()) {
		                application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
		            }
			       
			       // At page 0 the click only plays the sound; currentLevelGrid is still synced
			       // below.
			       if( pager.getCurrentItem() > 0)
			        {
			        	pager.setCurrentItem(pager.getCurrentItem() - 1);

			        	if( pager.getCurrentItem() == 0)
			        		prevImageView.setVisibility(View.GONE);
			        	
			            // Both branches make the next arrow visible again, since stepping back
			            // always leaves a page ahead.
			            if(nextImageView.getVisibility() == View.INVISIBLE)
			            	nextImageView.setVisibility(View.VISIBLE);
			            else if(nextImageView.getVisibility() == View.GONE)
			            	nextImageView.setVisibility(View.VISIBLE);
			        }
			    currentLevelGrid = pager.getCurrentItem();

			}
		});
    	nextImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			       if (application.isSoundOn()) {
		                application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
		            }
			       
			       // Example: with 5 pages and page 3 shown, the pager moves to 4, which equals
			       // count-1, so the next arrow is hidden.
			       if( (_PagerAdapter.getCount()-1) > pager.getCurrentItem())
			        {
			        	pager.setCurrentItem(pager.getCurrentItem() + 1);

			        	if( (_PagerAdapter.getCount()-1) == pager.getCurrentItem())
			        		nextImageView.setVisibility(View.GONE);
			        	
			            if(prevImageView.getVisibility() == View.INVISIBLE)
			            	prevImageView.setVisibility(View.VISIBLE);
			            else if(prevImageView.getVisibility() == View.GONE)
			            	prevImageView.setVisibility(View.VISIBLE);
			        }  
			    currentLevelGrid = pager.getCurrentItem();

			}
		});
    	
    	pager.setOnPageChangeListener(new  ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) { }
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int state) {
		        // Runs on every scroll-state change, so arrow visibility and currentLevelGrid
		        // follow swipes as well as clicks.
		        if(  pager.getCurrentItem() == 0)
		        {
		               nextImageView.setVisibility(View.VISIBLE);
		               prevImageView.setVisibility(View.GONE);
		        }
		        else if(pager.getCurrentItem() ==  (_PagerAdapter.getCount()-1))
		        {
		               nextImageView.setVisibility(View.GONE);
		               prevImageView.setVisibility(View.VISIBLE);
		        }
		        else
		        {
		            prevImageView.setVisibility(View.VISIBLE);
		            nextImageView.setVisibility(View.VISIBLE);
		        }
		        currentLevelGrid = pager.getCurrentItem();
			}
		});
    }
    
	 @Override
		public void onSettingsButtonClicked() {
		 
		 	// Clearing the flag keeps the music playing into Settings, because onPause then skips
		 	// pausing it.
		 	isPaused =false;
		 	((FindTheDifferenceApplication)getApplication()).isPaused = false;
		 	if (application.isSoundOn()) {
	            application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
	        }
		        Intent i = new Intent(this, Settings.class);
		        startActivity(i);
		  }
	 
	 @Override
		public void onEarnButtonClicked() {
		 
		 	isPaused =false;
		 	((FindTheDifferenceApplication)getApplication()).isPaused = false;
		 	if (application.isSoundOn()) {
	            application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
	        }
		        Intent i = new Intent(this, EarnActivity.class);
		        startActivity(i);
		  }
    
    /**
     * Puts a new adapter on the pager and returns to currentLevelGrid, after refreshing the
     * header.
     */
    public void refreshArcadeMap()
    {
    	headerFragment.onResume();
    	_PagerAdapter = new PagerGalleryAdapter(this);
        pager.setAdapter(_PagerAdapter);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setCurrentItem(currentLevelGrid);
    }
    
    
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables level taps after coming back from a level or a dialog.
		application.clicked = false;
		refreshArcadeMap();
		// A true flag means the screen was left some other way, so the music is resumed or created
		// if music is on. Otherwise the music was never paused and only the flag is reset.
		if(isPaused)
		{
			if(((FindTheDifferenceApplication)getApplication()).mediaPlayer != null)
			{
				if(((FindTheDifferenceApplication)getApplication()).isMusicOn())
				{
					if(!((FindTheDifferenceApplication)getApplication()).mediaPlayer.isPlaying())
						((FindTheDifferenceApplication)getApplication()).mediaPlayer.start();
				}
			}
			else
			{
				// Creates the looping background player when none exists yet and music is enabled.
				if(((FindTheDifferenceApplication)getApplication()).isMusicOn()){
				((FindTheDifferenceApplication)getApplication()).mediaPlayer = MediaPlayer.create(this, R.raw.game_music_bg);
				((FindTheDifferenceApplication)getApplication()).mediaPlayer.setLooping(true);
				((FindTheDifferenceApplication)getApplication()).mediaPlayer.start();
				}
			}
		}
		else
			isPaused = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only when the screen is left without one of its own navigation actions.
		if(isPaused)
		{
			if(((FindTheDifferenceApplication)getApplication()).mediaPlayer != null)
				((FindTheDifferenceApplication)getApplication()).mediaPlayer.pause();
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Relies on the static activity and application set in onCreate. The dialog's cancel listener
	 * clears clicked so levels can be tapped again.
	 */
	public static void lockedLevel(){
	  if (application.isSoundOn()) {
          application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
      }
			AlertInfo alert = new AlertInfo(activity,activity.getString(R.string.messageLevelLocked),0);
			// Its buttons and back clear clicked; a touch outside only cancels it.
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					application.clicked = false;
				}
			});
			alert.show();
	 }
	
	public static void levelSelected(Context context, int level)
	{
		// Blocks repeated taps. The flag is reset on the open path, in onResume and when the
		// locked dialog closes.
		if(!application.clicked){
		application.clicked = true;
		
		// each map page holds 12 levels
		int levelVal = (currentLevelGrid*PagerGalleryAdapter.LEVELS_PER_PAGE) + (level);
	    // A level opens when its index is at most the number of scored levels, so size() 4 opens
	    // indexes 0 to 4 and locks 5 onward.
	    if (levelVal <= FindTheDifferenceApplication.ArcadeScoresByLevel.size())
	        {
		      // Cleared right away because no dialog follows on this path; onResume clears it
		      // again on return.
		      application.clicked = false;
	          isPaused = false;
		      if (application.isSoundOn()) {
	                application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
	            }
		      Intent i = new Intent(context, TalmeFenActivity.class);
			    	// The activity receives a one-based number, so levelVal 0 is sent as 1.
			    	i.putExtra("levelVal",  levelVal + 1);
			    	context.startActivity(i);
	        }
	     else
	        {
	                  // The locked path plays sound index 3 instead of the usual click sound 0.
	                  if (application.isSoundOn()) {
	                      application.soundPool.play(application.soundIds[3], 1, 1, 1, 0, 1f);
	                 }
	        	 lockedLevel();
	        }
		}
	}
    @Override
    public void onBackPressed() {
	     if (application.isSoundOn()) {
	         application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
	     }
	     super.onBackPressed();
	     // Clearing the flag means the onPause that follows while finishing leaves the music
	     // playing.
	     isPaused = false;
    }
    
}
