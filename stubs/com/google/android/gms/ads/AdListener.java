// Stand-in for the Google Mobile Ads SDK, which the app brings: only the members that the AdMob
// adapters call. The ad calls these on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
