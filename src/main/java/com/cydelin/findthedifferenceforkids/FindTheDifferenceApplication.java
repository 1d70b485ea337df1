/*
 * Holds the app-wide game state: coins, arcade level, sound and music switches, language and font,
 * the Facebook user and friends, invited friend ids and the per-level arcade results. Most values
 * live in fields. Level, sound, music, endless high score and the last user name are read from or
 * written straight to the "Inventory" preferences, and level results go to "levelData". Most saved
 * values have one key for a Facebook user and one for a guest, picked by whether the active
 * Facebook Session is open, so the same call reads or writes different data after login or logout.
 * onCreate runs loadInventory once, and the fields reach storage only through saveInventory,
 * SaveUsersLevels and the setters that commit directly.
 */
package com.cydelin.findthedifferenceforkids;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.TalmeFen.LevelArcade;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Several fields below are static, so their values are shared no matter which reference to the
 * application is used.
 */
@SuppressLint("NewApi")
public class FindTheDifferenceApplication extends Application {
	private static final String LOGGED_IN_KEY = "logged_in";
	private static final String CURRENT_FB_USER_KEY = "current_fb_user";
	private static final String FRIENDS_KEY = "friends";
	protected static final String TAG = "find the difference tag"; 
	private List<GraphUser> friends;
	private boolean loggedIn = false;
	/**
	 * -1 means no score, and setLoggedIn(false) puts it back to -1.
	 */
	private int score = -1;
	private int coins = 0;
	/**
	 * Static, yet read and written only through the instance methods isChallenge and setChallenge.
	 */
	private static boolean challengeMode;
	private GraphUser currentFBUser;
	private String language = "en";
	private boolean musicOn = true;
	private boolean soundOn = true;
	public MediaPlayer mediaPlayer;   
	/**
	 * Each help starts with one use, and timeHelpUsed and hintHelpUsed count it down until it
	 * reaches zero.
	 */
	private int timeHelpsLeft = 1;
	private int hintHelpsLeft = 1;
	Typeface fontType;
	ChallengerData challenger = new ChallengerData();
	private ArrayList<ScoreboardEntry> scoreboardEntriesList;
	/**
	 * Written instead of a level list when there are no results, and LoadUsersLevels compares
	 * against it ignoring case.
	 */
	public static final String EMPTY_LIST_OF_LEVELS = "EMPTY";
	public boolean muted = false;
	public boolean exutDuringGame = false;
	  
	public List<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(
			List<GraphUser> selectedFriends) {
		this.selectedUsers= selectedFriends;
	}

	private List<GraphUser> selectedUsers;
	public int lastPhotoShowedId =0; 

	public ArrayList<String> getInvitedFriendsIds() {
		return friendsId;
	}

	public void setInvitedFriendsIds(ArrayList<String> invitedFriendsIds) {
		this.friendsId = invitedFriendsIds;
	}

	//ids of invited friends
	ArrayList<String> friendsId= new ArrayList<String>();

	

	public boolean clicked = false; 
	ChallengeResponseData responseData;
	
	public int  START_NUMBER_OF_DIFFERENCES = 5;

