/*
 * One callback per ad event. DelegateHelper calls each one with the ad's config, and adGratified
 * also receives the reward amount.
 */
package com.tellalin.sdk.listeners;

import com.tellalin.sdk.AdConfig;

/**
 * The app's listener: it hears what happens to an ad that it showed. Set it with
 * TellalinAds.setAdDelegate.
 */
public interface AdDelegate {
    void adDisplayed(AdConfig adConfig);

    void adCompleted(AdConfig adConfig);

    void adGratified(AdConfig adConfig, double rewardAmount);

    void adClosed(AdConfig adConfig);
}
