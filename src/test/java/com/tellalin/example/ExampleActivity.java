/*
 * Shows the order a host follows. It sets the mapping, consent and listener before any caching,
 * chains each show onto its own cache success, and then runs an OM native video session with its
 * playback events. The interstitial and the rewarded video share one AdNetworkInfo and pick their
 * units through their mapping keys. Because consent is restricted, both ad requests go out
 * non-personalised. OM needs the service script set before initialize, and the session is driven
 * from a posted task.
 */
package com.tellalin.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.tellalin.AdMob.InterstitialAdapter;
import com.tellalin.AdMob.RewardedVideoAdapter;
import com.tellalin.TellalinAds;
import com.tellalin.nexagemraid.OmidConfig;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.DataAccessConsent;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.listeners.AdDelegate;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.om.MeasurementProviderModel;
import com.tellalin.sdk.om.OmManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The host app's part: it sets the network's screen mapping, the user's consent and its listener,
 * caches and shows an interstitial and a rewarded video, then measures a native video ad with OM.
 */
public class ExampleActivity extends Activity {

    private static final String TAG = "Example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdNetworkInfo admob = new AdNetworkInfo();
        // Only the interstitial and rewarded keys are mapped; the screen names main_menu and
        // level_end are replaced by these units.
        admob.getCustomData().put("screens_mapping_data",
                "{\"AdMob_Interstitial\":\"{\\\"network_screen\\\":\\\"ca-app-pub-1111/2222\\\"}\","
                        + "\"AdMob_Rewarded_Video\":\"{\\\"network_screen\\\":\\\"ca-app-pub-1111/3333\\\"}\"}");

        DataAccessConsent consent = new DataAccessConsent();
        // GDPR applies and consent is left false, so isGDPRRestricted is true.
        consent.isGDPRApplicable = true;
        TellalinAds.setDataAccessConsent(consent);
        TellalinAds.setAdDelegate(new AdDelegate() {
            public void adDisplayed(AdConfig config) {
                Log.i(TAG, "heard: displayed " + config.screenName);
            }

            public void adCompleted(AdConfig config) {
                Log.i(TAG, "heard: completed " + config.screenName);
            }

            public void adGratified(AdConfig config, double rewardAmount) {
                Log.i(TAG, "heard: rewarded " + rewardAmount + " on " + config.screenName);
            }

            public void adClosed(AdConfig config) {
                Log.i(TAG, "heard: closed " + config.screenName);
            }
        });

        final AdConfig interstitial = new AdConfig();
        interstitial.screenName = "main_menu";
        // "example-device" has no comma, so it is a single test-device entry.
        final InterstitialAdapter interstitialAdapter = new InterstitialAdapter(admob, "example-device");
        // The same object is both the cache callback and, through show(), the show-failure
        // callback, so failures from either step are logged alike.
        interstitialAdapter.cacheAd(interstitial, new CacheThenShow(interstitial) {
            void show() {
                interstitialAdapter.show(interstitial, this);
            }
        }, this);

        final AdConfig video = new AdConfig();
        video.screenName = "level_end";
        // isRewarded selects the rewarded mapping key and lets the ad report adGratified.
        video.isRewarded = true;
        final RewardedVideoAdapter videoAdapter = new RewardedVideoAdapter(admob, "example-device");
        videoAdapter.cacheAd(video, new CacheThenShow(video) {
            void show() {
                videoAdapter.show(video, this);
            }
        }, this);

        // Set before initialize: with an empty script, OM is not activated and nothing is
        // measured.
        OmidConfig.omidJsServiceContent = "var omidService = {};";
        final OmManager om = OmManager.getInstance();
        om.initialize(this, "Tellalin", "1.0");
        // The markup has a head tag, so the script tag is inserted right after it.
        Log.i(TAG, "injected: " + om.injectOmScript("<html><head></head><body>ad</body></html>"));
        // Runs after the activation that initialize posted.
        new Handler(getMainLooper()).post(new Runnable() {
            public void run() {
                // The provider has a usable vendor and URL, so a session is created; null means no
                // friendly obstructions.
                om.startNativeVideoAd(new View(ExampleActivity.this), Arrays.asList(
                        new MeasurementProviderModel("example-vendor", "https://verification.example/omid.js", "id=42")), null);
                // For a video ad, "loaded" brings the impression; a skip offset of 5 with
                // skippable true marks the ad as skippable.
                om.onPlaybackEvent("loaded", event("is_skippable", true, "skip_offset", 5));
                om.onPlaybackEvent("start", event("duration", 30, "volume", 0.8));
                // Quartile, pause, resume and complete carry no data.
                om.onPlaybackEvent("firstQuartile", null);
                om.onPlaybackEvent("pause", null);
                om.onPlaybackEvent("resume", null);
                om.onPlaybackEvent("complete", null);
                // Finishes the session; a new session can report the one-shot events again.
                om.destroySession();
            }
        });
    }

    /**
     * Shows the ad once it is cached, and logs what fails.
     */
    private abstract static class CacheThenShow implements Callbacks.WithSuccessAndFailure<Double, String>, Callbacks.WithOnlyFailure<String> {
        /**
         * Kept only for the log lines.
         */
        private final AdConfig config;

        CacheThenShow(AdConfig config) {
            this.config = config;
        }

        abstract void show();

        /**
         * The success value is ignored; because show() is called from here, the ad is shown only
         * after it is cached.
         */
        public void onSuccess(Double value) {
            Log.i(TAG, "cached " + config.screenName);
            show();
        }

        public void onFailure(String message) {
            Log.i(TAG, "failed on " + config.screenName + ": " + message);
        }
    }

    /**
     * Takes alternating String keys and values, so it needs an even number of arguments; a
     * repeated key keeps its last value.
     */
    private static HashMap<String, Object> event(Object... pairs) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }
}
