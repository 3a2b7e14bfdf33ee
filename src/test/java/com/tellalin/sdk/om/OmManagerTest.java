/*
 * Checks OmManager, a process-wide singleton, by reading the lines the OM library logs under the
 * OMID tag. setUp sets the service script, initializes, and idles so the posted activation runs,
 * then clears the log. tearDown destroys any session and re-enables OM, because state on the
 * singleton would otherwise carry into the next test. Each test asserts the exact sequence of
 * creation, view registration, start, impression and video events, or that nothing was logged.
 */
package com.tellalin.sdk.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tellalin.nexagemraid.OmidConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Open Measurement through OmManager, read from what the OM library logged; then the rules that
 * this rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class OmManagerTest {

    private static final String SCRIPT = "var omid = 1;";

    /**
     * The same instance in every test, which is why tearDown resets it.
     */
    private final OmManager om = OmManager.getInstance();
    private Application app;
    private final List<MeasurementProviderModel> providers = Arrays.asList(
            new MeasurementProviderModel("vendor", "https://verify.example/v.js", "p=1"));

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OmidConfig.omidJsServiceContent = SCRIPT;
        om.initialize(app, "Tellalin", "1.0");
        // Activation is posted to the looper; idling runs it before any test starts a session.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activation line, so tests see only their own output.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        om.destroySession();
        om.setEnabled(true);
    }

    /** What the OM library measured since the last clear, without the session ids. */
    private static List<String> measured() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMID")) {
            // Cuts up to and including the first space, so "id created ..." reads "created ...".
            lines.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        // Each call returns only the lines logged since the previous call.
        ShadowLog.clear();
        return lines;
    }

    private static HashMap<String, Object> data(Object... pairs) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Takes alternating String keys and values; it needs an even number of arguments.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void initializeActivatesOmOnlyWithTheServiceScript() {
        // Destroys the session first, so that the next start can create a new one.
        om.destroySession();
        OmidConfig.omidJsServiceContent = "";
        om.initialize(app, "Tellalin", "1.0");
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty script, initialize leaves OM inactive and the native ad measures nothing.
        om.startNativeAd(new View(app), providers, null);
        assertTrue(measured().isEmpty());

        OmidConfig.omidJsServiceContent = SCRIPT;
        om.initialize(app, "Tellalin", "1.0");
        shadowOf(Looper.getMainLooper()).idle();
        om.startNativeAd(new View(app), providers, null);
        List<String> lines = measured();
        // The activation line comes before the session; the created line begins with native
        // ownership and the partner name and version that were given to initialize.
        assertEquals("activated version=1.3.0", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("created impressionOwner=NATIVE videoEventsOwner=null isolated=false partner=Tellalin 1.0 native"));
    }

    @Test
    public void injectsTheServiceScriptIntoMarkup() {
        String script = "<script type=\"text/javascript\">" + SCRIPT + "</script>";
        // The script tag goes right after the opening head tag, matched regardless of case and
        // with attributes; <header> is not taken for it.
        assertEquals("<HTML><Head lang=\"en\">" + script + "<header></header>",
                om.injectOmScript("<HTML><Head lang=\"en\"><header></header>"));
        // With no head tag, the script follows <html>; with neither tag, it is put first.
        assertEquals("<html>" + script + "<body></body></html>", om.injectOmScript("<html><body></body></html>"));
        assertEquals(script + "<div></div>", om.injectOmScript("<div></div>"));
    }

    @Test
    public void nativeDisplayAdHasItsScriptsAndImpressionAtOnce() {
        // The second provider has empty params and prints without them; the view in the third
        // argument is registered as a friendly obstruction.
        om.startNativeAd(new View(app), Arrays.asList(providers.get(0),
                new MeasurementProviderModel("other", "https://other.example/o.js", "")), new ArrayList<View>(Arrays.asList(new View(app))));
        // For a display ad, start and impression follow at once.
        assertEquals(Arrays.asList(
                "created impressionOwner=NATIVE videoEventsOwner=null isolated=false partner=Tellalin 1.0 native verificationScripts="
                        + "[vendor https://verify.example/v.js p=1, other https://other.example/o.js]",
                "registerAdView View", "addFriendlyObstruction View", "start", "impressionOccurred"), measured());
    }

    @Test
    public void nativeVideoAdReportsPlaybackAndLoadedBringsTheImpression() {
        om.startNativeVideoAd(new View(app), providers, null);
        assertEquals("start", measured().get(2));
        // Only the first loaded counts, and it brings the impression; the string "5" is read as
        // 5.0.
        om.onPlaybackEvent("loaded", data("is_skippable", true, "skip_offset", "5"));
        om.onPlaybackEvent("loaded", data("is_skippable", false, "skip_offset", "0"));
        // A start with duration "0" is ignored; the next valid start is reported once, and its
        // repeat is dropped.
        om.onPlaybackEvent("start", data("duration", "0", "volume", "1"));
        om.onPlaybackEvent("start", data("duration", "30", "volume", "0.5"));
        om.onPlaybackEvent("start", data("duration", "30", "volume", "0.5"));
        // Each quartile, complete and skipped is reported once; the duplicate call is dropped.
        for (String event : new String[]{"firstQuartile", "midpoint", "thirdQuartile", "complete", "skipped"}) {
            om.onPlaybackEvent(event, null);
            om.onPlaybackEvent(event, null);
        }
        // Pause is not one-shot, so both pauses are reported.
        om.onPlaybackEvent("pause", null);
        om.onPlaybackEvent("pause", null);
        // String values are parsed to numbers or mapped to the library's enums, such as
        // player_state_fullscreen to FULLSCREEN; an unknown event is ignored.
        om.onPlaybackEvent("volumeChange", data("volume", "0.2"));
        om.onPlaybackEvent("playerStateChange", data("playerStateChange", "player_state_fullscreen"));
        om.onPlaybackEvent("adUserInteraction", data("adUserInteraction", "interaction_type_click"));
        om.onPlaybackEvent("unknown", null);
        assertEquals(Arrays.asList("video loaded skippable skipOffset=5.0 autoPlay=true position=STANDALONE", "impressionOccurred",
                "video start duration=30.0 volume=0.5", "video firstQuartile", "video midpoint", "video thirdQuartile",
                "video complete", "video skipped", "video pause", "video pause", "video volumeChange volume=0.2",
                "video playerStateChange FULLSCREEN", "video adUserInteraction CLICK"), measured());
    }

    @Test
    public void webAdIsStartedNativelyOrByItsJavaScript() {
        // A native web ad registers its WebView and gets start and impression at once.
        om.startNativeWebAd(new WebView(app), null);
        assertEquals(Arrays.asList("created impressionOwner=NATIVE videoEventsOwner=null isolated=false partner=Tellalin 1.0 html",
                "registerAdView WebView", "start", "impressionOccurred"), measured());
        om.destroySession();
        // A JavaScript ad gives impression and video events to JavaScript and is isolated. The
        // finish from the destroy call is logged first, and no start is logged until startSession
        // is called.
        om.startJavaScriptAd(new WebView(app), null);
        assertEquals(Arrays.asList("finish", "created impressionOwner=JAVASCRIPT videoEventsOwner=JAVASCRIPT isolated=true partner=Tellalin 1.0 html",
                "registerAdView WebView"), measured());
        om.startSession();
        assertEquals(Arrays.asList("start"), measured());
    }

    @Test
    public void viewsAttachAndDestroyRearmsOneShotEventsAndOmTurnsOffAndOn() {
        om.startNativeVideoAd(new View(app), providers, null);
        // Views added after the start go into the current session.
        om.registerAdView(new WebView(app));
        om.addFriendlyObstruction(new View(app));
        om.onPlaybackEvent("complete", null);
        om.destroySession();
        // With OM disabled, this start creates nothing, so the log ends at finish.
        om.setEnabled(false);
        om.startNativeVideoAd(new View(app), providers, null);
        List<String> lines = measured();
        // subList(3, ...) skips created, registerAdView and start.
        assertEquals(Arrays.asList("registerAdView WebView", "addFriendlyObstruction View", "video complete", "finish"),
                lines.subList(3, lines.size()));
        om.setEnabled(true);
        om.startNativeVideoAd(new View(app), providers, null);
        // Reported again after destroy and re-enable: destroy re-arms the one-shot events.
        om.onPlaybackEvent("complete", null);
        lines = measured();
        assertEquals("video complete", lines.get(lines.size() - 1));
    }

    @Test
    public void providersWithNothingUsableMakeNoSession() {
        om.startNativeAd(new View(app), new ArrayList<MeasurementProviderModel>(), null);
        // An empty list, a blank vendor with a null URL, and an invalid URL are all unusable, so
        // no session is created.
        om.startNativeAd(new View(app), Arrays.asList(new MeasurementProviderModel(" ", null, "p"),
                new MeasurementProviderModel("vendor", "not a url", "")), null);
        assertTrue(measured().isEmpty());
    }

    @Test
    public void onlyOneSessionAtATime() {
        om.startNativeAd(new View(app), providers, null);
        measured();
        // While the native ad session lives, every other start is ignored.
        om.startNativeVideoAd(new View(app), providers, null);
        om.startNativeWebAd(new WebView(app), null);
        om.startJavaScriptAd(new WebView(app), null);
        assertTrue(measured().isEmpty());
    }

    @Test
    public void nothingWhileDisabledButDestroy() {
        om.startNativeVideoAd(new View(app), providers, null);
        measured();
        om.setEnabled(false);
        // While disabled, events, views and startSession are ignored and injectOmScript returns
        // the markup unchanged; destroySession still finishes the session.
        om.onPlaybackEvent("pause", null);
        om.registerAdView(new View(app));
        om.addFriendlyObstruction(new View(app));
        om.startSession();
        assertEquals("<p></p>", om.injectOmScript("<p></p>"));
        om.destroySession();
        assertEquals(Arrays.asList("finish"), measured());
    }

    @Test
    public void destroyedVideoSessionLeavesNoVideoEventsToTheNextSession() {
        om.startNativeVideoAd(new View(app), providers, null);
        om.destroySession();
        om.startNativeAd(new View(app), providers, null);
        measured();
        // Dropped because the current session is a display one; the earlier video session left
        // nothing behind.
        om.onPlaybackEvent("pause", null);
        assertTrue(measured().isEmpty());
    }
}
