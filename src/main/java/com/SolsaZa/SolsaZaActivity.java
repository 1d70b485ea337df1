/*
 * Runs one round of an endless spot-the-difference game. It picks a random picture other than the
 * last one shown, reads that picture's difference rectangles from an XML asset, and shows two
 * copies where only the first carries the overlay images that make them differ. Taps on either
 * copy go to setTouch, which checks the point against the scaled rectangles; a hit awards coins
 * and time, and a miss shows a fading mark and costs time. Header and footer fragments hold the
 * timer, counters and help buttons, and they call back through the listener methods. Finding the
 * last difference restarts this activity through playNext, and the header's end-of-time callback
 * leads to finishGame and a result screen.
 */
package com.SolsaZa;

import CustomComponents.PictureView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.TalmeFen.GameFooterFragment;
import com.TalmeFen.GameHeaderFragment;
import com.TalmeFen.PauseActivity;
import com.FindtheDifferenceGameDogs.R;
import com.Helper.DifferenceImageItem;
import com.cydelin.findthedifferenceforkids.ChallengeFinishedActivity;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("ClickableViewAccessibility")
public class SolsaZaActivity extends FragmentActivity implements GameFooterFragment.OnFooterSelectListener, GameHeaderFragment.GameFinishedlistener {

	private FindTheDifferenceApplication application;
	/**
	 * Time left, saved in onPause and replayed in onResume after an interruption; it is static so
	 * the value outlives this instance.
	 */
	public static long timerLeft;
	/**
	 * Multiplier from the coordinates in the XML (laid out for a 320 by 200 view) to pixels:
	 * display density, enlarged on large screens.
	 */
	float Scale;

	/**
	 * Differences still to find this round; when it reaches zero the round ends through playNext.
	 */
	private int CurrentDifferences;
	private PictureView Photo1;
	private PictureView Photo2;

	/**
	 * Number of differences shown this round, fixed once onCreate has run; it bounds every loop
	 * over numbers while CurrentDifferences counts down.
	 */
	private int maxDifferencesNum;
	/**
	 * Rectangles for the chosen picture in XML order; their pass flag marks the ones already found
	 * or revealed.
	 */
	private ArrayList<DifferenceImageItem> Differences;
	public static Activity fa;
	/**
	 * Picture id; it must be chosen before parseXML runs, because the parser keeps only the photo
	 * element with this id.
	 */
	int idRandom = 0;

	private boolean challengeMode = false;
	private int starsWon = 0;
	private static long timePerHit;
	private static long timePerError;
	private int currentNumOfErrors = 0;
	private boolean userUsedHelp = false;
	private boolean heighScore = false;

