// Stand-in for the Google Mobile Ads SDK, which the app brings: only the members that the AdMob
// adapters call. No network: an ad unit id in AdMob's form loads, any other fails with
// InterstitialAd.ERROR_CODE_INVALID_REQUEST. Each answer comes later, on the main looper; a shown
// video grants a plain reward of REWARD_AMOUNT REWARD_TYPE.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class RewardedVideoAd {

    public static final String REWARD_TYPE = "coins";
    public static final int REWARD_AMOUNT = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest adRequest) {
        this.adUnitId = adUnitId;
        Log.d(InterstitialAd.TAG, "rewarded video loadAd adUnitId=" + adUnitId + " " + adRequest);
        mainHandler.post(new Runnable() {
            public void run() {
                if (InterstitialAd.isValidAdUnitId(adUnitId)) {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(InterstitialAd.ERROR_CODE_INVALID_REQUEST);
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
        Log.d(InterstitialAd.TAG, "rewarded video show adUnitId=" + adUnitId);
        // All four callbacks fire at once here, unlike the SDK, which rewards after the video
        // plays and closes when the user dismisses it.
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem(REWARD_TYPE, REWARD_AMOUNT));
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
