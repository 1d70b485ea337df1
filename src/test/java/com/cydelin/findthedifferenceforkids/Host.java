/*
 * Puts Robolectric into the state an installed app sees on a device, and gives tests two ways to
 * move time forward. setUp and launch both pass through host(), which clears two static dialog
 * fields, installs a media info provider, gives the package a signature and removes the active
 * network. launch resolves the launcher activity from the package manager and takes it through
 * setup; loggedIn builds on it by opening a test session and running the looper. run steps the
 * main looper in 100 ms slices, while settle first drains the serial AsyncTask executor and then
 * idles the looper.
 */
package com.cydelin.findthedifferenceforkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import CustomComponents.AlertInfo;

import com.facebook.Session;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Host setup (not app code): what an Android device gives an installed app and Robolectric does not. */
public final class Host {
	/**
	 * Only static helpers; no instances.
	 */
	private Host() {}

	/**
	 * Host setup, and no Facebook session or session callbacks left over from an earlier test
	 * (its screens stay resumed).
	 */
	public static Context setUp() {
		Session.resetForTest();
		return host();
	}

	/**
	 * Media info for MediaPlayer.create (a day long: a looping shadow player that completes keeps
	 * doubling its messages), the signature an installed package always has, and no network (as
	 * here; Online gives one). The app's static alert and alert handler of an earlier test's
	 * screens are let go: they belong to a process that has ended.
	 */
	private static Context host() {
		HomeActivity.cdd = null;
		AlertInfo.onDialogClosedHandler = null;
		// Every data source gets the same info: a duration of 24 × 3600 × 1000 = 86,400,000 ms and
		// a preparation delay of 0, so prepare finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		// Edits the package info the shadow package manager hands out, so code that reads the
		// package's signatures finds one entry.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		// A null active network means every test begins offline until Online sets one.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return context;
	}

	/** Starts the manifest's launcher activity, as the device's launcher does. */
	public static ActivityController<? extends Activity> launch(Intent extra) throws ClassNotFoundException {
		Context context = host();
		PackageManager pm = context.getPackageManager();
		// Resolved from the manifest, so the test follows whichever activity is declared as the
		// launcher.
		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		// Only the data of extra is copied; its action, extras and component are ignored.
		if (extra != null) launch.setData(extra.getData());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and making it
		// visible.
		return Robolectric.buildActivity(launcher, launch).setup();
	}

	/** The launcher's screen with a session opened for user 42, Ana Lee, after "me" has answered. */
	public static HomeActivity loggedIn(String... permissions) throws ClassNotFoundException {
		HomeActivity home = (HomeActivity) launch(null).get();
		// The session opens after the screen is resumed, so its callbacks reach a live screen;
		// run(300) gives three 100 ms steps for them.
		Session.openForTest("42", "Ana Lee", permissions);
		run(300);
		return home;
	}

	/** Lets the main looper run for the given time. */
	public static void run(long millis) {
		// Steps round up to whole 100 ms slices: run(250) idles three times (300 ms), and run(0)
		// does not idle at all.
		for (long t = 0; t < millis; t += 100)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Waits for the AsyncTasks started so far (execute() runs them one after another), then runs
	 * what they posted to the main looper, such as their onPostExecute.
	 */
	public static void settle() throws Exception {
		// The marker is a task that does nothing. SERIAL_EXECUTOR runs tasks one at a time in the
		// order they were submitted, so once the marker completes, every task queued before it has
		// finished.
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		// The 10-second limit turns a task that never finishes into a TimeoutException instead of
		// a hang.
		marker.get(10, TimeUnit.SECONDS);
		// idle() runs what is already due on the main looper, such as onPostExecute; it does not
		// run delayed posts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