	public static GameHeaderFragment fragmentHeader;
	GameFooterFragment fragmentFooter;
	/**
	 * Coin balance recorded when the round starts.
	 */
	private static int startAmountOfCoins;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arcade_game_activity);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		GameHeaderFragment.timePast = false;
		// Example: density 2 gives Scale 2 on a phone, and 4 on a screen whose diagonal is over 9
		// inches.
		this.Scale = this.getResources().getDisplayMetrics().density;
		fa = this;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Screen diagonal in inches; larger screens get a bigger scale
		double x = Math.sqrt((metrics.widthPixels * metrics.widthPixels)
				+ (metrics.heightPixels * metrics.heightPixels));
		// Example: 1080 by 1920 pixels at 480 dpi gives a diagonal of about 2203 px, which is
		// about 4.59 inches, so Scale is left unchanged.
		double screenInches = x / metrics.densityDpi;

		if (screenInches > 9) {
			Scale=Scale*2;
		} else if (screenInches > 6) {
			Scale=Scale*(float)(1.5);
		}
		application = (FindTheDifferenceApplication) getApplication();

		challengeMode=application.isChallenge();

		CurrentDifferences = application.START_NUMBER_OF_DIFFERENCES;
		final LinearLayout linLayout1 = (LinearLayout) findViewById(R.id.firstRowLinLayout);
		final LinearLayout linLayout2 = (LinearLayout) findViewById(R.id.secondRowLinLayout);

		fragmentHeader = (GameHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerGameFragment);
		fragmentFooter = (GameFooterFragment) getSupportFragmentManager().findFragmentById(R.id.footerGameFragment);

		fragmentHeader.setCurrentCoins(FindTheDifferenceApplication.coinsPerGame);

		timePerError = FindTheDifferenceApplication.TIME_PER_ERROR;
		timePerHit = FindTheDifferenceApplication.TIME_PER_HIT;
		// timerLeft starts at the header's full interval, so a pause before the first tick
		// restores the full time.
		timerLeft = fragmentHeader.startTimerInterval;
		fragmentHeader.initForEndless();
		fragmentFooter.setEndlessHelps();
		// Copied only here, so the later decrements of CurrentDifferences do not change the loop
		// bounds.
		maxDifferencesNum=CurrentDifferences;

		setStartAmountOfCoins(application.getCoins());

		Random rand = new Random();

		// nextInt(n + 1) yields ids 0 to n inclusive, where n is the NumOfPictures string
		// resource.
		idRandom = rand.nextInt(Integer.parseInt(getString(R.string.NumOfPictures)) + 1);

		// Draws again until the id differs from the previous round's, so consecutive rounds never
		// show the same picture; this needs at least two ids to pick from.
		while(idRandom==application.lastPhotoShowedId){
			idRandom = rand.nextInt(Integer.parseInt(getString(R.string.NumOfPictures)) + 1);
		}
		application.lastPhotoShowedId=idRandom;
		Differences = new ArrayList<DifferenceImageItem>();

		// Parse or IO errors are only logged, and Differences keeps whatever was added before the
		// failure.
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			AssetManager assetManager = getAssets();
			InputStream in_s = assetManager.open("dataFindTheDifference.xml");
			parser.setInput(in_s, null);
			parseXML(parser);
			in_s.close();
		} catch (final XmlPullParserException | IOException e1) {
			Log.e("parser", e1.toString());

			e1.printStackTrace();
		}
		// Both views receive the same Differences list, so a pass flag set through either one is
		// visible to both.
		Photo1 = new PictureView(this, Scale, Differences);
		Photo2 = new PictureView(this, Scale, Differences);

		// 320 by 200 scaled, with +0.5f rounding to the nearest pixel; with Scale 2 the view is
		// 640 by 400.
		Photo1.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * Scale + 0.5f), (int) (200 * Scale + 0.5f)));
		Photo1.setBackgroundResource(getResources().getIdentifier("photo" + String.valueOf(idRandom), "drawable", getPackageName()));

		Photo2.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * Scale + 0.5f), (int) (200 * Scale + 0.5f)));
		Photo2.setBackgroundResource(getResources().getIdentifier("photo" + String.valueOf(idRandom), "drawable", getPackageName()));


		// numbers holds the indices 0 to size-1 in shuffled order, so each round shows a random
		// subset of the picture's differences.
		for (int i = 0; i < Differences.size(); i++) {
			numbers.add(i);
		}
		Collections.shuffle(numbers);

		for (int i = 0; i < numbers.size(); i++) {
			Log.v("numbers", String.valueOf(numbers.get(i)));
		}

		// Only the first CurrentDifferences shuffled indices become overlays; Differences must
		// hold at least that many entries.
		for (int i = 0; i < CurrentDifferences; i++) {
			Log.v("endless br razlika", String.valueOf(CurrentDifferences));
			ImageView imageviewRazlika = new ImageView(this);
			// Overlay drawables are named photo<id>_<index+1>, so index 0 uses the suffix 1.
			imageviewRazlika.setImageResource(getResources().getIdentifier("photo" + String.valueOf(idRandom)+"_"+String.valueOf(numbers.get(i)+1), "drawable", getPackageName()));
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The margins put the overlay's top-left corner at the scaled (x1, y1) inside Photo1.
			relativeParams.setMargins((int)(Differences.get(numbers.get(i)).x1*Scale+0.5f), (int)(Differences.get(numbers.get(i)).y1*Scale+0.5f), 0, 0);

			imageviewRazlika.setLayoutParams(relativeParams);

			// Width is the rounded x2 minus the rounded x1; with x1=10, x2=40 and Scale 2 that is
			// 80 - 20 = 60 px.
			int temp=(int) (Differences.get(numbers.get(i)).x2*Scale+0.5f)-(int) (Differences.get(numbers.get(i)).x1*Scale+0.5f);
			imageviewRazlika.getLayoutParams().width=temp;
			temp=(int) (Differences.get(numbers.get(i)).y2*Scale+0.5f)-(int) (Differences.get(numbers.get(i)).y1*Scale+0.5f);
			imageviewRazlika.getLayoutParams().height=temp;
			// Overlays go on Photo1 only, which is what makes the two pictures differ.
			Photo1.addView(imageviewRazlika);
		}
		Photo1.setView(Photo2);
		Photo2.setView(Photo1);
		linLayout1.addView(Photo1);
		linLayout2.addView(Photo2);

		// Returning true on ACTION_DOWN keeps the gesture coming to this view, so the tap is
		// judged on ACTION_UP, at release.
		Photo1.setOnTouchListener(new RelativeLayout.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						return true; // if you want to handle the touch event
					case MotionEvent.ACTION_UP:
						// Taps are ignored once the header has set timePast.
						if(!GameHeaderFragment.timePast){
						setTouch(Photo1, event);}
						return true; // if you want to handle the touch event
				}
				return false;
			}
		});
		Photo2.setOnTouchListener(new RelativeLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						return true; // if you want to handle the touch event
					case MotionEvent.ACTION_UP:
						if(!GameHeaderFragment.timePast){
						setTouch(Photo2, event);}
						return true; // if you want to handle the touch event
				}
				return false;
			}
		});



	}

	/**
	 * Consumes the first shuffled rectangle that strictly contains the tap and is not yet found. A
	 * tap inside an already found rectangle falls through to the miss branch unless another
	 * unfound rectangle also contains it.
	 */
	void setTouch(PictureView vi, MotionEvent event) {

		boolean Pass = false;
		for (int i = 0; i < maxDifferencesNum && !Pass; i++) {
			// Example with Scale 2, x1=10 and x2=40: the tap's x must lie strictly between 20.5
			// and 80.5.
			if(event.getX()>Differences.get(numbers.get(i)).x1*Scale+0.5f)
				if(event.getX()<Differences.get(numbers.get(i)).x2*Scale+0.5f)
					if(event.getY()>Differences.get(numbers.get(i)).y1*Scale+0.5f)
						if(event.getY()<(int) (Differences.get(numbers.get(i)).y2*Scale+0.5f))
							if (Differences.get(numbers.get(i)).pass == false) {
								Differences.get(numbers.get(i)).pass = true;

								Pass = true;
								vi.breakInvalidate=true;
								vi.invalidate();
								DrawHint(numbers.get(i));

								// The reward is based on the time left at the moment of the hit,
								// before the hit bonus is added.
								int scorePerHint = CalculateHitCoins(fragmentHeader.currentTimerInterval);

								this.application.setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + scorePerHint);
								fragmentHeader.decreaseNumberOfDifferences();
								// Adds timePerHit to whatever time remains.
								fragmentHeader.resetTimer(fragmentHeader.currentTimerInterval + timePerHit);
								CurrentDifferences--;
								fragmentHeader.onResume();
							}
		}


				// On a miss the penalty is subtracted only when more than timePerError remains;
				// with 3 units left and a penalty of 5, the timer stays at 3.
				if (Pass == false) {

					DrawHint(event);

					if (application.isSoundOn())
						application.soundPool.play(application.soundIds[2], 1, 1, 1, 0, 1);
					currentNumOfErrors++;
					if (fragmentHeader.currentTimerInterval > timePerError)
						fragmentHeader.resetTimer(fragmentHeader.currentTimerInterval - timePerError);

				} else {
					if (application.isSoundOn())
						application.soundPool.play(application.soundIds[5], 1, 1, 1, 0, 1);
					// The countdown is cancelled before playNext replaces this activity with a new
					// round.
					if (CurrentDifferences == 0) {
						fragmentHeader.countDownTimer.cancel();
						playNext();
					}
				}

	}



	/**
	 * Three tiers: above two thirds of the start interval pays COINS_HIT, above one third pays
	 * COINS_HIT-2, otherwise COINS_HIT-4. Example with a start of 60000: 50000 pays full, 40000
	 * (not strictly above) and 30000 pay -2, and 10000 pays -4. Multiplying before dividing keeps
	 * the two-thirds threshold exact in integer math.
	 */
	private int CalculateHitCoins(long currentTimerInterval) {


		int scorePerHint = 0;

		if (currentTimerInterval > fragmentHeader.startTimerInterval * 2 / 3) {
			scorePerHint = FindTheDifferenceApplication.COINS_HIT;
		} else {
			if (currentTimerInterval > fragmentHeader.startTimerInterval / 3) {
				scorePerHint = FindTheDifferenceApplication.COINS_HIT - 2;
			} else
				scorePerHint = FindTheDifferenceApplication.COINS_HIT - 4;
		}


		return scorePerHint;
	}

	/**
	 * Stops the countdown, counts the finishing round, records a new endless high score when
	 * beaten, then opens the challenge or endless result screen. isPaused is cleared before
	 * leaving so onPause neither pauses the music nor sets exutDuringGame.
	 */
	private void finishGame() {
		fragmentHeader.countDownTimer.cancel();
		FindTheDifferenceApplication.coinsPerGame++;

		Log.d("HIGHSCORE KOJI JE SACUVAN", String.valueOf(((FindTheDifferenceApplication) getApplication()).getHeighscoreEndless()));

		// Strictly greater: equalling the stored high score leaves heighScore false.
		if (FindTheDifferenceApplication.coinsPerGame > ((FindTheDifferenceApplication) getApplication()).getHeighscoreEndless()) {
			((FindTheDifferenceApplication) getApplication()).setHeighscoreEndless();
			heighScore = true;
		}

		if (application.isChallenge()) {
			isPaused = false;
			Intent i = new Intent(this, ChallengeFinishedActivity.class);

			i.putExtra("coinsPerGame", FindTheDifferenceApplication.coinsPerGame);
			startActivity(i);
			finish();
			// The challenge flag is cleared only after the challenge result screen has been
			// started.
			application.setChallenge(false);

		} else {
			isPaused = false;
			Intent i = new Intent(this, EndlessFinishActivity.class);
			i.putExtra("coinsPerGame", FindTheDifferenceApplication.coinsPerGame);
			i.putExtra("heighScore", heighScore);
			startActivity(i);
			 finish();
		}


	}

	/**
	 * Reads the pull events as a small state machine. availableData is true from the start tag of
	 * the photo whose first attribute equals idRandom until that photo's end tag. text keeps the
	 * latest TEXT event, so each coordinate is parsed at its own end tag. Each image end tag adds
	 * an item from the current x1/y1/x2/y2, so a coordinate missing from an image keeps the
	 * previous image's value.
	 */
	private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		boolean availableData = false;

		int eventType = parser.getEventType();
		String text = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {
			// getName is null for TEXT events; tagname is used only in the tag branches.
			String tagname = parser.getName();

			switch (eventType) {
				case XmlPullParser.START_TAG:

					if (!availableData && tagname.equalsIgnoreCase("photo")) {
						Log.v("Parser", "photo tag starts");
						// The photo's first attribute must be an integer; otherwise parseInt
						// throws NumberFormatException, which the catch in onCreate does not
						// handle.
						int tempId = Integer.parseInt(parser.getAttributeValue(0));
						Log.v("Parser", "photo id je" + String.valueOf(tempId));
						if (idRandom == tempId)
							availableData = true;
					}
					if (availableData) {
						if (tagname.equalsIgnoreCase("image"))
							Log.v("Parser", "Image tag starts");
					}
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:

					if (availableData && tagname.equalsIgnoreCase("photo")) {
						availableData = false;
						Log.v("Parser", "photo tag ends");
					} else if (availableData && tagname.equalsIgnoreCase("image")) {
						Log.v("Parser", "image tag ends");
						DifferenceImageItem di = new DifferenceImageItem(x1, y1, x2, y2);
						Log.v("PARSED ITEM", String.valueOf(di.x1) + " " + String.valueOf(di.y1) + " " + String.valueOf(di.x2) + " " + String.valueOf(di.y2));
						Differences.add(di);
					} else if (availableData && tagname.equalsIgnoreCase("x1")) {
						Log.v("Parser", "x1 " + text);
						x1 = Integer.parseInt(text);
					} else if (availableData && tagname.equalsIgnoreCase("x2")) {
						Log.v("Parser", "x2 " + text);
						x2 = Integer.parseInt(text);
					} else if (availableData && tagname.equalsIgnoreCase("y1")) {
						Log.v("Parser", "y1 " + text);
						y1 = Integer.parseInt(text);
					} else if (availableData && tagname.equalsIgnoreCase("y2")) {
						Log.v("Parser", "y2 " + text);
						y2 = Integer.parseInt(text);
					}
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * isPaused is cleared so the lifecycle calls caused by opening the pause screen neither pause
	 * the music nor save timerLeft; the countdown is stopped here instead. The "endless" extra
	 * tells PauseActivity which game opened it.
	 */
	@Override
	public void onPauseButtonClicked() {
		isPaused=false;
		if (application.isSoundOn())
			application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1);

		fragmentHeader.countDownTimer.cancel();
		Intent i = new Intent(this, PauseActivity.class);
		i.putExtra("activity", "endless");
		startActivity(i);
	}

	/**
	 * Free hint helps are used first; then a help costs COINS_PER_HELP coins; otherwise an error
	 * sound and a toast are all that happen.
	 */
	@Override
	public void onHintHelpClicked() {
		if(application.getHintHelpsLeft() > 0)
		{
			if (application.isSoundOn())
				application.soundPool.play(application.soundIds[7], 1, 1, 1, 0, 1);

			userUsedHelp=true;
			application.hintHelpUsed();
			fragmentFooter.buyHelps();
			showHint();
		}
		else
		{
			if(application.getCoins()>= FindTheDifferenceApplication.COINS_PER_HELP)
			{
				if (application.isSoundOn())
					application.soundPool.play(application.soundIds[7], 1, 1, 1, 0, 1);

				userUsedHelp=true;
				application.setCoins(application.getCoins() - FindTheDifferenceApplication.COINS_PER_HELP);
				showHint();
				fragmentHeader.onResume();
			}
			else
			{
				if (application.isSoundOn())
					application.soundPool.play(application.soundIds[2], 1, 1, 1, 0, 1);
				Toast.makeText(this, getString(R.string.notEnoughCoins), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same order as the hint help: a free help first, then coins, then the error toast. Each
	 * successful path adds TIME_PER_HELP to the header timer.
	 */
	@Override
	public void onTimeHelpClicked() {

		if(application.getTimeHelpsLeft() > 0)
		{
			if (application.isSoundOn())
				application.soundPool.play(application.soundIds[7], 1, 1, 1, 0, 1);

			userUsedHelp=true;
			application.timeHelpUsed();
			fragmentHeader.increaseTimer(FindTheDifferenceApplication.TIME_PER_HELP);
			fragmentFooter.buyHelps();
		}
		else
		{
			if(application.getCoins()>= FindTheDifferenceApplication.COINS_PER_HELP)
			{
				userUsedHelp=true;
				if (application.isSoundOn())
					application.soundPool.play(application.soundIds[7], 1, 1, 1, 0, 1);

				fragmentHeader.increaseTimer(FindTheDifferenceApplication.TIME_PER_HELP);
				application.setCoins(application.getCoins() - FindTheDifferenceApplication.COINS_PER_HELP);
				fragmentHeader.onResume();
			}
			else
			{
				if (application.isSoundOn())
					application.soundPool.play(application.soundIds[2], 1, 1, 1, 0, 1);
				Toast.makeText(this, getString(R.string.notEnoughCoins), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reveals the first unfound difference in shuffled order and pays the full COINS_HIT whatever
	 * the time left, unlike a tap. Each already found difference passed on the way plays the error
	 * sound. Example: if the first two shuffled entries are found, two error sounds play, then the
	 * success sound. The round ends if this was the last difference.
	 */
	private void showHint()
	{
		boolean Pass = false;
		for (int i = 0; i < maxDifferencesNum && !Pass; i++) {
			if (Differences.get(numbers.get(i)).pass == false) {
				if (application.isSoundOn())
					application.soundPool.play(application.soundIds[5], 1, 1, 1, 0, 1);
				Differences.get(numbers.get(i)).pass = true;
				CurrentDifferences--;

				DrawHint(numbers.get(i));
				Photo1.breakInvalidate=true;
				Photo1.invalidate();
			    this.application.setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + FindTheDifferenceApplication.COINS_HIT);
				fragmentHeader.decreaseNumberOfDifferences();
				fragmentHeader.onResume();
				if (CurrentDifferences == 0) {
					fragmentHeader.countDownTimer.cancel();
					playNext();
				}
				Pass = true;
			} else {
				if (application.isSoundOn())
					application.soundPool.play(application.soundIds[2], 1, 1, 1, 0, 1);
			}
		}
	}
	/**
	 * Puts a circle on both views at the difference's scaled top-left corner, using the
	 * end-of-game image once discoverAllDifferences is set. Both images share one LayoutParams
	 * object.
	 */
	public void DrawHint(int i){
		ImageView hitImage1 = new ImageView(this);
		ImageView hitImage2 = new ImageView(this);
		if(discoverAllDifferences){
			hitImage1.setImageResource(getResources().getIdentifier("circle_hint_end", "drawable", getPackageName()));
			hitImage2.setImageResource(getResources().getIdentifier("circle_hint_end", "drawable", getPackageName()));
		}
		else{
			hitImage1.setImageResource(getResources().getIdentifier("circle_hint", "drawable", getPackageName()));
			hitImage2.setImageResource(getResources().getIdentifier("circle_hint", "drawable", getPackageName()));
		}
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins((int)(Differences.get(i).x1*Scale+0.5f), (int)(Differences.get(i).y1*Scale+0.5f), 0, 0);

		hitImage1.setLayoutParams(relativeParams);
		hitImage2.setLayoutParams(relativeParams);
		Photo1.addView(hitImage1);
		Photo2.addView(hitImage2);
	}

	/**
	 * Marks a miss at the raw touch position; the mark fades over 550 ms, and setFillAfter keeps
	 * it invisible afterwards, though the views stay attached.
	 */
	public void DrawHint(MotionEvent event){
		ImageView hitImage1 = new ImageView(this);
		ImageView hitImage2 = new ImageView(this);
		hitImage1.setImageResource(getResources().getIdentifier("hit_wrong", "drawable", getPackageName()));
		hitImage2.setImageResource(getResources().getIdentifier("hit_wrong", "drawable", getPackageName()));
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins((int)(event.getX()), (int)(event.getY()), 0, 0);

		hitImage1.setLayoutParams(relativeParams);
		hitImage2.setLayoutParams(relativeParams);
		Photo1.addView(hitImage1);
		Photo2.addView(hitImage2);

		AlphaAnimation disappear = new AlphaAnimation(1, 0);
		disappear.setFillAfter(true);
		disappear.setDuration(550);
		hitImage1.startAnimation(disappear);
		hitImage2.startAnimation(disappear);
	}

	/**
	 * True means a pause or resume is a real interruption. Code paths that start another activity
	 * from here set it false, and onResume sets it back to true.
	 */
	boolean isPaused=true;
	@Override
	protected void onResume() {

		super.onResume();

		// The music is resumed if the player exists, otherwise created looping, and only when
		// music is enabled.
		if (isPaused) {
			if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
				if (((FindTheDifferenceApplication) getApplication()).isMusicOn()) {
					if (!((FindTheDifferenceApplication) getApplication()).mediaPlayer.isPlaying())
						((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
				}
			} else {
				if (((FindTheDifferenceApplication) getApplication()).isMusicOn()) {
					((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer.create(this, R.raw.game_music_bg);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer.setLooping(true);
					((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
				}
			}
		} else
			isPaused = true;

		// Set by onPause during an interruption; on return the countdown is restarted from the
		// saved timerLeft.
		if (((FindTheDifferenceApplication) getApplication()).exutDuringGame) {
			((FindTheDifferenceApplication) getApplication()).exutDuringGame = false;
			fragmentHeader.countDownTimer.cancel();
			fragmentHeader.resetTimer(timerLeft);
		}

	}


	@Override
	protected void onPause() {
		super.onPause();
		if (isPaused) {
			if(((FindTheDifferenceApplication) getApplication()).mediaPlayer != null)
			{
				((FindTheDifferenceApplication) getApplication()).mediaPlayer.pause();
			}

			// timerLeft is updated only when the header fragment exists.
			if (fragmentHeader != null)
				timerLeft = fragmentHeader.getTimeLeft();
			if (fragmentHeader.countDownTimer != null)
				fragmentHeader.countDownTimer.cancel();


			((FindTheDifferenceApplication) getApplication()).exutDuringGame = true;
		}
	}



	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onFinishedGame() {
		finishGame();
	}

	/**
	 * Starts a fresh instance of this activity for the next round, whose onCreate picks a new
	 * picture. isPaused is cleared so the music keeps playing across the switch.
	 */
	public void playNext(){
		FindTheDifferenceApplication.coinsPerGame++;
		isPaused=false;
		Intent i = new Intent(this, SolsaZaActivity.class);
		startActivity(i);
		finish();


	}

	@Override
    public void onBackPressed() {
        isPaused=false;
         if(application.isSoundOn())
                application.soundPool.play(application.soundIds[0],1,1,1,0,1);


        fragmentHeader.countDownTimer.cancel();
        Intent i = new Intent(this,PauseActivity.class);
        i.putExtra("activity","endless");
        startActivity(i);
    }



	public static int getStartAmountOfCoins() {
		return startAmountOfCoins;
	}

	public void setStartAmountOfCoins(int startAmountOfCoins) {
		SolsaZaActivity.startAmountOfCoins = startAmountOfCoins;
	}

/**
 * Shuffled indices into Differences; the first maxDifferencesNum entries are this round's
 * differences.
 */
ArrayList<Integer> numbers=new ArrayList<Integer>();

/**
 * Switches DrawHint to the end-of-game circle; only discoverDifferences sets it.
 */
boolean discoverAllDifferences=false;

	/**
	 * Marks and circles every remaining difference without changing coins or the timer. Each outer
	 * pass scans from j for the next unfound entry. j counts the reveals made so far, and every
	 * revealed entry lies before the next unfound position, so that position is never below j.
	 * Example: entry 0 found and entries 1 and 2 unfound gives reveals at 1 and then at 2.
	 */
	@Override
	public void discoverDifferences() {

		discoverAllDifferences=true;
		int br=CurrentDifferences;
		int j=0;
		while(br>0){

			boolean temp=false;
			for(int i=j;i<maxDifferencesNum && !temp;i++){
				if(Differences.get(numbers.get(i)).pass==false){
					j++;
					Differences.get(numbers.get(i)).pass=true;

					DrawHint(numbers.get(i));
					br--;
					Photo1.breakInvalidate=true;
					Photo1.invalidate();
					temp=true;
					fragmentHeader.onResume();
				}
			}

		}

	}

}
