// Stand-in for the Google Mobile Ads SDK, which the app brings: only the members that the AdMob
// adapters call. No network: an ad unit id in AdMob's form loads, any other fails with
// ERROR_CODE_INVALID_REQUEST. Each answer comes later, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    public static final String TAG = "MobileAds";
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * True for an ad unit id in AdMob's form, "ca-app-pub-" digits "/" digits.
     */
    public static boolean isValidAdUnitId(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A null ad unit id just fails to load in this stub, unlike the Mobile Ads SDK, which throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "interstitial loadAd adUnitId=" + adUnitId + " " + adRequest);
        mainHandler.post(new Runnable() {
            public void run() {
                if (isValidAdUnitId(adUnitId)) {
                    loaded = true;
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.d(TAG, "interstitial show adUnitId=" + adUnitId);
        // Closed follows opened at once here, unlike the SDK, which calls onAdClosed when the user
        // dismisses the ad.
        mainHandler.post(new Runnable() {
            public void run() {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