	/**
	 * LoadUsersLevels replaces this list with a new object, so a reference taken before a load
	 * keeps the old entries.
	 */
	public static ArrayList<LevelArcade> ArcadeScoresByLevel = new ArrayList <LevelArcade>(); 
	public static boolean exitSelected = false;

	
	 @SuppressLint("NewApi")
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Reads the level from the Facebook or guest key, defaulting to 1. As a side effect it reloads
	 * the sound flag and writes it back through setSoundOn.
	 */
	public int getLevel() {
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		setSoundOn(pref.getBoolean("sound", true));
		//if fb user is logged in
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()){
			return pref.getInt("levelArcadeFbUser", 1);
		}
		else {
			return pref.getInt("levelArcadeGuestUser", 1);
		}
	}

	/**
	 * The key follows the session state at call time, so a level saved as guest is not seen after
	 * logging in.
	 */
	public void setLevel(int level) {
		SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("Inventory", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()){
			editor.putInt("levelArcadeFbUser",level);
			editor.commit();		
		}
		else {
			editor.putInt("levelArcadeGuestUser",level);
			editor.commit();
		}
	}
	
	public static int NEW_USER_COINS = 100;
	public static int FB_NEW_USER_COINS = 500; 
	public static int COINS_BY_INVITE_FRIENDS = 25;
	public static int COINS_HIT = 4;
	public static int COINS_PER_STAR = 5;
	public static int COINS_PER_HELP = 100;
	public static int COINS_PER_ERROR = 3;
	public static int TIME_PER_HIT = 1000;
	public static int TIME_PER_ERROR = 4000;
	public static int TIME_PER_HELP = 5000;
	public static int TOTAL_NUM_LEVELS = 47;
	public static int COINS_FOR_UNLOCK_LEVEL = 1500;
	public static int COINS_BUY_TIME = 8;
	public static int COINS_BUY_HINT = 8;
	public static int COINS_PER_SHARE = 5;
	public static int START_TIME = 60  * 1000;
	public static int TIME_PER_LEVEL_HARDNESS = 10 * 1000;
	public static int coinsPerGame = 0;
	public static boolean challengeGame = false;
	public int BONUS_COINS_ENDLESS = 25 ;
	public int  BONUS_CHALLENGE = 100;
	public int  BONUS_WATCHED_VIDEO = 200;
	public static int    testID =0;
	public static boolean isPaused = true;
	static boolean IS_SOCIAL = true;
    // this reps loaded sounds
    public SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    /**
     * Twelve id slots; the pool above plays at most 10 streams at once on the music stream.
     */
    public int[] soundIds = new int[12];
    
	 
	 
	public int getCoins() {
		return coins;
	}

	public void setCoins(int  coins) {
		this.coins = coins;
	}
	 
	 
	public boolean isChallenge() {
		return challengeMode;
	}

	public void setChallenge(boolean challengeGame) {
		FindTheDifferenceApplication.challengeMode = challengeGame;
	} 

	/**
	 * Reads the stored flag (default true) and passes it to setMusicOn, which sets the field and
	 * commits the same value again. The result therefore follows preferences, not an earlier
	 * unsaved field value.
	 */
	public boolean isMusicOn() {
		
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		setMusicOn(pref.getBoolean("music", true));
		return musicOn;
	}

	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("music", musicOn);
		editor.commit();
	}
	
	/**
	 * Works like isMusicOn, using the "sound" key.
	 */
	public boolean isSoundOn() {
		
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		setSoundOn(pref.getBoolean("sound", true));
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("sound", soundOn);
		editor.commit();
	}
	
	public void setChallenger(ChallengerData challengerData) {
		challenger = challengerData;
	}
	
	public ChallengerData getChallenger() {
		return challenger;
	}
	
	public void setScoreboardEntriesList(ArrayList<ScoreboardEntry> scoreboardEntriesList) {
		this.scoreboardEntriesList =scoreboardEntriesList;
	}
	
	public ArrayList<ScoreboardEntry> getScoreboardEntriesList() {
		return this.scoreboardEntriesList ;
	}
	public void setLanguage(String lang) {
		language = lang;
	}
	
	public String getLanguage() {
		return language;
	}
	
	/**
	 * Maps the code to a localized display name, and any code outside the four cases gives the
	 * English name.
	 */
	public String getLanguageString() {
		String languageString ="";
		switch (language) {
		case "en": languageString = getString(R.string.english);
		break;
		case "es": languageString = getString(R.string.spanish);
		break;
		case "po": languageString = getString(R.string.portuguese);
		break;
		case "ru": languageString = getString(R.string.russian);
		break;
		default:languageString = getString(R.string.english);
		break;
		}
		return languageString;
	}
	
	/**
	 * Copies the current Configuration, swaps in the locale and applies it to the app Resources. A
	 * code other than the four listed leaves the configuration as it is. The language field is not
	 * changed here.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "NewApi" })
	public void setLocale(String lang) {
		  if (lang.equals("en")){
			    Configuration c = new Configuration(getResources().getConfiguration());
			    c.locale = Locale.ENGLISH;
			    getResources().updateConfiguration(c, getResources().getDisplayMetrics());
			  }
			else
				if (lang.equals("es")){
			    Configuration c = new Configuration(getResources().getConfiguration());
			    c.locale = new Locale("es","ES");
			    getResources().updateConfiguration(c, getResources().getDisplayMetrics());
			  }
				else
			  if (lang.equals("ru")){
			    Configuration c = new Configuration(getResources().getConfiguration());
			    c.locale = new Locale("ru","RU");
			    getResources().updateConfiguration(c, getResources().getDisplayMetrics());
			  }
				else
			  if (lang.equals("po")){
			    Configuration c = new Configuration(getResources().getConfiguration());
			    c.locale = new Locale("po");
			    getResources().updateConfiguration(c, getResources().getDisplayMetrics());
			  }
	}
	
	/**
	 * Returns the endless high score for the Facebook or guest key, 0 if none is stored.
	 */
	@SuppressLint("NewApi")
	public int getHeighscoreEndless() {
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()){
			return pref.getInt("fbHighScoreEndless", 0);
		}
		else {
			return pref.getInt("guestHighScoreEndless", 0);
		}
	}

	/**
	 * Commits the current coins and the static coinsPerGame together under the keys of the current
	 * session. coinsPerGame is written as it is, replacing whatever high score was stored.
	 */
	@SuppressLint("NewApi")
	public void setHeighscoreEndless () {
		SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("Inventory", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()){
			editor.putInt("coins",getCoins());
			editor.putInt("fbHighScoreEndless",coinsPerGame);
		}
		else {
			editor.putInt("guestCoins",getCoins());
			editor.putInt("guestHighScoreEndless",coinsPerGame);
		}
		editor.commit();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Passing false also resets the score to -1 and clears the user and friends. The last user
	 * name kept in preferences stays.
	 */
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
		if (!loggedIn) {
			setScore(-1);
			setCurrentFBUser(null);
			setFriends(null);
		}
	}
	
	public void timeHelpUsed () {
		if (timeHelpsLeft !=0)
			timeHelpsLeft--;
	}
	
	public void hintHelpUsed () {
		if (hintHelpsLeft !=0)
			hintHelpsLeft--;
	}

	public int getTimeHelpsLeft() {
		return timeHelpsLeft;
	}
	
	public int getHintHelpsLeft() {
		return hintHelpsLeft;
	}

	public void setTimeHelpsLeft(int t) {
		this.timeHelpsLeft = t;
	}
	
	public void setHintHelpsLeft(int h) {
		this.hintHelpsLeft = h;
	}

	
	public  GraphUser getCurrentFBUser() {
		return currentFBUser;
	}

	/**
	 * Only a non-null user updates the stored "First Last" name, so clearing the user still leaves
	 * getLastLoggedFbUser returning the previous name.
	 */
	public void setCurrentFBUser(GraphUser currentFBUser) {
		this.currentFBUser = currentFBUser;
		//remember the name of the last logged-in fb user
		if (currentFBUser!= null) {
			SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFBuser", currentFBUser.getFirstName()+" "+currentFBUser.getLastName());
			editor.commit();
		}
	}

	/**
	 * Falls back to the localized guest label when no name was ever stored.
	 */
	public String getLastLoggedFbUser () {
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		
		return pref.getString("currentFBuser", getString(R.string.guest));
		
	}
	
	public List<GraphUser> getFriends() {
		return friends;
	}

	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}


	public int getTotalLevels() {
		return TOTAL_NUM_LEVELS;
	}

	public Typeface getFontStyle() {
		return fontType;
	}

	public void setFontStyle(Typeface fontStyle) {
		this.fontType = fontStyle;
	}

	public static String getLoggedInKey() {
		return LOGGED_IN_KEY;
	}

	public ArrayList<LevelArcade> getArcadeScoresByLevel() {
		return ArcadeScoresByLevel;
	}

	public void setArcadeScoresByLevel(ArrayList<LevelArcade> arcadeScoresByLevel) {
		ArcadeScoresByLevel = arcadeScoresByLevel;
	}


	public static String getCurrentFbUserKey() {
		return CURRENT_FB_USER_KEY;
	}

	public static String getFriendsKey() {
		return FRIENDS_KEY;
	}
	
	/**
	 * Turns each friend into the text of its inner JSON object. friends must be non-null here, and
	 * setLoggedIn(false) sets it to null.
	 */
	public ArrayList<String> getFriendsAsArrayListOfStrings() {
		ArrayList<String> friendsAsArrayListOfStrings = new ArrayList<String>();
		Iterator<GraphUser> friendsIterator = friends.iterator();
		while (friendsIterator.hasNext()) {
			String currentFriend = friendsIterator.next().getInnerJSONObject().toString();
			friendsAsArrayListOfStrings.add(currentFriend);
		}
		return friendsAsArrayListOfStrings;
	}

	
	/**
	 * Copies the level from the session-specific key into "currentLevel".
	 */
	public void saveLevelDataToPref()
	{
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("currentLevel", getLevel());
		editor.commit();
		
	}
	
	
	/**
	 * Replaces friendsId with the list stored in the private file that saveInventory writes. On an
	 * I/O or class error it only prints the trace, and friendsId keeps its previous value.
	 */
	private void readList() {
	    try {
	        
	      FileInputStream fis = openFileInput ("IvitedFriends");
	      ObjectInputStream in = new ObjectInputStream(fis);
	      friendsId= (ArrayList<String>) in.readObject();
	      in.close();
	    }
	    catch(IOException ex) {
	      ex.printStackTrace();
	    }
	    catch(ClassNotFoundException ex) {
	      ex.printStackTrace();
	    }
	  }
	
	/**
	 * Stores the whole static level list as one string in "levelData", under the Facebook or guest
	 * key. Example: entries (3,120,2) and (4,80,1) give "3+120+2|4+80+1|".
	 */
	public void SaveUsersLevels() { 

		SharedPreferences settings = getSharedPreferences("levelData", 0);
		SharedPreferences.Editor editor = settings.edit();
		StringBuilder sb = new StringBuilder();
	   
		// An empty or null list writes the EMPTY marker to the current player's key only.
		if (ArcadeScoresByLevel!=null && ArcadeScoresByLevel.size()>0) {
	   
			//here we write in chain of string info about all levels this kind iLevel+iScore+iStars|iLevel+iScore+iStar|...
			for (int i= 0; i<ArcadeScoresByLevel.size(); i++) {
				// Each entry ends with "|", so the string keeps a trailing separator that the
				// split in LoadUsersLevels drops.
				sb.append(ArcadeScoresByLevel.get(i).getLevelNum()).append("+").
				append(ArcadeScoresByLevel.get(i).getLevelScore()).append("+").
				append(String.valueOf(ArcadeScoresByLevel.get(i).getStarsNum())).
				append("|");
			}
			Session session = Session.getActiveSession();
			//if FbUser is logged in
			if (session != null && session.isOpened()){
				editor.putString("listOfLevelsFbUser", sb.toString());
				Log.e("save LEVELS", "FB USER - pisem podatke");
			}
			else {
				editor.putString("listOfLevelsGuest", sb.toString());
				Log.e("save LEVELS", "GOST - pisem podatke");
			}
			editor.commit();
			}
			else{
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened())
					editor.putString("listOfLevelsFbUser",EMPTY_LIST_OF_LEVELS);
				else
					editor.putString("listOfLevelsGuest",EMPTY_LIST_OF_LEVELS);
				Log.e("save LEVELS", "GOST ili FB - pisem null");
				editor.commit();
			}
	}
	
	
	/**
	 * Rebuilds the static level list from the string that SaveUsersLevels stored for the current
	 * session. A missing key reads as the EMPTY marker and leaves the list empty.
	 */
	public void LoadUsersLevels() { 
		if (ArcadeScoresByLevel!=null) {
			ArcadeScoresByLevel=null;
		}
		// A fresh list means entries from the other player's key are never mixed in.
		ArcadeScoresByLevel = new ArrayList <LevelArcade>(); 
		
		SharedPreferences settings = getSharedPreferences("levelData", 0);
		
		String string = EMPTY_LIST_OF_LEVELS;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()){
			Log.e("LOAD LEVELS", "FB USER - citam podatke");
			string  = settings.getString("listOfLevelsFbUser",EMPTY_LIST_OF_LEVELS);
		}
		else {
			 Log.e("LOAD LEVELS", "GOST - citam podatke");
			 string = settings.getString("listOfLevelsGuest",EMPTY_LIST_OF_LEVELS);
		}
		if (!string.equalsIgnoreCase(EMPTY_LIST_OF_LEVELS)) {
			// String.split drops trailing empty strings, so "3+120+2|4+80+1|" yields two items.
			// Each item must hold three integers, or parseInt or the array index throws.
			String[] arrayOfLevelDataItems = string.split("\\|");
			for (int i=0; i<arrayOfLevelDataItems.length; i++) {
				String[] itemPartsArray = arrayOfLevelDataItems[i].split("\\+");
				LevelArcade levelArcade = new LevelArcade(Integer.parseInt(itemPartsArray[0]), Integer.parseInt(itemPartsArray[1]),Integer.parseInt(itemPartsArray[2]));
				ArcadeScoresByLevel.add(levelArcade);  
			}
		}
	}

	/**
	 * Commits the level, the coins under the Facebook or guest key and the language in one edit.
	 * It then serializes friendsId to the private "IvitedFriends" file that readList loads.
	 */
	public void saveInventory()
	{
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("currentLevel", getLevel());
		Session session = Session.getActiveSession();
		//if we are connected as fb user
		if (session != null && session.isOpened()){
			editor.putInt ("coins", getCoins());
			Log.v("saving INVENTORY FB User", String.valueOf(getCoins()));
		}
		else {
			editor.putInt("guestCoins", getCoins());
			Log.v("saving INVENTORY guest", String.valueOf(getCoins()));
		}
		editor.putString("language", getLanguage());
		editor.commit();
		
		try {
	          FileOutputStream fos = openFileOutput ("IvitedFriends",0);
	          ObjectOutputStream out = new ObjectOutputStream(fos);
	          out.writeObject(friendsId);
	          fos.close();
	        }catch(IOException e) {
	          e.printStackTrace();
	        }
	}
	
	public void loadInventory()
	{
		SharedPreferences pref =this.getApplicationContext().getSharedPreferences("Inventory", 0); // 0 - for private mode
		// Uses the stored language, falling back to the current field, which starts as "en".
		setLanguage(pref.getString("language", getLanguage()));
		// en, po and es load the font asset named by R.string.fontStyle, and ru loads impact.ttf.
		// Any other code leaves fontType as it was, null if never set.
		if (language.equals("en"))
		fontType = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontStyle));
		else if (language.equals("po"))
			fontType = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontStyle));
		else if (language.equals("es"))
			fontType = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontStyle));
		else if (language.equals("ru"))
			fontType = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
	
	    Session session = Session.getActiveSession();
	    //if fb user is logged in
		if (session != null && session.isOpened())
		{
			// The flag defaults to false, so without a stored value the saved coins are used.
			boolean firstStart = pref.getBoolean("firstStart", false);
			// On a first start an open session gets FB_NEW_USER_COINS (500). Otherwise stored
			// coins default to FB_NEW_USER_COINS here and NEW_USER_COINS for guests.
			if (firstStart) {
				setCoins(FB_NEW_USER_COINS); 
			}
			else
			{
				setCoins(pref.getInt("coins", FB_NEW_USER_COINS));
			}
			Log.v("LOADING INVENTORY", String.valueOf(getCoins()));
			// Invited friend ids are reloaded only when the session is open.
			readList();
			
		}
		else {
			// Logs the coin field before the guest coins are read, so at startup it shows 0.
			Log.v("LOADING INVENTORY Guest", String.valueOf(getCoins()));
			// Clears the score, the Facebook user and the friends for a guest.
			setLoggedIn(false);
			setCoins(pref.getInt("guestCoins", NEW_USER_COINS));
		}
	}
	
	/**
	 * Fills the fields from storage when the process starts, before any activity reads them.
	 */
	@Override
	public void onCreate() {
		loadInventory();
	}
}
