// Stand-in for AdColony's AdColonyVideoAd: plays at once when a test has made a video available, else is not shown.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Plays nothing; shown just follows the test flag, unlike AdColony.
        shown = AdColony.videoAvailable;
        if (listener == null)
            return;
        if (shown)
            listener.onAdColonyAdStarted(this);
        listener.onAdColonyAdAttemptFinished(this);
    }
}
