/*
 * Wraps Google Mobile Ads interstitials for the SDK: cacheAd builds a request and loads an ad on
 * the UI thread, the InterstitialListener stores the loaded ad in loadedAds under its screen key
 * and reports the result through loadCallback, isAdAvailable checks that map, and show plays a
 * stored ad. getScreenName picks the screen key, which also serves as the ad unit id.
 * currentConfig binds the adapter to one AdConfig at a time: the first cache or show stores a
 * clone, calls with a different config fail, and closing, load failure, timeout or a failed show
 * clear it. loadNotified lets the listener report each load only once and keeps it silent after
 * onTimeout.
 */
package com.tellalin.AdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterstitialAdapter {

    private static final String logTag = InterstitialAdapter.class.getName();

    /**
     * Callback of the latest cacheAd that started a network load; listeners read this field, not
     * their own copy, so a newer load redirects where results go.
     */
    private Callbacks.WithSuccessAndFailure<Double, String> loadCallback;

    // true once the pending cache request has reported its result (or timed out)
    private boolean loadNotified;

    /**
     * Ready or loading ads by screen key; an entry is added on load and dropped on close or when
     * show finds nothing ready.
     */
    private Map<String, InterstitialAd> loadedAds;

    private AdNetworkInfo networkInfo;

    /**
     * Comma-separated list, e.g. "a,b" registers two test devices; null or empty skips test setup.
     */
    private String testDeviceIds = "";

    /**
     * Clone of the config that claimed the adapter; null means any config may cache or show next.
     */
    private AdConfig currentConfig = null;

    public InterstitialAdapter(AdNetworkInfo networkInfo, String testDeviceIds) {
        loadedAds = new HashMap<String, InterstitialAd>();
        this.networkInfo = networkInfo;
        this.testDeviceIds = testDeviceIds;
    }

    /**
     * Clearing the claim before failing lets the next cacheAd start with any config.
     */
    private void failWith(String message, Callbacks.WithOnlyFailure<String> showCallback) {
        currentConfig = null;
        showCallback.onFailure(message);
    }

    /**
     * With custom data {"screens_mapping_data": "{\"AdMob_Interstitial\":
     * \"{\\\"network_screen\\\": \\\" x \\\"}\"}"} the result is "x" after trimming; a missing
     * key, empty mapping or blank network_screen falls back to adConfig.screenName.
     */
    private String getScreenName(AdConfig adConfig) {

        String customScreenName = "";
        if (this.networkInfo.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject screensMappingData = new JSONObject((String) this.networkInfo.getCustomData().get("screens_mapping_data"));
                String interstitialScreenMapping = screensMappingData.optString("AdMob_Interstitial");

                if(!TextUtils.isEmpty(interstitialScreenMapping)) {
                    customScreenName = new JSONObject(interstitialScreenMapping).optString("network_screen", "").trim();
                }

            } catch (Exception e) {
                // Bad JSON leaves customScreenName empty, so the config's own screen name is
                // returned.
                Logger.printStackTrace(logTag + " Invalid Mapping Json", e);
            }
        }

        return (customScreenName.length() == 0 ? adConfig.screenName : customScreenName);
    }

    /**
     * Marking the load as reported stops a late onAdLoaded or onAdFailedToLoad from calling
     * loadCallback, though a late loaded ad is still stored in loadedAds.
     */
    public void onTimeout() {

        loadNotified = true;

        currentConfig = null;

        Logger.e(logTag + " Time Out In Fetching Ad");
    }

    /**
     * Only failures are reported through showCallback; display and close reach AdManager through
     * the listener of the load that produced the ad.
     */
    public void show(AdConfig adConfig, final Callbacks.WithOnlyFailure<String> showCallback) {
        Logger.d(logTag + " show Interstitial called !");
        String screenKey = "";
        try {
            screenKey = getScreenName(adConfig);
            if (TextUtils.isEmpty(screenKey)) {
                loadedAds.remove(screenKey);
                failWith("Ad Not Available !", showCallback);
            } else {
                // A mismatch fails without touching currentConfig, so the config that holds the
                // adapter keeps it.
                if (currentConfig != null && !adConfig.equals(currentConfig)) {
                    showCallback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                } else {

                    if (currentConfig == null) {
                        currentConfig = adConfig.clone();
                    }

                    InterstitialAd preloadedAd = loadedAds.get(screenKey);

                    // An entry that is not yet loaded, or failed, is dropped so the next cacheAd
                    // starts a fresh load.
                    if (preloadedAd != null && preloadedAd.isLoaded()) {
                        preloadedAd.show();
                    } else {
                        Logger.d(logTag + " No Ad is currently available !");

                        loadedAds.remove(screenKey);
                        failWith("Ad Not Available !", showCallback);
                    }
                }
            }

        } catch (Throwable e) {
            // Any throwable, whether from mapping, cloning or show, ends as the same failure.
            loadedAds.remove(screenKey);
            failWith("Ad Not Available !", showCallback);
        }
    }

    /**
     * activityContext must be an Activity because of the cast; any other Context throws, which the
     * catch turns into "Ad Caching Failed".
     */
    public void cacheAd(final AdConfig adConfig, final Callbacks.WithSuccessAndFailure<Double, String> loadCallback, final Context activityContext) {
        Logger.d(logTag + " cache Ad called !");

        final InterstitialListener listener = new InterstitialListener(adConfig);

        try {
            String screenKey = getScreenName(adConfig);
            if (TextUtils.isEmpty(screenKey)) {
                loadCallback.onFailure("Ad Caching Failed");
            } else {
                if (currentConfig != null && !adConfig.equals(currentConfig)) {
                    loadCallback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                } else {

                    if (currentConfig == null) {
                        currentConfig = adConfig.clone();
                    }

                    // An ad already loaded for this key succeeds at once with value 0.0 and starts
                    // no new request.
                    InterstitialAd preloadedAd = loadedAds.get(getScreenName(adConfig));

                    if (preloadedAd != null && preloadedAd.isLoaded()) {
                        loadCallback.onSuccess(0.0d);
                    } else {

                        this.loadCallback = loadCallback;

                        final InterstitialAd interstitialAd = new InterstitialAd(activityContext);
                        // The mapped or configured screen name is used directly as the ad unit id.
                        interstitialAd.setAdUnitId(screenKey);

                        listener.setScreenKey(screenKey);
                        listener.setInterstitialAd(interstitialAd);

                        ((Activity) activityContext).runOnUiThread(new Runnable() {
                            // Building the request and loading both run inside the task posted to
                            // the UI thread.
                            public void run() {
                                AdRequest.Builder builder = new AdRequest.Builder();

                                if(testDeviceIds != null && testDeviceIds.length() > 0) {

                                    // Each comma-separated entry is passed unchanged, so "a, b"
                                    // adds " b" with its space.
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

                                    interstitialAd.loadAd(builder.build());

                                } else {

                                    if(TellalinAds.getDataAccessConsent().isGDPRRestricted()){

                                        Bundle extras = new Bundle();
                                        extras.putString("npa", "1");
                                        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

                                    }

                                    interstitialAd.loadAd(builder.build());
                                }
                                interstitialAd.setAdListener(listener);
                            }
                        });
                        // Re-arms the one-time report for this new load.
                        loadNotified = false;
                    }
                }
            }

        } catch (Throwable e) {
            // Setting loadNotified keeps any listener of this failed attempt from reporting a
            // second result.
            currentConfig = null;
            loadNotified = true;
            Logger.printStackTrace(logTag + " Cache Ad failed", e);
            loadCallback.onFailure("Ad Caching Failed");
        }
    }

    /**
     * Returns false on a config mismatch, a missing or unloaded ad, or any throwable; an empty
     * screen key skips the mismatch check and just looks up the map.
     */
    public boolean isAdAvailable(AdConfig adConfig) {
        try {
            if (!TextUtils.isEmpty(getScreenName(adConfig)) && currentConfig != null && !adConfig.equals(currentConfig)) {
                Logger.d(logTag + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            }

            InterstitialAd preloadedAd = loadedAds.get(getScreenName(adConfig));

            if (preloadedAd != null && preloadedAd.isLoaded()) {
                Logger.d(logTag + " ad is available and ready !");
                return true;
            }
        } catch (Throwable e) {
            Logger.printStackTrace(logTag + " Failed to find availability", e);
        }
        return false;
    }

    /**
     * One listener per cacheAd call; it keeps that call's config, so close and display events are
     * reported against the config that loaded the ad.
     */
    private class InterstitialListener extends AdListener {
        private String screenKey = "";
        private InterstitialAd interstitialAd = null;

        private AdConfig config;

        InterstitialListener(AdConfig config) {
            this.config = config;
        }

        void setInterstitialAd(InterstitialAd ad) {
            this.interstitialAd = ad;
        }

        void setScreenKey(String key) {
            screenKey = key;
        }

        /**
         * Drops the shown ad, reports completion and close to AdManager, then frees the adapter
         * for any config.
         */
        public void onAdClosed() {
            Logger.d(logTag + " onAdClosed !");

            loadedAds.remove(screenKey);

            AdManager.getInstance().getDelegateHelper().adCompleted(config, networkInfo);
            AdManager.getInstance().adClosed(config, networkInfo);

            currentConfig = null;
        }

        /**
         * Clears currentConfig only when this is the first report for the load, so a failure after
         * a timeout changes nothing.
         */
        public void onAdFailedToLoad(int errorCode) {

            if (!loadNotified) {
                loadNotified = true;
                loadCallback.onFailure("Ad Load Failed ! " + errorCode);

                currentConfig = null;
            }
        }

        public void onAdLeftApplication() {
        }

        /**
         * The ad is stored even after a timeout, so a later isAdAvailable or show can still use
         * it.
         */
        public void onAdLoaded() {
            Logger.d(logTag + " onAdLoadSucceeded !");

            loadedAds.put(screenKey, interstitialAd);

            if (!loadNotified) {

                loadNotified = true;
                loadCallback.onSuccess(0.0d);
            }
        }

        /**
         * Display is reported to the SDK delegate with the listener's own config.
         */
        public void onAdOpened() {
            Logger.d(logTag + " onAdOpened !");

            AdManager.getInstance().getDelegateHelper().adDisplayed(config, networkInfo);
        }
    }
}
