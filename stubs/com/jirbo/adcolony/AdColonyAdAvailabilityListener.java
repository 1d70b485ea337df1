// Stand-in for AdColony's AdColonyAdAvailabilityListener: hears when a test makes a video available.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
