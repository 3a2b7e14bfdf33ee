/*
 * A lazily created singleton that owns one DelegateHelper, so every caller reaches the same
 * listener. It also forwards the close event, which is package-private on the helper.
 */
package com.tellalin.sdk;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;

/**
 * The SDK's ad manager: it holds the helper that tells the app's listener what happens to an ad.
 */
public final class AdManager {

    private static AdManager instance;

    private final DelegateHelper delegateHelper = new DelegateHelper();

    private AdManager() {
    }

    /**
     * Synchronized, so two threads calling this at the same time cannot both create an instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public DelegateHelper getDelegateHelper() {
        return delegateHelper;
    }

    /**
     * The route to DelegateHelper.adClosed from outside its package.
     */
    public void adClosed(AdConfig adConfig, AdNetworkInfo networkInfo) {
        delegateHelper.adClosed(adConfig, networkInfo);
    }
}
