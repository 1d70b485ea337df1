/*
 * Runs one arcade level of a spot-the-difference game. It picks a photo, reads that photo's
 * difference rectangles from an XML asset, overlays a shuffled subset of them on the top picture,
 * and judges taps on either picture against those rectangles. Hits and hints mark a rectangle
 * found, draw circles, and adjust coins, points and the header fragment's countdown; misses cost
 * time. When none remain, or the header calls back, finishGame rates stars, stores the record and
 * opens the results screen. The isPaused and exutDuringGame flags decide when onPause and onResume
 * save and restore the timer and music.
 */
package com.TalmeFen;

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

import com.FindtheDifferenceGameDogs.R;
import com.Helper.DifferenceImageItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cydelin.findthedifferenceforkids.FindTheDifferenceApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the callbacks of the footer's and header's listener interfaces; the header fragment
 * owns the countdown timer, which this activity cancels, resets and extends.
 */
@SuppressLint("ClickableViewAccessibility")
public class TalmeFenActivity extends FragmentActivity implements GameFooterFragment.OnFooterSelectListener, GameHeaderFragment.GameFinishedlistener{

    /**
     * Photo1 carries the difference overlays, so it is the altered picture; Photo2 shows only the
     * base photo. Both are built with the same Differences list.
     */
    private PictureView Photo1, Photo2;
    /**
     * In-play differences still unfound; starts equal to maxDifferencesNum and reaching zero on a
     * hit or hint triggers finishGame.
     */
    private int CurrentDifferences;
    /**
     * How many differences are in play this level; also the bound for every scan of the shuffled
     * index list number.
     */
    private int maxDifferencesNum;
    /**
     * Pixel multiplier for the XML coordinates, which share units with the 320 by 200 base picture
     * size; onCreate enlarges it on large screens.
     */
    float Scale;
    /**
     * Id of the chosen photo; it selects both the drawable names and which photo element parseXML
     * keeps, so it must be set before parsing.
     */
    int idRandom = 0;
    /**
     * Every difference rectangle of the chosen photo in XML order; pass marks one as found.
     */
    private ArrayList<DifferenceImageItem> Differences;
    /**
     * Free uses left; once zero, each use costs COINS_PER_HELP coins.
     */
    private int TimeHelpLeft = 1;
    private int HintHelpLeft = 1;
    private static long timePerError, timePerHit; //time taken on a miss and added on a hit
    /**
     * Static, so it outlives this activity instance; onPause writes it and onResume restarts the
     * countdown from it.
     */
    static long timerLeft; //time left when user leaves screen and returns back
    /**
     * Level score: plus COINS_HIT per hit or hint, minus COINS_PER_HELP per paid help; compared
     * with the stored best in finishGame.
     */
    private int currentPoints = 0;
    private int starsWon = 0;  //every lvl has 3 stars
    /**
     * Misses so far; drives the star rating in getStarsBonus.
     */
    private int currentNumOfErrors = 0;
    private boolean userUsedHelp = false;
    /**
     * Set when finishGame stores a better or first score; passed to the results screen.
     */
    private boolean heighScore = false;
    private boolean levelFailed = false; //if timer ends before finished level, level failed
    GameFooterFragment fragmentFooter;
    private FindTheDifferenceApplication application;
    private int levelValue;
    private static int startAmountOfCoins;
    private InterstitialAd interstitial;
    /**
     * Static handle to the header fragment, so other classes can reach it while this activity
     * lives.
     */
    public static GameHeaderFragment fragmentHeader;
    public static Activity fa;
    /**
     * True while the player is in the game. The pause button, back key and finishGame clear it
     * just before starting another activity, so the following onPause skips saving; onResume then
     * sets it back to true.
     */
    boolean isPaused = true;
    /**
     * Set by the reveal callback so later circles use the end-of-game drawable.
     */
    boolean discoverAllDifferences = false;
    /**
     * Indices into Differences in shuffled order; only the first maxDifferencesNum are in play.
     */
    ArrayList<Integer> number = new ArrayList<Integer>();

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arcade_game_activity);
        // Static flag shared with the header; taps are ignored while it is true, so each new game
        // must clear it.
        GameHeaderFragment.timePast = false; //set initial condition

        // Hardware volume keys then adjust the music stream used by the background player.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //initialisation of ad
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Without Play services the interstitial stays null and displayInterstitial does nothing.
        if (status == ConnectionResult.SUCCESS) {  // You have google services
            initialiseInterestial();
        }

        Intent mIntent = getIntent();
        // Defaults to 0 when the extra is missing.
        levelValue = mIntent.getIntExtra("levelVal", 0);
        Scale = getResources().getDisplayMetrics().density;
        fa = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen diagonal in inches from pixel size and density; e.g. 1080 by 1920 at 480 dpi
        // gives about 2203 / 480 ≈ 4.6, so Scale stays at the plain density.
        double diagonalInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        // Above 9 inches the density is doubled, above 6 inches multiplied by 1.5; pictures and
        // every rectangle grow by the same factor, so hit boxes stay aligned.
        if (diagonalInches > 9.0) //tablet
        {
            Scale = Scale * 2;
        } else if (diagonalInches > 6.0)  //note 3
        {
            Scale = (float) (Scale * 1.5);
        }
        application = (FindTheDifferenceApplication) this.getApplication();
        CurrentDifferences = application.START_NUMBER_OF_DIFFERENCES;

        LinearLayout firstImageLayout = (LinearLayout) findViewById(R.id.firstRowLinLayout);
        LinearLayout secondImageLayout = (LinearLayout) findViewById(R.id.secondRowLinLayout);
        fragmentHeader = (GameHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerGameFragment);
        fragmentFooter = (GameFooterFragment) getSupportFragmentManager().findFragmentById(R.id.footerGameFragment);
        fragmentHeader.setLevel(levelValue, application.getTotalLevels());

        timePerError = application.TIME_PER_ERROR;
        timePerHit = application.TIME_PER_HIT;
        // Starts from the header's full interval until onPause saves a real remaining time.
        timerLeft = fragmentHeader.startTimerInterval;
        fragmentHeader.initForArcade();

        // Integer division groups levels by twelve: 0–11 add nothing, 12–23 add one, 24–35 two,
        // 36–47 three; 48 and above match no case and add nothing.
        switch (levelValue / 12) {    //one more difference for every 12 levels
            case 1:
                CurrentDifferences = CurrentDifferences + 1;
                break;
            case 2:
                CurrentDifferences = CurrentDifferences + 2;
                break;
            case 3:
                CurrentDifferences = CurrentDifferences + 3;
                break;

        }
        maxDifferencesNum = CurrentDifferences;  //for random differences we want to show

        // Stored statically so the coins held at level start can be read through the static
        // getter.
        setStartAmountOfCoins(application.getCoins());
        Random rand = new Random();
        // nextInt(N + 1) yields 0 to N, where N is parsed from the NumOfPictures string resource.
        idRandom = rand.nextInt(Integer.parseInt(getString(R.string.NumOfPictures)) + 1); //broj 1 slika od 1 do Numofpictures
        // Level 1 always uses photo 0. Other levels redraw until the id is neither 0 nor the one
        // shown last, so the loop ends only if some id from 1 to N differs from lastPhotoShowedId.
        if (levelValue != 1) {
            while (idRandom == 0 || idRandom == application.lastPhotoShowedId) {
                idRandom = rand.nextInt(Integer.parseInt(getString(R.string.NumOfPictures)) + 1);
            }
            application.lastPhotoShowedId = idRandom;
        } else   //if first lvl display photo0
            idRandom = 0;

        //parser
        Differences = new ArrayList<DifferenceImageItem>();
        XmlPullParser myparser;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            myparser = pullParserFactory.newPullParser();
            AssetManager assetManager = getAssets();
            // try-with-resources closes the asset stream after parsing. A parse or read failure is
            // only logged, leaving Differences with whatever was read so far.
            try (InputStream in = assetManager.open("dataFindTheDifference.xml")) {
                myparser.setInput(in, null);
                parseXML(myparser);
            }
        } catch (XmlPullParserException e) {
            Log.e("parser", e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("parser", e.toString());
            e.printStackTrace();
        }

        //populate layouts with two images
        Photo1 = new PictureView(this, Scale, Differences); //objekat tipa PictureView
        Photo2 = new PictureView(this, Scale, Differences); //objekat tipa PictureView

        // 320 by 200 scaled and rounded by adding 0.5 before truncation; with Scale 2 each picture
        // is 640 by 400 px.
        Photo1.setLayoutParams(new ViewGroup.LayoutParams((int) (320f * Scale + 0.5f), (int) (200f * Scale + 0.5f)));
        // Both pictures use the same base drawable photo<id>; the visible differences come only
        // from overlays added to Photo1.
        Photo1.setBackgroundResource(getResources().getIdentifier("photo" + String.valueOf(idRandom), "drawable", getPackageName()));

        Photo2.setLayoutParams(new ViewGroup.LayoutParams((int) (320f * Scale + 0.5f), (int) (200f * Scale + 0.5f)));
        Photo2.setBackgroundResource(getResources().getIdentifier("photo" + String.valueOf(idRandom), "drawable", getPackageName()));

        //shuffled indexes of all parsed differences
        for (int i = 0; i < Differences.size(); i++) {
            number.add(i);
        }
        // Shuffling chooses which differences are in play and their order, freshly each time the
        // activity is created.
        Collections.shuffle(number);

        // Needs at least CurrentDifferences parsed rectangles, or number.get(i) throws. Overlay
        // drawables photo<id>_<k> are numbered from 1, hence number.get(i) + 1.
        for (int i = 0; i < CurrentDifferences; i++) {    //lvl mora biti manji od broja slika, izabrati random lvl brojeva od broja slika koje ukupno imam
            ImageView my_image = new ImageView(this);
            Log.v("razlika: ", "photo" + String.valueOf(idRandom) + "_" + String.valueOf(number.get(i) + 1));
            my_image.setImageResource(getResources().getIdentifier("photo" + String.valueOf(idRandom) + "_" + String.valueOf(number.get(i) + 1), "drawable", getPackageName())); //brojim od 0, a slike krecu od 1
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Placed through left and top margins; width and height are rounded edge minus rounded
            // edge so the overlay matches the hit box. E.g. x1 = 10, x2 = 40, Scale 1.5: margin
            // 15, width 60 - 15 = 45.
            lp.setMargins((int) (Differences.get(number.get(i)).x1 * Scale + 0.5f), (int) (Differences.get(number.get(i)).y1 * Scale + 0.5f), 0, 0);
            my_image.setLayoutParams(lp);
            my_image.getLayoutParams().width = (int) (Differences.get(number.get(i)).x2 * Scale + 0.5f) - (int) (Differences.get(number.get(i)).x1 * Scale + 0.5f);
            my_image.getLayoutParams().height = (int) (Differences.get(number.get(i)).y2 * Scale + 0.5f) - (int) (Differences.get(number.get(i)).y1 * Scale + 0.5f);
            Photo1.addView(my_image);
        }
        Photo1.setView(Photo2); //za medjusobno razmjenjivanje informacija
        Photo2.setView(Photo1); //za medjusobno razmjenjivanje informacija

        firstImageLayout.addView(Photo1);
        secondImageLayout.addView(Photo2);

        Photo1.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent e) {
                boolean useEvent = true;
                switch (e.getAction()) {
                    // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP
                    // to this listener; the tap is judged on release.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Taps after time has run out are ignored.
                        if (!GameHeaderFragment.timePast) {
                            setTouch(Photo1, e);
                        }
                        break;
                    default:
                        useEvent = false;
                        break;
                }
                return useEvent;
            }
        });

        // Same handling for the lower picture; its taps are judged against the same rectangles.
        Photo2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                boolean useEvent = true;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!GameHeaderFragment.timePast) {
                            setTouch(Photo2, e);
                        }
                        break;
                    default:
                        useEvent = false;
                        break;
                }
                return useEvent;
            }
        });

    }

    /**
     * Judges a tap at the event's coordinates, which are relative to the touched picture, so both
     * pictures share one set of rectangles. Only in-play differences are tested, in shuffled
     * order. A tap inside an unfound rectangle marks it found and rewards coins, points and time;
     * a tap anywhere else, including inside an already found rectangle, counts as a miss.
     */
    void setTouch(PictureView v, MotionEvent e) {
        boolean isPass = false;
        for (int i = 0; i < maxDifferencesNum && !isPass; ++i) {
            // Strict inequalities: a tap exactly on a scaled edge misses. Left, top and right
            // bounds use the unrounded scaled float, the bottom bound the truncated int.
            if (((e.getX() > (Differences.get(number.get(i)).x1 * Scale + 0.5f) && e.getX() < (Differences.get(number.get(i)).x2 * Scale + 0.5f))
                    && (e.getY() > (Differences.get(number.get(i)).y1 * Scale + 0.5f) && e.getY() < (int) (Differences.get(number.get(i)).y2 * Scale + 0.5f)))) {
                if (!Differences.get(number.get(i)).pass) {
                    Differences.get(number.get(i)).pass = true;
                    isPass = true;
                    v.breakInvalidate = true;
                    v.invalidate();
                    DrawHint(number.get(i));  //draw hint image on hit
                    long reminingTime = fragmentHeader.currentTimerInterval; //actually get remaining time, not interval
                    // Coins depend on how much time is left, while currentPoints below always
                    // gains the full COINS_HIT.
                    int scorePerHint = CalculateHitCoins(reminingTime);
                    application.setCoins(((FindTheDifferenceApplication) getApplication()).getCoins()
                            + scorePerHint);
                    currentPoints += application.COINS_HIT;
                    fragmentHeader.decreaseNumberOfDifferences();
                    fragmentHeader.resetTimer(fragmentHeader.currentTimerInterval + timePerHit);  //increases timer for some predefined value
                    CurrentDifferences = CurrentDifferences - 1;
                    fragmentHeader.onResume();  //repopulate current number of coins
                    break;
                }
            }
        }
        // Miss: a fading mark on both pictures, error sound, one more error and a time penalty.
        if (!isPass) {
            DrawHint(e);  //draw image showing hit miss
            if (application.isSoundOn()) {
                application.soundPool.play(application.soundIds[2], 1, 1, 1, 0, 1f);
            }
            currentNumOfErrors = currentNumOfErrors + 1;
            if (fragmentHeader != null) {
                // The penalty applies only while more than timePerError remains, so misses never
                // push the timer to zero; e.g. with 3000 left and a 5000 penalty nothing is
                // subtracted.
                if (fragmentHeader.currentTimerInterval > timePerError) {
                    fragmentHeader.resetTimer(fragmentHeader.currentTimerInterval - timePerError);
                }
            }
        } else {
            if (application.isSoundOn()) {
                application.soundPool.play(application.soundIds[5], 1, 1, 1, 0, 1f);
            }
            // Only a hit can end the game from a tap; misses never do.
            if (CurrentDifferences == 0) {
                finishGame();
            }
        }
    }

    /**
     * Awards by thirds of the starting interval using integer division. With a start of 90000:
     * more than 60000 left gives COINS_HIT, more than 30000 gives COINS_HIT - 2, otherwise
     * COINS_HIT - 4. Exactly 60000 falls into the middle band.
     */
    private int CalculateHitCoins(long currentTimerInterval)
    {
        if(currentTimerInterval > fragmentHeader.startTimerInterval*2/3)
            return application.COINS_HIT;
        else
        if(currentTimerInterval > fragmentHeader.startTimerInterval/3)
            return application.COINS_HIT-2;
        else
            return application.COINS_HIT-4;
    }

        /**
         * Ends the level whether won or not: stops the countdown, rates stars, records the result,
         * saves levels, then replaces itself with the results screen. Clearing isPaused first
         * keeps onPause from storing the timer or setting exutDuringGame.
         */
        private void finishGame() { //couse game was finished
        if (fragmentHeader.countDownTimer!= null) {
            fragmentHeader.countDownTimer.cancel();
        }
        fragmentHeader.countDownTimer = null;

        getStarsBonus();
        // Records are kept by position: entry levelValue - 1 belongs to this level, so an update
        // needs the list to hold at least levelValue entries. Stars and score are each raised only
        // if better, and a failed level changes nothing.
        if (application.ArcadeScoresByLevel != null && levelValue <= application.ArcadeScoresByLevel.size() && !levelFailed) {
            if (starsWon > FindTheDifferenceApplication.ArcadeScoresByLevel.get(levelValue - 1).getStarsNum())
                FindTheDifferenceApplication.ArcadeScoresByLevel.get(levelValue - 1).setStarsNum(starsWon);
            if (currentPoints > FindTheDifferenceApplication.ArcadeScoresByLevel.get(levelValue - 1).getLevelScore()) {
                FindTheDifferenceApplication.ArcadeScoresByLevel.get(levelValue - 1).setLevelScore(currentPoints);
                heighScore = true;
            }

            Log.v("onFinished", "level je:" + String.valueOf(levelValue) + " stars:" + String.valueOf(starsWon) + " current points:" + String.valueOf(currentPoints));
        } else if (!levelFailed) {
            LevelArcade newLevelObject = new LevelArcade(levelValue, currentPoints, starsWon);
            FindTheDifferenceApplication.ArcadeScoresByLevel.add(newLevelObject);
            heighScore = true;
            Log.v("onFinished Novi", "level je:" + String.valueOf(levelValue) + " stars:" + String.valueOf(starsWon) + " current points:" + String.valueOf(currentPoints));
        }

        application.SaveUsersLevels();
        isPaused = false;
        Intent i = new Intent(this, TalmeFenFinishedActivity.class);
        i.putExtra("level", levelValue);
        i.putExtra("heighScore", heighScore);
        i.putExtra("levelFailed", levelFailed);
        i.putExtra("starsNum", starsWon);
        // Bonus shown on the results screen: stars times COINS_PER_STAR.
        i.putExtra("bonus", starsWon * application.COINS_PER_STAR);
        startActivity(i);
        // finish removes this game from the back stack, so back on the results screen does not
        // return to it.
        this.finish();
    }

    /**
     * Rates the level from remaining differences, errors and help use; when differences remain it
     * sets levelFailed and gives no stars.
     */
    private void getStarsBonus() {
        if (CurrentDifferences == 0) {
            // With && binding tighter than ||, any game with help used gets 2 stars at the next
            // test. Without help: 0 errors give 3, 1–2 give 2, 3–5 give 1, 6 or more give 0.
            if (!userUsedHelp && currentNumOfErrors == 0)
                starsWon = 3;
            else if (!userUsedHelp && (currentNumOfErrors <= 2 && currentNumOfErrors > 0) || userUsedHelp)
                starsWon = 2;
            else if ((userUsedHelp && currentNumOfErrors == 0) || (currentNumOfErrors <= 5 && currentNumOfErrors >= 3))
                starsWon = 1;
            else
                starsWon = 0;
        } else {
            levelFailed = true;
            starsWon = 0;
        }
        application.saveInventory();
    }


    /**
     * Streams the XML and keeps only image rectangles inside the photo element whose first
     * attribute equals idRandom. Each x1, y1, x2 or y2 value is taken from the last text read when
     * its element closes, and each image end adds a rectangle with the latest four values, so a
     * coordinate missing from one image keeps the previous image's value.
     */
    private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {

        String text = "";
        int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        boolean inPhoto = false;
        int eventType = parser.getEventType();
        String tagname;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text events; tagname is only used in the tag cases.
            tagname = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:  //ucitao je tag npr. Moja tajga
                    if (!inPhoto && tagname.equalsIgnoreCase("photo")) {
                        Log.v("Parser", "photo tag starts");
                        // parseInt needs the first attribute to be an integer id.
                        int PhotoID = Integer.parseInt(parser.getAttributeValue(0));
                        Log.v("Parser", "photo id je" + String.valueOf(PhotoID));
                        // Checked only while outside the chosen photo, so a later photo element
                        // cannot restart or end the match early.
                        if (idRandom == PhotoID) {
                            inPhoto = true;
                        }
                    }
                    if (inPhoto && tagname.equalsIgnoreCase("image")) {
                        Log.v("Parser", "image tag starts");
                    }
                    break;
                case XmlPullParser.TEXT: //ucitao je tekst npr. Lijepo je u tajgi
                    // Holds the most recent text, which may be whitespace between tags; coordinate
                    // end tags follow their own text directly, so they read the right value.
                    text = parser.getText();
                    break;
                case XmlPullParser.END_TAG: // procitao je krajnji tag npr </group>
                    if (inPhoto && tagname.equalsIgnoreCase("photo")) {
                        inPhoto = false;
                        Log.v("Parser", "photo tag ends");
                    } else if (inPhoto && tagname.equalsIgnoreCase("image")) {
                        Log.v("Parser", "image tag ends");
                        // Each image close appends one rectangle, so index k in Differences maps
                        // to overlay drawable photo<id>_<k+1>.
                        DifferenceImageItem parsedItem = new DifferenceImageItem(x1, y1, x2, y2);
                        Log.v("PARSED ITEM", String.valueOf(parsedItem.x1) + " " + String.valueOf(parsedItem.y1) + " " + String.valueOf(parsedItem.x2) + " " + String.valueOf(parsedItem.y2));
                        Differences.add(parsedItem);
                    } else if (inPhoto && tagname.equalsIgnoreCase("x1")) {
                        Log.v("Parser", "x1 " + text);
                        x1 = Integer.parseInt(text);
                    } else if (inPhoto && tagname.equalsIgnoreCase("x2")) {
                        Log.v("Parser", "x2 " + text);
                        x2 = Integer.parseInt(text);
                    } else if (inPhoto && tagname.equalsIgnoreCase("y1")) {
                        Log.v("Parser", "y1 " + text);
                        y1 = Integer.parseInt(text);
                    } else if (inPhoto && tagname.equalsIgnoreCase("y2")) {
                        Log.v("Parser", "y2 " + text);
                        y2 = Integer.parseInt(text);
                    }
                    break;
            }
            eventType = parser.next();
        }
    }


    @Override
    public void onPauseButtonClicked() {
        // Clearing the flag keeps onPause from pausing music or saving the timer while the pause
        // screen is shown. The timer is cancelled here instead (countDownTimer must not be null),
        // and so is the reveal's timer once time ran out: resume runs the timer out again.
        isPaused = false;
        if (application.isSoundOn()) {
            application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
        }
        fragmentHeader.countDownTimer.cancel();
        if (fragmentHeader.discoverAllDifferencesTimer != null) {
            fragmentHeader.discoverAllDifferencesTimer.cancel();
        }

        // The extra tells the pause screen which game mode opened it.
        Intent i = new Intent(this, PauseActivity.class);
        i.putExtra("activity", "arcade");
        startActivity(i);
    }

    /**
     * First use is free, later ones cost COINS_PER_HELP. Any use sets userUsedHelp, which limits
     * stars to 2, and reveals the next unfound in-play difference through showHint. A paid hint's
     * net coin change is COINS_HIT - COINS_PER_HELP, since showHint pays out a hit.
     */
    @Override
    public void onHintHelpClicked() {    //click on help button in footer fragment

        if (HintHelpLeft > 0) {
            if (application.isSoundOn()) {
                application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
            }
            userUsedHelp = true;
            HintHelpLeft = HintHelpLeft - 1;
            fragmentFooter.buyHint(HintHelpLeft);
            showHint();
        } else {
            if (application.getCoins() >= application.COINS_PER_HELP) {
                if (application.isSoundOn()) {
                    application.soundPool.play(application.soundIds[7], 1, 1, 1, 0, 1f);
                }
                userUsedHelp = true;
                application.setCoins(application.getCoins() - application.COINS_PER_HELP);
                currentPoints -= application.COINS_PER_HELP;
                showHint();
                // Refreshes the coin display in the header.
                fragmentHeader.onResume();
            } else {
                if (application.isSoundOn()) {
                    application.soundPool.play(application.soundIds[2], 1, 1, 1, 0, 1f);
                }
                Toast.makeText(this, getString(R.string.notEnoughCoins), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same free-then-paid rule as the hint, but adds TIME_PER_HELP to the countdown instead of
     * revealing a difference.
     */
    @Override
    public void onTimeHelpClicked() {    //click on time help button in footer fragment

        if (TimeHelpLeft > 0) {
            if (application.isSoundOn()) {
                application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
            }
            userUsedHelp = true;
            TimeHelpLeft = TimeHelpLeft - 1;
            fragmentHeader.increaseTimer(application.TIME_PER_HELP);
            fragmentFooter.buyTimer(TimeHelpLeft);
        } else {
            if (application.getCoins() >= application.COINS_PER_HELP) {
                if (application.isSoundOn()) {
                    application.soundPool.play(application.soundIds[7], 1, 1, 1, 0, 1f);
                }
                userUsedHelp = true;
                fragmentHeader.increaseTimer(application.TIME_PER_HELP);
                application.setCoins(application.getCoins() - application.COINS_PER_HELP);
                currentPoints -= application.COINS_PER_HELP;
                fragmentHeader.onResume();
            } else {
                if (application.isSoundOn()) {
                    application.soundPool.play(application.soundIds[2], 1, 1, 1, 0, 1f);
                }
                Toast.makeText(this, getString(R.string.notEnoughCoins), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reveals the first unfound difference in the shuffled in-play order and credits it like a
     * hit, with full COINS_HIT but no time bonus. When it reveals the last one it cancels the
     * countdown before calling finishGame.
     */
    private void showHint() {
        boolean isPass = false;
        for (int i = 0; i < maxDifferencesNum && !isPass; ++i) {
            if (!Differences.get(number.get(i)).pass) {
                Differences.get(number.get(i)).pass = true;
                CurrentDifferences = CurrentDifferences - 1;
                DrawHint(number.get(i));  //draw hint image on hit
                Photo1.breakInvalidate = true;
                Photo1.invalidate();
                application.setCoins(((FindTheDifferenceApplication) getApplication()).getCoins() + application.COINS_HIT);
                currentPoints += application.COINS_HIT;
                fragmentHeader.decreaseNumberOfDifferences();
                fragmentHeader.onResume();  //repopulate current number of coins

                if (CurrentDifferences == 0) {
                    fragmentHeader.countDownTimer.cancel();
                    finishGame();
                }
                break;
            }
        }
    }


    /**
     * Circles the difference at index i of Differences on both pictures at its scaled top-left
     * corner. Both views share one LayoutParams object, so changing it later would move both
     * circles.
     */
    public void DrawHint(int i) {   //draw hint image after user discover the difference
        ImageView imageViewHint = new ImageView(this);
        ImageView imageViewHint1 = new ImageView(this);
        if (discoverAllDifferences) {
            imageViewHint.setImageResource(getResources().getIdentifier("circle_hint_end", "drawable", getPackageName()));
            imageViewHint1.setImageResource(getResources().getIdentifier("circle_hint_end", "drawable", getPackageName()));
        }
        else
        {
            imageViewHint.setImageResource(getResources().getIdentifier("circle_hint", "drawable", getPackageName()));
            imageViewHint1.setImageResource(getResources().getIdentifier("circle_hint", "drawable", getPackageName()));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (Differences.get(i).x1 * Scale + 0.5f), (int) (Differences.get(i).y1 * Scale + 0.5f), 0, 0);
        imageViewHint.setLayoutParams(lp);
        imageViewHint1.setLayoutParams(lp);
        Photo1.addView(imageViewHint);
        Photo2.addView(imageViewHint1);
    }

    /**
     * Marks a miss at the touch point on both pictures, then fades both marks to invisible over
     * 550 ms; setFillAfter keeps them hidden afterwards, though the views stay in the layout.
     */
    public void DrawHint(MotionEvent event) {   //draw hint image because of missed hit
        ImageView imageViewHint = new ImageView(this);
        ImageView imageViewHint1 = new ImageView(this);
        imageViewHint.setImageResource(getResources().getIdentifier("hit_wrong", "drawable", getPackageName()));
        imageViewHint1.setImageResource(getResources().getIdentifier("hit_wrong", "drawable", getPackageName()));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) event.getX(), (int) event.getY(), 0, 0);
        imageViewHint.setLayoutParams(lp);
        imageViewHint1.setLayoutParams(lp);
        Photo1.addView(imageViewHint);
        Photo2.addView(imageViewHint1);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(550);
        imageViewHint.startAnimation(fadeOut);
        imageViewHint1.startAnimation(fadeOut);
    }

    /**
     * Runs after onCreate and on every return. If onPause saved the timer, the header's countdown
     * is cancelled and restarted from timerLeft. Music starts or resumes only when isPaused is
     * true; false means the pause screen was opened from here, and the flag is simply reset for
     * the next onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (((FindTheDifferenceApplication) getApplication()).exutDuringGame) {
            ((FindTheDifferenceApplication) getApplication()).exutDuringGame = false;
            //pointer to timer in header fragment must be still != null
            fragmentHeader.countDownTimer.cancel();
            fragmentHeader.resetTimer(timerLeft);
        }

        if (isPaused) //if pause activity is on top, don't start music
        {
            if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
                if (((FindTheDifferenceApplication) getApplication()).isMusicOn() && !((FindTheDifferenceApplication) getApplication()).mediaPlayer.isPlaying()) {
                    ((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
                }
            } else {
                // The player is created on first need and kept on the application, so it persists
                // across screens.
                if (((FindTheDifferenceApplication) getApplication()).isMusicOn()) {
                    ((FindTheDifferenceApplication) getApplication()).mediaPlayer = MediaPlayer.create(TalmeFenActivity.this, R.raw.game_music_bg);
                    ((FindTheDifferenceApplication) getApplication()).mediaPlayer.setLooping(true); // Set looping
                    ((FindTheDifferenceApplication) getApplication()).mediaPlayer.start();
                }
            }
        } else
            isPaused = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the remaining time, stops the countdown and music, and sets exutDuringGame so
        // onResume restarts the timer from timerLeft.
        if (isPaused) //if pause activity is on top, don't do nothing
        {
            if (((FindTheDifferenceApplication) getApplication()).mediaPlayer != null) {
                ((FindTheDifferenceApplication) getApplication()).mediaPlayer.pause();
                Log.v("onPause MapActivity", "pauziram muziku");
            }

            if (fragmentHeader != null) {
                timerLeft = fragmentHeader.getTimeLeft();
            }

            if (fragmentHeader.countDownTimer != null) {
                fragmentHeader.countDownTimer.cancel();
            }

            ((FindTheDifferenceApplication) getApplication()).exutDuringGame = true;
        }
    }

    /**
     * If differences remain when the header calls this, getStarsBonus marks the level failed.
     */
    @Override
    public void onFinishedGame() {
        finishGame();
    }

    /**
     * Behaves like the pause button: back opens the pause screen instead of leaving the game.
     */
    @Override
    public void onBackPressed() {  //back button on phone
        isPaused = false;
        if (application.isSoundOn()) {
            application.soundPool.play(application.soundIds[0], 1, 1, 1, 0, 1f);
        }
        fragmentHeader.countDownTimer.cancel();
        if (fragmentHeader.discoverAllDifferencesTimer != null) {
            fragmentHeader.discoverAllDifferencesTimer.cancel();
        }
        Intent i = new Intent(this, PauseActivity.class);
        i.putExtra("activity", "arcade");
        startActivity(i);
    }

    /**
     * Coins held when this level started, as stored by onCreate.
     */
    public static int getStartAmountOfCoins() {
        return startAmountOfCoins;
    }

    public void setStartAmountOfCoins(int startAmountOfCoins) {
        TalmeFenActivity.startAmountOfCoins = startAmountOfCoins;
    }

    /**
     * Marks every remaining in-play difference found and circles it with the end drawable. i
     * advances only past found entries: an unfound one is marked first, so the next pass sees it
     * found and moves on, while k counts down the reveals. CurrentDifferences, coins and points
     * are not changed here.
     */
    @Override
    public void discoverDifferences() {
        discoverAllDifferences = true;

        for (int i = 0, k = CurrentDifferences; k>0 && i < maxDifferencesNum ;) {
            if (!Differences.get(number.get(i)).pass) {
                Differences.get(number.get(i)).pass = true;
                DrawHint(number.get(i));  //draw hint image on hit
                k--;
                Photo1.breakInvalidate = true;
                Photo1.invalidate();
                fragmentHeader.onResume();
            }
            else
                i++;
        }
    }

    /**
     * Shows the ad only once it has loaded, then starts loading the next one; with no Play
     * services interstitial is null and nothing happens.
     */
    public void displayInterstitial() {  //ad
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Starts loading the first ad at once so it may be ready when displayInterstitial is called.
     */
    void initialiseInterestial(){
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitialId));
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
