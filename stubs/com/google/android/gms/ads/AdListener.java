// Stand-in for Google Mobile Ads' AdListener: hears the stand-in ads, which always fail to load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
