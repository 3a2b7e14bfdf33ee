/*
 * Drives InterstitialAdapter and RewardedVideoAdapter under Robolectric and records everything the
 * app hears in one shared list. The cache callback, the show-failure callback and the AdDelegate
 * set in setUp all append to heard, so each test asserts an exact sequence of success markers,
 * failure messages and ad events. Load results and ad events arrive only when the main looper is
 * idled. Refusals, and the logged ad request, happen at once inside the call. What each load asked
 * for is read back from the MobileAds log lines.
 */
package com.tellalin.AdMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.DataAccessConsent;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.listeners.AdDelegate;
import com.tellalin.sdk.listeners.Callbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app caches, checks and shows AdMob ads through the adapters, and hears their events; then
 * the rules that this rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Used both as a mapped unit and as a screen name: with no mapping, the adapters request the
     * screen name itself as the unit.
     */
    private static final String UNIT = "ca-app-pub-1234/5678";

    /**
     * Everything heard, in arrival order; it is cleared only where a test clears it.
     */
    private final List<String> heard = new ArrayList<String>();
    private Activity activity;
    private AdNetworkInfo networkInfo;

    /**
     * The Double success value is ignored, so a success shows up only as the marker "cached" and a
     * failure as its message.
     */
    private final Callbacks.WithSuccessAndFailure<Double, String> cached = new Callbacks.WithSuccessAndFailure<Double, String>() {
        public void onSuccess(Double value) {
            heard.add("cached");
        }

        public void onFailure(String message) {
            heard.add(message);
        }
    };

    /**
     * Show reports only failures; a successful show is heard through the delegate's events.
     */
    private final Callbacks.WithOnlyFailure<String> shown = new Callbacks.WithOnlyFailure<String>() {
        public void onFailure(String message) {
            heard.add(message);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh AdNetworkInfo has no screens mapping unless the test calls map.
        networkInfo = new AdNetworkInfo();
        // Consent is static and outlives a test, so it is reset to an unrestricted instance. The
        // delegate is replaced for the same reason, since AdManager is a singleton.
        TellalinAds.setDataAccessConsent(new DataAccessConsent());
        TellalinAds.setAdDelegate(new AdDelegate() {
            public void adDisplayed(AdConfig config) {
                heard.add("displayed " + config.screenName);
            }

            public void adCompleted(AdConfig config) {
                heard.add("completed " + config.screenName);
            }

            public void adGratified(AdConfig config, double amount) {
                heard.add("gratified " + config.screenName + " " + amount);
            }

            public void adClosed(AdConfig config) {
                heard.add("closed " + config.screenName);
            }
        });
    }

    private static AdConfig config(String screenName, boolean isRewarded) {
        AdConfig config = new AdConfig();
        config.screenName = screenName;
        config.isRewarded = isRewarded;
        return config;
    }

    /**
     * The mapping is a JSON object whose values are JSON strings holding network_screen; each key
     * selects an ad type, such as AdMob_Interstitial.
     */
    private void map(String mapping) {
        networkInfo.getCustomData().put("screens_mapping_data", mapping);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which is where load results and ad events are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What each load asked the ad service for, as it logged it. */
    private static List<String> requests() {
        List<String> requests = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAds")) {
            if (item.msg.contains("loadAd")) {
                // Keeps only the loadAd lines and cuts each from adUnitId= onward, giving text
                // such as "adUnitId=X testDevices=[] extras={}".
                requests.add(item.msg.substring(item.msg.indexOf("adUnitId=")));
            }
        }
        return requests;
    }

    @Test
    public void cachesInterstitialUnderItsMappedScreen() {
        // The mapped unit is padded with spaces; the expected request shows it trimmed and used in
        // place of the screen name "home".
        map("{\"AdMob_Interstitial\":\"{\\\"network_screen\\\":\\\" " + UNIT + " \\\"}\"}");
        new InterstitialAdapter(networkInfo, "").cacheAd(config("home", false), cached, activity);
        // Nothing is heard yet, because the cache result arrives only on the looper.
        assertTrue(heard.isEmpty());
        idle();
        assertEquals(Arrays.asList("cached"), heard);
        // Default consent is unrestricted, so the request carries empty extras.
        assertEquals(Arrays.asList("adUnitId=" + UNIT + " testDevices=[] extras={}"), requests());
    }

    @Test
    public void interstitialIsReadyOnceLoaded() {
        InterstitialAdapter adapter = new InterstitialAdapter(networkInfo, "");
        // With no mapping, UNIT as the screen name is also the unit that is loaded.
        adapter.cacheAd(config(UNIT, false), cached, activity);
        // Not available while the load is still pending.
        assertFalse(adapter.isAdAvailable(config(UNIT, false)));
        idle();
        assertTrue(adapter.isAdAvailable(config(UNIT, false)));
    }

    @Test
    public void showsInterstitialOnceAndAppHearsItsEvents() {
        InterstitialAdapter adapter = new InterstitialAdapter(networkInfo, "");
        adapter.cacheAd(config(UNIT, false), cached, activity);
        idle();
        adapter.show(config(UNIT, false), shown);
        idle();
        // An interstitial reports displayed, completed and closed, in that order.
        assertEquals(Arrays.asList("cached", "displayed " + UNIT, "completed " + UNIT, "closed " + UNIT), heard);
        // Showing consumes the ad.
        assertFalse(adapter.isAdAvailable(config(UNIT, false)));
        // A second show finds no ad and fails at once, without idle.
        adapter.show(config(UNIT, false), shown);
        assertEquals("Ad Not Available !", heard.get(4));
    }

    @Test
    public void cachesRewardedAndNonRewardedVideosUnderTheirOwnMappings() {
        // Rewarded and non-rewarded configs read different mapping keys, so the two loads ask for
        // different units.
        map("{\"AdMob_Rewarded_Video\":\"{\\\"network_screen\\\":\\\"ca-app-pub-1/1\\\"}\","
                + "\"AdMob_Non_Rewarded_Video\":\"{\\\"network_screen\\\":\\\"ca-app-pub-2/2\\\"}\"}");
        new RewardedVideoAdapter(networkInfo, "").cacheAd(config("level", true), cached, activity);
        new RewardedVideoAdapter(networkInfo, "").cacheAd(config("level", false), cached, activity);
        idle();
        assertEquals(Arrays.asList("cached", "cached"), heard);
        assertEquals(Arrays.asList("adUnitId=ca-app-pub-1/1 testDevices=[] extras={}",
                "adUnitId=ca-app-pub-2/2 testDevices=[] extras={}"), requests());
    }

    @Test
    public void videoIsReadyOnceLoaded() {
        RewardedVideoAdapter adapter = new RewardedVideoAdapter(networkInfo, "");
        adapter.cacheAd(config(UNIT, true), cached, activity);
        // As with the interstitial, the video is unavailable until idle lets the load finish.
        assertFalse(adapter.isAdAvailable(config(UNIT, true)));
        idle();
        assertTrue(adapter.isAdAvailable(config(UNIT, true)));
    }

    @Test
    public void showsVideosAndOnlyRewardedConfigsGratify() {
        RewardedVideoAdapter rewarded = new RewardedVideoAdapter(networkInfo, "");
        // A separate adapter for each config, because one adapter holds one ad at a time.
        RewardedVideoAdapter plain = new RewardedVideoAdapter(networkInfo, "");
        rewarded.cacheAd(config(UNIT, true), cached, activity);
        plain.cacheAd(config(UNIT, false), cached, activity);
        idle();
        heard.clear();
        rewarded.show(config(UNIT, true), shown);
        idle();
        // The rewarded show adds "gratified" with amount 10.0 between displayed and closed.
        // Neither video reports completed.
        assertEquals(Arrays.asList("displayed " + UNIT, "gratified " + UNIT + " 10.0", "closed " + UNIT), heard);
        assertFalse(rewarded.isAdAvailable(config(UNIT, true)));
        heard.clear();
        plain.show(config(UNIT, false), shown);
        idle();
        // A non-rewarded config is never gratified.
        assertEquals(Arrays.asList("displayed " + UNIT, "closed " + UNIT), heard);
        plain.show(config(UNIT, false), shown);
        // Index 2 follows the two events above; the refusal is synchronous.
        assertEquals("Ad Not Available !", heard.get(2));
    }

    @Test
    public void unusableMappingFallsBackToScreenName() {
        // Three unusable mappings: a blank network_screen, text that is not JSON, and an object
        // with no matching key. Each one falls back to the screen name.
        for (String mapping : new String[]{"{\"AdMob_Interstitial\":\"{\\\"network_screen\\\":\\\"  \\\"}\"}", "{not json", "{}"}) {
            map(mapping);
            new InterstitialAdapter(networkInfo, "").cacheAd(config(UNIT, false), cached, activity);
            new RewardedVideoAdapter(networkInfo, "").cacheAd(config(UNIT, true), cached, activity);
        }
        idle();
        // 3 mappings × 2 adapters = 6 successes.
        assertEquals(6, heard.size());
        for (String request : requests()) {
            assertEquals("adUnitId=" + UNIT + " testDevices=[] extras={}", request);
        }
        // The mapping is still "{}" and the screen name is empty, so there is no unit and caching
        // fails at once with "Ad Caching Failed".
        new InterstitialAdapter(networkInfo, "").cacheAd(config("", false), cached, activity);
        new RewardedVideoAdapter(networkInfo, "").cacheAd(config("", true), cached, activity);
        assertEquals(Arrays.asList("Ad Caching Failed", "Ad Caching Failed"), heard.subList(6, 8));
    }

    @Test
    public void boundConfigRefusesAnotherUntilCloseOrFailedLoad() {
        InterstitialAdapter adapter = new InterstitialAdapter(networkInfo, "");
        // While not-a-unit is loading, the adapter is bound to that config. Caching UNIT is
        // therefore refused synchronously, so its message comes first, and the load failure with
        // code 1 arrives only after idle.
        adapter.cacheAd(config("not-a-unit", false), cached, activity);
        adapter.cacheAd(config(UNIT, false), cached, activity);
        idle();
        assertEquals(Arrays.asList("Fetch Ad Failed. Wrong AdConfig.", "Ad Load Failed ! 1"), heard);

        // The failed load released the binding, so this load succeeds and heard[2] is "cached".
        adapter.cacheAd(config(UNIT, false), cached, activity);
        idle();
        // A config other than the bound one is refused for show and reported as unavailable.
        adapter.show(config("other", false), shown);
        assertFalse(adapter.isAdAvailable(config("other", false)));
        adapter.show(config(UNIT, false), shown);
        idle();
        // After the close, the adapter accepts a new config; "other" is not a loadable unit, so
        // its load fails with code 1.
        adapter.cacheAd(config("other", false), cached, activity);
        idle();
        assertEquals(Arrays.asList("cached", "Fetch Ad Failed. Wrong AdConfig.", "displayed " + UNIT, "completed " + UNIT,
                "closed " + UNIT, "Ad Load Failed ! 1"), heard.subList(2, 8));

        // The video adapter follows the same binding rules: it refuses while bound and is freed by
        // a failed load.
        RewardedVideoAdapter video = new RewardedVideoAdapter(networkInfo, "");
        video.cacheAd(config("not-a-unit", true), cached, activity);
        video.cacheAd(config(UNIT, true), cached, activity);
        idle();
        video.cacheAd(config(UNIT, true), cached, activity);
        idle();
        assertEquals(Arrays.asList("Fetch Ad Failed. Wrong AdConfig.", "Ad Load Failed ! 1", "cached"), heard.subList(8, 11));
    }

    @Test
    public void timeoutSilencesTheLateResultButKeepsTheAd() {
        InterstitialAdapter interstitial = new InterstitialAdapter(networkInfo, "");
        RewardedVideoAdapter video = new RewardedVideoAdapter(networkInfo, "");
        interstitial.cacheAd(config(UNIT, false), cached, activity);
        video.cacheAd(config(UNIT, true), cached, activity);
        // Called while the loads are still pending: the loads finish during idle, but their
        // callbacks stay silent, and the ads remain available.
        interstitial.onTimeout();
        video.onTimeout();
        idle();
        assertTrue(heard.isEmpty());
        assertTrue(interstitial.isAdAvailable(config(UNIT, false)));
        assertTrue(video.isAdAvailable(config(UNIT, true)));
    }

    /**
     * Requests are asserted without idle, so each request is logged inside cacheAd. The adapters
     * read the very object handed to setDataAccessConsent, so changing its flag after the first
     * two caches makes the later requests personalised.
     */
    @Test
    public void requestIsNonPersonalisedWhileConsentRestrictsAndTestDevicesSplitOnCommas() {
        DataAccessConsent restricted = new DataAccessConsent();
        restricted.isGDPRApplicable = true;
        TellalinAds.setDataAccessConsent(restricted);
        // "a, b" is split on commas without trimming, giving "a" and " b", which prints as [a,
        // b]; an empty string gives no devices.
        new InterstitialAdapter(networkInfo, "a, b").cacheAd(config(UNIT, false), cached, activity);
        new RewardedVideoAdapter(networkInfo, "").cacheAd(config(UNIT, true), cached, activity);
        // Consent is now available, so isGDPRRestricted is false and npa=1 disappears from the
        // next two requests.
        restricted.isGDPRConsentAvailable = true;
        new InterstitialAdapter(networkInfo, "").cacheAd(config(UNIT, false), cached, activity);
        new RewardedVideoAdapter(networkInfo, "c,d").cacheAd(config(UNIT, true), cached, activity);
        assertEquals(Arrays.asList(
                "adUnitId=" + UNIT + " testDevices=[a,  b] extras={npa=1}",
                "adUnitId=" + UNIT + " testDevices=[] extras={npa=1}",
                "adUnitId=" + UNIT + " testDevices=[] extras={}",
                "adUnitId=" + UNIT + " testDevices=[c, d] extras={}"), requests());
    }
}
