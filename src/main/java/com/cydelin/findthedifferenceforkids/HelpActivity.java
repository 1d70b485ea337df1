/*
 * Shows a help picture that matches the app's language and keeps the shared background music in
 * step with this screen's lifecycle. onCreate loads the inventory, applies the stored language as
 * the locale and picks the help image. The isPaused flag sets what the lifecycle does with the
 * music. The header callbacks and Back clear it, so onPause leaves the music playing. Otherwise
 * pause and resume pause and restart the player stored on the application.
 */
package com.cydelin.findthedifferenceforkids;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class HelpActivity extends FragmentActivity implements HeaderFragment.OnSettingsSelectListener {
	
	ListView listOfOffers;
	TextView HelpTextView;
	FindTheDifferenceApplication application;
	/**
	 * True means the next onPause should pause the music. False marks in-app navigation, and the
	 * next onResume sets it back to true.
	 */
	boolean isPaused = true;
	ImageView imgHelp;
	float mx;
	float my;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_activity);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		application = (FindTheDifferenceApplication)getApplication();
		
		imgHelp = (ImageView)findViewById(R.id.imgHelp);
		
		((FindTheDifferenceApplication) this.getApplication()).loadInventory();
		setLocale(((FindTheDifferenceApplication)this.getApplication()).getLanguage());
		// Any code not listed here leaves the image view unchanged.
		switch (((FindTheDifferenceApplication)this.getApplication()).getLanguage()) {
			case "en":imgHelp.setImageResource(R.drawable.help_txt);break;
			case "es":imgHelp.setImageResource(R.drawable.help_txt_es);break;
			case "ru":imgHelp.setImageResource(R.drawable.help_txt_ru);break;
			case "po":imgHelp.setImageResource(R.drawable.help_txt_pt);break;
		}
	}
	
	@Override
	public void onSettingsButtonClicked() {
		isPaused = false;
	}

	@Override
	public void onEarnButtonClicked() {
		isPaused = false;
	}
	
	@Override
    protected void onPause()
    {
        super.onPause();

        if(isPaused){
            if(application.mediaPlayer != null)
                application.mediaPlayer.pause();
        }
    }
	

    @Override
    protected void onResume()
    {
        super.onResume();

        // On a normal resume the music restarts only if it is switched on. Resuming after in-app
        // navigation just resets the flag so that later pauses behave normally.
        if (isPaused) { 

            if (application.mediaPlayer != null) {
                if (application.isMusicOn() && !application.mediaPlayer.isPlaying())
                    application.mediaPlayer.start();
            } else if (application.isMusicOn()) {
                // The player is stored on the application, so other screens reuse this one looping
                // instance instead of creating another.
                application.mediaPlayer = MediaPlayer.create(this, R.raw.game_music_bg);
                application.mediaPlayer.setLooping(true);
                application.mediaPlayer.start();
            }
        } else {
            isPaused = true;
        }
    }
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();

        // This runs after super.onBackPressed has started finishing the activity, but before the
        // onPause that follows, so the music keeps playing.
        isPaused = false;
    }

	/**
	 * Changes both the default Locale and the base context's resource configuration, so later
	 * resource lookups in this activity use the chosen language.
	 */
	private void setLocale(String lang) {
	    Locale myLocale = new Locale(lang);
	    Locale.setDefault(myLocale);
	    Log.v("LOCALE",Locale.getDefault().toString());
	    Configuration conf = new Configuration();
	    conf.locale = myLocale;
	    onConfigurationChanged(conf);
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    getBaseContext().getResources().updateConfiguration(newConfig,getBaseContext().getResources().getDisplayMetrics());
	}
}
