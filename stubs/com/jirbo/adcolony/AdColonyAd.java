// Stand-in for AdColony's AdColonyAd: tells whether the stand-in ad was shown.
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean shown;

    public boolean notShown() {
        return !shown;
    }
}
