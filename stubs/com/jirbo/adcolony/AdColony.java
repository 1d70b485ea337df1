// Stand-in for AdColony's AdColony: no ad network here; no video is available unless a test makes one available.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    static boolean videoAvailable;
    private static String zoneId;
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();

    /**
     * Keeps only the first zone id and starts no SDK, unlike AdColony, which sets up its ad zones.
     */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zoneId = zoneIds.length > 0 ? zoneIds[0] : null;
    }

    /** A listener added while a video is available hears so, posted to the main looper. */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
        if (videoAvailable)
            tellAvailable(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.remove(listener);
    }

    /**
     * Always false, whereas AdColony reports whether the device is a tablet.
     */
    public static boolean isTablet() {
        return false;
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    private static void tellAvailable(final AdColonyAdAvailabilityListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdColonyAdAvailabilityChange(true, zoneId);
            }
        });
    }

    /** Test hook: makes a video available (the listeners hear true) or no longer available (they hear nothing). */
    public static void setVideoAvailableForTest(boolean available) {
        videoAvailable = available;
        if (available)
            for (AdColonyAdAvailabilityListener listener : listeners)
                tellAvailable(listener);
    }
}
