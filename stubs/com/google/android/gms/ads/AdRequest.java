// Stand-in for Google Mobile Ads' AdRequest: an empty request; there is no ad network here.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every stand-in ad load fails with: no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
