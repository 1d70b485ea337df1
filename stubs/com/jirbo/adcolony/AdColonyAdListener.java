// Stand-in for AdColony's AdColonyAdListener: hears a stand-in video ad start and finish.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
