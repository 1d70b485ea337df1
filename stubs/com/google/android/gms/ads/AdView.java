// Stand-in for Google Mobile Ads' AdView: an empty view inflated from XML; every ad load fails (no ad network here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** Loads the same way an interstitial does: never. */
    private final InterstitialAd ad = new InterstitialAd(null);

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    /** Nothing has loaded, so there is nothing to release. */
    public void destroy() {
    }
}
