/*
 * Wraps Google Mobile Ads rewarded video for the SDK, for both rewarded and non-rewarded configs:
 * cacheAd builds a request on the calling thread and loads it with the screen key as ad unit id,
 * the RewardedVideoListener stores the ad in loadedAds and reports through loadCallback,
 * isAdAvailable checks that map, and show plays a stored ad. currentConfig binds the adapter to
 * one AdConfig: the first cache or show stores a clone, calls with a different config fail, and
 * closing, load failure, timeout or a failed show clear it. loadNotified lets the listener report
 * each load only once, and closing sets it too. Rewards go to the SDK delegate only for configs
 * marked isRewarded.
 */
package com.tellalin.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardedVideoAdapter {

    private static final String logTag = RewardedVideoAdapter.class.getName();

    /**
     * Callback of the latest cacheAd that started a load; listeners read this shared field, so a
     * newer load redirects where results go.
     */
    private Callbacks.WithSuccessAndFailure<Double, String> loadCallback;

    // true once the pending cache request has reported its result (or timed out)
    private boolean loadNotified;

    /**
     * Loaded or loading ads by screen key; entries are added on load and removed on close or when
     * show finds nothing ready.
     */
    private Map<String, RewardedVideoAd> loadedAds;

    private AdNetworkInfo networkInfo;

    /**
     * Comma-separated test device list; null or empty skips test setup.
     */
    private String testDeviceIds = "";

    /**
     * Clone of the config holding the adapter; null means any config may cache or show next.
     */
    private AdConfig currentConfig = null;

    public RewardedVideoAdapter(AdNetworkInfo networkInfo, String testDeviceIds) {
        loadedAds = new HashMap<String, RewardedVideoAd>();
        this.networkInfo = networkInfo;
        this.testDeviceIds = testDeviceIds;
    }

    /**
     * Always fails with "Ad Not Available !" after clearing the claim, so the next cacheAd may use
     * any config.
     */
    private void failWith(Callbacks.WithOnlyFailure<String> showCallback) {
        currentConfig = null;
        showCallback.onFailure("Ad Not Available !");
    }

    /**
     * The mapping key follows adConfig.isRewarded: "AdMob_Rewarded_Video" for rewarded configs,
     * "AdMob_Non_Rewarded_Video" otherwise, so both kinds can target different units. The entry's
     * value is itself a JSON string whose trimmed "network_screen" wins, e.g. " vid " gives "vid";
     * if it is blank or the entry is absent, adConfig.screenName is used.
     */
    private String getScreenName(AdConfig adConfig) {
        String customScreenName = "";
        if (networkInfo.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject screensMappingData = new JSONObject((String) networkInfo.getCustomData().get("screens_mapping_data"));

                if (adConfig.isRewarded) {

                    String rewardedVideoScreenName = screensMappingData.optString("AdMob_Rewarded_Video");

                    if(!TextUtils.isEmpty(rewardedVideoScreenName)) {
                        customScreenName = new JSONObject(rewardedVideoScreenName).optString("network_screen", "").trim();
                    } else {
                        customScreenName = "";
                    }
                } else {

                    String nonRewardedVideoScreenName = screensMappingData.optString("AdMob_Non_Rewarded_Video");

                    if(!TextUtils.isEmpty(nonRewardedVideoScreenName)) {
                        customScreenName = new JSONObject(nonRewardedVideoScreenName).optString("network_screen", "").trim();
                    } else {
                        customScreenName = "";
                    }
                }
            } catch (Exception e) {
                // Malformed mapping JSON leaves customScreenName empty, so the config's own screen
                // name is returned.
                Logger.printStackTrace(logTag + " Invalid Mapping Json", e);
            }
        }
        if (customScreenName.length() != 0) {
            return customScreenName;
        }
        return adConfig.screenName;
    }

    /**
     * Marking the load as reported silences late load callbacks; a late loaded ad is still stored
     * in loadedAds.
     */
    public void onTimeout() {
        loadNotified = true;
        currentConfig = null;
        Logger.e(logTag + " Time Out In Fetching Ad");
    }

    /**
     * Only failures go through showCallback; opening, rewards and closing are reported by the
     * listener attached when the ad was cached.
     */
    public void show(AdConfig adConfig, Callbacks.WithOnlyFailure<String> showCallback) {
        Logger.d(logTag + " show Video ad called !");
        String screenKey = "";
        try {
            screenKey = getScreenName(adConfig);
            if (TextUtils.isEmpty(screenKey)) {
                loadedAds.remove(screenKey);
                failWith(showCallback);
            } else if (currentConfig != null && !adConfig.equals(currentConfig)) {
                showCallback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
            } else {

                // The first show or cache with no claim takes the adapter for this config.
                if (currentConfig == null)
                    currentConfig = adConfig.clone();

                RewardedVideoAd preloadedAd = loadedAds.get(screenKey);
                // Missing or not yet loaded counts as unavailable; the stale entry is removed so
                // the next cacheAd loads again.
                if (preloadedAd == null || !preloadedAd.isLoaded()) {
                    Logger.d(logTag + " No Ad is currently available !");
                    loadedAds.remove(screenKey);
                    failWith(showCallback);
                    return;
                }
                preloadedAd.show();
            }
        } catch (Throwable th) {
            // Any throwable during mapping, cloning or show ends as the same "Ad Not Available !"
            // failure.
            loadedAds.remove(screenKey);
            failWith(showCallback);
        }
    }

    /**
     * Unlike the interstitial path, the request is built and loaded on the calling thread, and
     * activityContext is passed to MobileAds without a cast.
     */
    public void cacheAd(AdConfig adConfig, Callbacks.WithSuccessAndFailure<Double, String> loadCallback, final Context activityContext) {
        Logger.d(logTag + " cache Ad called !");
        final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener(adConfig);
        try {
            String screenKey = getScreenName(adConfig);
            if (TextUtils.isEmpty(screenKey))
                loadCallback.onFailure("Ad Caching Failed");
            else if (currentConfig != null && !adConfig.equals(currentConfig))
                loadCallback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
            else {

                if (currentConfig == null)
                    currentConfig = adConfig.clone();

                // An ad already loaded for this key succeeds at once with 0.0 and starts no new
                // load.
                RewardedVideoAd preloadedAd = loadedAds.get(getScreenName(adConfig));
                if (preloadedAd != null && preloadedAd.isLoaded())
                    loadCallback.onSuccess(0.0d);
                else {

                    this.loadCallback = loadCallback;
                    final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activityContext);

                    rewardedVideoListener.setScreenKey(screenKey);
                    rewardedVideoListener.setRewardedVideoAd(rewardedVideoAd);


                    AdRequest.Builder builder = new AdRequest.Builder();
                    if(testDeviceIds != null && testDeviceIds.length() > 0) {

                        // Entries are passed as split, so spaces after commas are kept in the ids.
                        for(String testId : testDeviceIds.split(",")) {
                            Logger.d(logTag + " Test Device Id for AdMob: "+testId);
                            builder.addTestDevice(testId);
                        }

                        if(TellalinAds.getDataAccessConsent().isGDPRRestricted()){
                            // request non-personalized ads
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }

                        // The screen key is the ad unit id passed to loadAd.
                        rewardedVideoAd.loadAd(screenKey, builder.build());

                    } else {
                        if(TellalinAds.getDataAccessConsent().isGDPRRestricted()){
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }

                        rewardedVideoAd.loadAd(screenKey, builder.build());
                    }

                    // Re-arms the one-time report before the listener is attached.
                    loadNotified = false;
                    rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoListener);
                }
            }
        } catch (Throwable th) {
            // Setting loadNotified keeps listener callbacks from this attempt from reporting a
            // second result.
            currentConfig = null;
            loadNotified = true;
            Logger.printStackTrace(logTag + " Cache Ad Failed", th);
            loadCallback.onFailure("Ad Caching Failed");
        }
    }

    /**
     * False on a config mismatch, a missing or unloaded ad, or any throwable; an empty screen key
     * skips the mismatch check and only looks up the map.
     */
    public boolean isAdAvailable(AdConfig adConfig) {
        try {
            if (!TextUtils.isEmpty(getScreenName(adConfig)) && currentConfig != null && !adConfig.equals(currentConfig)) {
                Logger.d(logTag + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            }

            RewardedVideoAd preloadedAd = loadedAds.get(getScreenName(adConfig));

            if (preloadedAd != null && preloadedAd.isLoaded()) {
                Logger.d(logTag + " ad is available and ready !!");
                return true;
            }
        } catch (Throwable th) {
            Logger.printStackTrace(logTag + " Failed to find availability", th);
        }
        return false;
    }

    /**
     * One listener per cacheAd call, holding that call's config so reward, display and close
     * events are reported against it.
     */
    private class RewardedVideoListener implements RewardedVideoAdListener {
        private String screenKey = "";
        private RewardedVideoAd rewardedVideoAd = null;

        private final AdConfig config;

        RewardedVideoListener(AdConfig config) {
            this.config = config;
        }

        void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
            this.rewardedVideoAd = rewardedVideoAd;
        }

        void setScreenKey(String screenKey) {
            this.screenKey = screenKey;
        }

        /**
         * A non-rewarded config gets no gratification even if the network grants a reward; the
         * amount comes from the RewardItem.
         */
        public void onRewarded(RewardItem rewardItem) {
            if (config.isRewarded) {
                AdManager.getInstance().getDelegateHelper().adGratified(config, rewardItem.getAmount(), networkInfo);
            }
        }

        /**
         * Drops the shown ad, frees the adapter for any config and marks the load as reported
         * before telling AdManager the ad closed.
         */
        public void onRewardedVideoAdClosed() {
            Logger.d(logTag + " onAdClosed !");

            loadedAds.remove(screenKey);

            currentConfig = null;

            loadNotified = true;

            AdManager.getInstance().adClosed(config, networkInfo);
        }

        /**
         * Only the first report of a load clears currentConfig and calls loadCallback; after a
         * timeout or close nothing happens.
         */
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

            if (!loadNotified) {
                currentConfig = null;
                loadNotified = true;
                loadCallback.onFailure("Ad Load Failed ! " + errorCode);
            }
        }

        public void onRewardedVideoAdLeftApplication() {
        }

        /**
         * The ad is stored even if the load was already reported, so a late load is still usable
         * by show.
         */
        public void onRewardedVideoAdLoaded() {
            Logger.d(logTag + " onAdLoadSucceeded !");

            loadedAds.put(screenKey, rewardedVideoAd);

            if (!loadNotified) {
                loadNotified = true;
                loadCallback.onSuccess(0.0d);
            }
        }

        /**
         * Display is reported to the SDK delegate with the listener's config.
         */
        public void onRewardedVideoAdOpened() {
            Logger.d(logTag + " onAdOpened !");

            AdManager.getInstance().getDelegateHelper().adDisplayed(config, networkInfo);
        }

        public void onRewardedVideoStarted() {
        }
    }
}
