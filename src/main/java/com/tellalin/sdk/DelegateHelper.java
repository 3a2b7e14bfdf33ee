/*
 * Logs each ad event through Logger and then passes it to the single AdDelegate, if one is set.
 * The displayed, gratified and completed events are public. The closed event is package-private
 * and arrives through AdManager.adClosed. Every method reads adConfig.screenName before anything
 * else, so a null adConfig throws.
 */
package com.tellalin.sdk;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.AdDelegate;

/**
 * Tells the app's listener what happens to an ad. With no listener set, the events are only
 * logged.
 */
public class DelegateHelper {

    /**
     * Null until setAdDelegate is called; each call replaces the listener, so only one listener
     * ever hears events.
     */
    private AdDelegate adDelegate;

    public void setAdDelegate(AdDelegate adDelegate) {
        this.adDelegate = adDelegate;
    }

    /**
     * The ad is displayed.
     */
    public void adDisplayed(AdConfig adConfig, AdNetworkInfo networkInfo) {
        // The log line comes before the null check, so the event is logged whether or not a
        // listener is set.
        Logger.d("Ad displayed on screen " + adConfig.screenName);
        if (adDelegate != null) {
            adDelegate.adDisplayed(adConfig);
        }
    }

    /**
     * The ad gratified the user with a reward of this amount.
     */
    public void adGratified(AdConfig adConfig, double rewardAmount, AdNetworkInfo networkInfo) {
        // The amount goes to the listener unchanged.
        Logger.d("Ad gratified " + rewardAmount + " on screen " + adConfig.screenName);
        if (adDelegate != null) {
            adDelegate.adGratified(adConfig, rewardAmount);
        }
    }

    /**
     * The ad is completed.
     */
    public void adCompleted(AdConfig adConfig, AdNetworkInfo networkInfo) {
        Logger.d("Ad completed on screen " + adConfig.screenName);
        if (adDelegate != null) {
            adDelegate.adCompleted(adConfig);
        }
    }

    /**
     * Package-private, so callers outside this package go through AdManager.adClosed.
     */
    void adClosed(AdConfig adConfig, AdNetworkInfo networkInfo) {
        Logger.d("Ad closed on screen " + adConfig.screenName);
        if (adDelegate != null) {
            adDelegate.adClosed(adConfig);
        }
    }
}
