/*
 * Wraps the Open Measurement (OMID) SDK behind one process-wide instance that tracks at most one
 * ad session at a time. initialize activates the SDK on the main thread and builds the partner.
 * The start* methods then build a configuration, a context and a session, register the ad view and
 * obstructions, create the event objects and start the session, firing the impression at once for
 * native display and natively owned web ads. For native video, onPlaybackEvent forwards player
 * events to VideoEvents, fires the impression on "loaded", and sends one-shot events only once
 * until destroySession clears them. Most public entry points first check that the OMID classes are
 * loadable and that the enabled flag is set.
 */
package com.tellalin.sdk.om;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.pokkt.Omid;
import com.iab.omid.library.pokkt.ScriptInjector;
import com.iab.omid.library.pokkt.adsession.AdEvents;
import com.iab.omid.library.pokkt.adsession.AdSession;
import com.iab.omid.library.pokkt.adsession.AdSessionConfiguration;
import com.iab.omid.library.pokkt.adsession.AdSessionContext;
import com.iab.omid.library.pokkt.adsession.Owner;
import com.iab.omid.library.pokkt.adsession.Partner;
import com.iab.omid.library.pokkt.adsession.VerificationScriptResource;
import com.iab.omid.library.pokkt.adsession.video.InteractionType;
import com.iab.omid.library.pokkt.adsession.video.PlayerState;
import com.iab.omid.library.pokkt.adsession.video.Position;
import com.iab.omid.library.pokkt.adsession.video.VastProperties;
import com.iab.omid.library.pokkt.adsession.video.VideoEvents;
import com.tellalin.nexagemraid.OmidConfig;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.ContentValidator;
import com.tellalin.sdk.utils.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*** Omid Management Utility **/
public class OmManager {

    /**
     * Set to true by initialize as soon as the OMID classes are found, before activation runs on
     * the main thread and even when omidJsServiceContent is invalid; most public methods do
     * nothing while it is false.
     */
    private boolean enabled = false;

    /**
     * The single current session; while it is non-null, setUpNative and setUpWebView refuse to
     * build another, until destroySession nulls it.
     */
    private AdSession adSession;
    /**
     * Built from adSession by createAdEvents; used for the impression in both setup paths and on
     * the video "loaded" event.
     */
    private AdEvents adEvents;
    /**
     * Only created for native video sessions, so isStateValid, and with it every playback event,
     * fails for display and web sessions.
     */
    private VideoEvents videoEvents;

    /**
     * Assigned once by the runnable that initialize posts; createContext passes it to the library,
     * so a context built before that runnable runs gets a null partner.
     */
    private Partner partner;

    /**
     * Presence of a key means that one-shot playback event was already sent; it is cleared only
     * when destroySession finishes an existing session.
     */
    private static HashMap<String, Boolean> sentEvents = new HashMap<>();
    /**
     * Created lazily in getInstance and never replaced.
     */
    private static OmManager instance;

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private OmManager() {
    }

    /**
     * Picks arguments from the owner and media type, where the second argument is the video-events
     * owner: JAVASCRIPT gives (JAVASCRIPT, JAVASCRIPT, true), native video gives (NATIVE, NATIVE,
     * false), and native display gives (NATIVE, null, false). Returns null if the library throws,
     * which createSession treats as no session.
     */
    private AdSessionConfiguration createConfiguration(Owner impressionOwner, boolean isVideo) {
        AdSessionConfiguration adconfig = null;
        try {
            if (impressionOwner == Owner.JAVASCRIPT) {
                adconfig = AdSessionConfiguration.createAdSessionConfiguration(impressionOwner,
                        impressionOwner,
                        true);
            } else {
                // Example: setUpNative with isVideo false reaches this branch and passes null as
                // the video-events owner, because a display ad emits no video events.
                adconfig = isVideo ?
                        AdSessionConfiguration.createAdSessionConfiguration(impressionOwner,
                                impressionOwner,
                                false)
                        :
                        AdSessionConfiguration.createAdSessionConfiguration(impressionOwner,
                                null,
                                false);
            }
            Logger.d("TELLALIN_OM_MANAGER AdSessionConfiguration created in [createAdSessionConfiguration]");
        } catch (Throwable e) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [createAdSessionConfiguration] for [createAdSessionConfiguration] with message: " + e.toString());
        }
        return adconfig;
    }

    /**
     * A non-null WebView selects an HTML context bound to that view; otherwise it builds a native
     * context that carries the OMID JS service script and the verification resources. Both pass an
     * empty custom reference string. Returns null on any throwable.
     */
    private AdSessionContext createContext(@Nullable WebView webView, @Nullable List<VerificationScriptResource> resources) {
        AdSessionContext adContext = null;
        try {
            adContext = webView != null ?
                    AdSessionContext.createHtmlAdSessionContext(partner,
                            webView, "")
                    :
                    AdSessionContext.createNativeAdSessionContext(partner,
                            OmidConfig.omidJsServiceContent,
                            resources,
                            "");
            Logger.d("TELLALIN_OM_MANAGER AdSessionContext created at [createAdSessionContext]");
        } catch (Throwable e) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [createAdSessionContext] for [createAdSessionContext] with message: " + e.toString());
        }
        return adContext;
    }

    /**
     * Reuses the stored partner when one exists, so repeated initialize calls keep the first
     * partner. Otherwise it builds a new one, returning null if the library throws.
     */
    private Partner createPartner(String omidPartnerName, String omidPartnerVersion) {
        Partner p = null;
        if (partner != null) {
            p = partner;
        } else {
            try {
                p = Partner.createPartner(omidPartnerName, omidPartnerVersion);
                Logger.d("TELLALIN_OM_MANAGER Partner created successfully in [createPartner]");
            } catch (Throwable e) {
                Logger.e("TELLALIN_OM_MANAGER Error occurred in [createPartner] with message: " + e.toString());
            }
        }
        return p;
    }

    /**
     * Both variants mark the video as autoplay and standalone. Example: is_skippable true and
     * skip_offset "5" give skippable properties with offset 5, while is_skippable false ignores
     * the offset.
     */
    private VastProperties createVastProperties(boolean isSkippable, float skipOffset) {
        VastProperties adVastProperties = isSkippable ?
                VastProperties.createVastPropertiesForSkippableVideo(skipOffset,
                        true,
                        Position.STANDALONE)
                :
                VastProperties.createVastPropertiesForNonSkippableVideo(true,
                        Position.STANDALONE);
        Logger.d("TELLALIN_OM_MANAGER created Vast Properties at [createVastPropertiesNativeVideo]");
        return adVastProperties;
    }

    /**
     * Synchronized lazy creation; the other methods are not synchronized and share the instance
     * fields.
     */
    public static synchronized OmManager getInstance() {
        if (instance == null) {
            instance = new OmManager();
        }
        return instance;
    }

    /**
     * The guards run in order: an invalid service script, an existing session, then an empty
     * provider list each stop setup with a log entry. Each provider becomes a verification
     * resource, and a provider that throws is logged and skipped. A session is built only when at
     * least one resource remains.
     */
    private void setUpNative(@Nullable View nativeView, List<MeasurementProviderModel> measurementProviderModelList, ArrayList<View> friendlyObstructions, boolean isVideo) {
        if (!ContentValidator.isValid(OmidConfig.omidJsServiceContent)) {
            Logger.e("TELLALIN_OM_MANAGER omidJSServiceContent is not valid in [setUpNative]");
        } else if (adSession != null) {
            Logger.d("TELLALIN_OM_MANAGER adSession already created in [setUpNative]");
        } else if (measurementProviderModelList == null || measurementProviderModelList.size() == 0) {
            Logger.e("TELLALIN_OM_MANAGER measurementProviderModelList is not valid in [setUpNative]");
        } else {
            VerificationScriptResource verificationScriptResource;
            List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();
            for (MeasurementProviderModel measurementProviderModel : measurementProviderModelList) {
                try {
                    // A provider is skipped here only when both the vendor key and the URL are
                    // invalid; if only one is valid it goes on, and a missing or malformed URL
                    // then throws inside the try and is logged.
                    if (!StringUtils.isValid(measurementProviderModel.getVendorKey()) && !StringUtils.isValid(measurementProviderModel.getUrl())) {
                        //invalid
                    } else {
                        // The presence of valid params decides which factory is used; the same
                        // vendor key and URL feed both.
                        verificationScriptResource = StringUtils.isValid(measurementProviderModel.getParams()) ?
                                VerificationScriptResource.createVerificationScriptResourceWithParameters(measurementProviderModel.getVendorKey(),
                                        new URL(measurementProviderModel.getUrl()),
                                        measurementProviderModel.getParams())
                                :
                                VerificationScriptResource.createVerificationScriptResourceWithoutParameters(measurementProviderModel.getVendorKey(),
                                        new URL(measurementProviderModel.getUrl()));
                        verificationScriptResources.add(verificationScriptResource);
                        Logger.d("TELLALIN_OM_MANAGER" +
                                " VerificationScriptResource created with [vendorKey = " + measurementProviderModel.getVendorKey() +
                                "], [url = " + measurementProviderModel.getUrl() +
                                "]" + (StringUtils.isValid(measurementProviderModel.getParams()) ? ", [params = " + measurementProviderModel.getParams() + "]" : "") +
                                " in [setUpNative]");
                    }
                } catch (Throwable e) {
                    Logger.e("TELLALIN_OM_MANAGER Error occurred in creating [createVerificationScriptResource] in [setUpNative] with message: " + e.toString());
                }
            }

            if (verificationScriptResources.size() == 0) {
                Logger.e("TELLALIN_OM_MANAGER verificationScriptResources is not valid in [setUpNative]");
            } else {
                // Passing a null WebView makes createContext build a native context with the
                // resources collected above.
                AdSessionContext adSessionContext = createContext(null, verificationScriptResources);
                adSession = createSession(
                        nativeView,
                        createConfiguration(Owner.NATIVE, isVideo),
                        adSessionContext,
                        friendlyObstructions,
                        false);
                // The session must be stored in the field first, because registerAdView,
                // addFriendlyObstruction and createAdEvents all read the field rather than a
                // local.
                if (adSession != null) {
                    registerAdView(nativeView);
                    setFriendlyObstructions(adSession, friendlyObstructions);
                    adEvents = createAdEvents();
                    // If AdEvents creation fails, the session stays stored but is never started,
                    // and it still blocks new setups until destroySession runs.
                    if (adEvents != null) {
                        if (isVideo) {
                            videoEvents = createVideoEvents();
                        }
                        startSession();
                        // Display ads count the impression right after start; for video the
                        // impression waits for the "loaded" playback event.
                        if (!isVideo) {
                            try {
                                adEvents.impressionOccurred();
                                Logger.d("TELLALIN_OM_MANAGER Impression occurred in [setUpNative] for AdEvents");
                            } catch (Throwable e) {
                                Logger.e("TELLALIN_OM_MANAGER Error occurred in [setUpNative] for [impressionOccurred] with message: " + e.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same guards as setUpNative but needs no verification list, since the context is
     * bound to the WebView. For a NATIVE owner it starts the session and fires the impression
     * here. For a JAVASCRIPT owner it neither starts nor fires, so the caller must call
     * startSession itself.
     */
    private void setUpWebView(WebView webView, Owner impressionOwner, ArrayList<View> friendlyObstructions) {
        if (!ContentValidator.isValid(OmidConfig.omidJsServiceContent)) {
            Logger.e("TELLALIN_OM_MANAGER omidJSServiceContent is not valid in [setUpWebView]");
        } else if (adSession != null) {
            Logger.d("TELLALIN_OM_MANAGER adSession already created in [setUpWebView]");
        } else {
            AdSessionContext adSessionContext = createContext(webView, null);
            adSession = createSession(
                    webView,
                    createConfiguration(impressionOwner, false),
                    adSessionContext,
                    friendlyObstructions, false);
            if (adSession != null) {
                registerAdView(webView);
                setFriendlyObstructions(adSession, friendlyObstructions);
                adEvents = createAdEvents();
                if (adEvents != null) {
                    // Only a natively owned impression is fired from Java; a JAVASCRIPT
                    // configuration gives the impression to the script side.
                    if (impressionOwner == Owner.NATIVE) {
                        startSession();
                        try {
                            adEvents.impressionOccurred();
                            Logger.d("TELLALIN_OM_MANAGER [impressionOccurred] occurred in [setUpWebView]");
                        } catch (Throwable e) {
                            Logger.e("TELLALIN_OM_MANAGER Error occurred in [setUpWebView] for [impressionOccurred] with message: " + e.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when either the configuration or the context is null, or when the library
     * throws; callers test for null before going on.
     */
    private AdSession createSession(@Nullable View nativeView, AdSessionConfiguration adconfig, AdSessionContext adContext, ArrayList<View> friendlyObstructions, boolean isVideo) {
        AdSession adSession = null;
        if (adContext != null && adconfig != null) {
            try {
                adSession = AdSession.createAdSession(adconfig, adContext);
                Logger.d("TELLALIN_OM_MANAGER Session created successfully in [tryInitSession]");
            } catch (Throwable e) {
                Logger.e("TELLALIN_OM_MANAGER Error occurred in [tryInitSession] for [createAdSession] with message: " + e.toString());
            }
        }
        return adSession;
    }

    /**
     * Goes through addFriendlyObstruction, which uses the stored session and checks availability
     * and enabled again. A null list is logged as an error and nothing is added.
     */
    private void setFriendlyObstructions(AdSession adSession, ArrayList<View> friendlyObstructions) {
        if (adSession != null && friendlyObstructions != null) {
            for (View v : friendlyObstructions) {
                addFriendlyObstruction(v);
            }
            Logger.d("TELLALIN_OM_MANAGER Setting friendly obstructions at [setFriendlyObstructions]");
        } else {
            Logger.e("TELLALIN_OM_MANAGER Friendly obstructions [null] at [setFriendlyObstructions]");
        }
    }

    /**
     * Probes for the Omid class by reflection so the rest of the SDK can run without the library.
     * The result is not cached, so every public call repeats the lookup and logs an error again
     * while the class is missing.
     */
    public static boolean isOmAvailable() {

        Class omid = null;
        try {
            omid = Class.forName("com.iab.omid.library.pokkt.Omid");
        } catch (Throwable e) {
            Logger.e("TELLALIN_OM_MANAGER " + e.toString());
        }

        if (omid == null) {
            Logger.e("TELLALIN_OM_MANAGER OM_SDK not available");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the stored adSession field; returns null if the library throws.
     */
    private AdEvents createAdEvents() {
        AdEvents adEvents = null;
        try {
            adEvents = AdEvents.createAdEvents(adSession);
            Logger.d("TELLALIN_OM_MANAGER AdEvents created successfully in [tryInitAdEvents]");
        } catch (Throwable e) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [tryInitAdEvents] for [createAdEvents] with message: " + e.toString());
        }
        return adEvents;
    }

    /**
     * Same pattern as createAdEvents, for video events on the stored session.
     */
    private VideoEvents createVideoEvents() {
        VideoEvents videoEvents = null;
        try {
            videoEvents = VideoEvents.createVideoEvents(adSession);
            Logger.d("TELLALIN_OM_MANAGER VideoEvents created successfully in [tryInitVideoEvents]");
        } catch (Throwable e) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [tryInitVideoEvents] for [createVideoEvents] with message: " + e.toString());
        }
        return videoEvents;
    }

    /**
     * Needs the service script plus all three session objects. After a failed initialize the
     * script is blanked, so this fails even when a session exists.
     */
    private boolean isStateValid() {
        if (ContentValidator.isValid(OmidConfig.omidJsServiceContent) &&
                videoEvents != null
                && adEvents != null
                && adSession != null) {
            return true;
        } else {
            Logger.e("TELLALIN_OM_MANAGER videoEvents = " + videoEvents + ", adEvents = " + adEvents + ", adSession = " + adSession + " [OM is in invalid State]");
            return false;
        }
    }

    /**
     * Returns the markup unchanged when OMID is unavailable, disabled, or injection throws, so
     * callers can always use the result.
     */
    public String injectOmScript(String htmlMarkup) {

        if (isOmAvailable() && enabled) {
            try {
                htmlMarkup = ScriptInjector.injectScriptContentIntoHtml(OmidConfig.omidJsServiceContent, htmlMarkup);
                Logger.d("TELLALIN_OM_MANAGER Script injected at [getOMInjectedServiceScript]");
            } catch (Throwable e) {
                Logger.e("TELLALIN_OM_MANAGER Error occurred in [getOMInjectedServiceScript] for [injectScriptContent] with message: " + e.toString());
            }
        }
        return htmlMarkup;
    }

    /**
     * Enables the manager at once, then posts activation to the main looper. The partner therefore
     * exists only after the runnable runs, and a session set up before that gets a null partner.
     * Nothing is posted when the service script is invalid.
     */
    public void initialize(final Context context, final String omidPartnerName, final String omidPartnerVersion) {
        if (isOmAvailable()) {
            setEnabled(true);
            if (!ContentValidator.isValid(OmidConfig.omidJsServiceContent)) {
                Logger.e("TELLALIN_OM_MANAGER OM cannot be initialized as omidJSServiceContent is invalid " + " at [initializeOM]");
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Activates with the library's own version. On a failed or
                            // incompatible activation, blanking omidJsServiceContent makes every
                            // later script check fail, which stops OM for the process even though
                            // enabled stays true.
                            boolean activateWithOmidApiVersion = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
                            boolean isCompatibleWithOmidApi = Omid.isCompatibleWithOmidApiVersion(Omid.getVersion());
                            if (activateWithOmidApiVersion && isCompatibleWithOmidApi) {
                                Logger.d("TELLALIN_OM_MANAGER OM initialized at [initializeOM]");
                                partner = createPartner(omidPartnerName, omidPartnerVersion);
                            } else {
                                OmidConfig.omidJsServiceContent = "";
                                Logger.e("TELLALIN_OM_MANAGER OM initialization failed at [initializeOM] with message: ");
                            }
                        } catch (Throwable e) {
                            OmidConfig.omidJsServiceContent = "";
                            Logger.e("TELLALIN_OM_MANAGER OM initialization failed at [initializeOM] with message: " + e.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Public, and also called from both setup paths; it does nothing until a session exists.
     */
    public void registerAdView(View adView) {
        if (isOmAvailable() && enabled && adSession != null) {
            adSession.registerAdView(adView);
            Logger.d("TELLALIN_OM_MANAGER AdView registered at [registerAdView]");
        }
    }

    /**
     * Native display path: setUpNative with isVideo false fires the impression during setup.
     */
    public void startNativeAd(View adView, List<MeasurementProviderModel> measurementProviderModelList, ArrayList<View> friendlyObstructions) {
        if (isOmAvailable() && enabled) {
            setUpNative(adView, measurementProviderModelList, friendlyObstructions, false);
        }
    }

    /**
     * Web ad whose impression is fired from Java right after the session starts.
     */
    public void startNativeWebAd(WebView newAdView, ArrayList<View> friendlyObstructions) {
        if (isOmAvailable() && enabled) {
            setUpWebView(newAdView, Owner.NATIVE, friendlyObstructions);
        }
    }

    /**
     * Dispatches on the event name, and unknown names are ignored. Numeric values are read with
     * toString and Float.valueOf, so either numbers or numeric strings work; a missing key in
     * eventData raises an exception to the caller. "start", the quartiles, "complete", "skipped"
     * and "loaded" are sent once per session, while pause, resume, buffer and volume events repeat
     * freely.
     */
    public void onPlaybackEvent(String eventName, @Nullable HashMap<String, Object> eventData) {
        if (isOmAvailable() && enabled && isStateValid()) {
            switch (eventName) {
                case "start":
                    if (eventData != null) {
                        // Example: duration 30 and volume 1 send start(30, 1) and record the key.
                        // A duration of 0 sends nothing and records nothing, so a later "start"
                        // can still go through.
                        if (sentEvents.get("start") == null) {
                            float duration = Float.valueOf(eventData.get("duration").toString());
                            float volume = Float.valueOf(eventData.get("volume").toString());
                            if (duration > 0) {
                                videoEvents.start(duration, volume);
                                sentEvents.put("start", true);
                                Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [START]");
                            }
                        } else {
                            //Already received
                        }
                    }
                    break;
                case "firstQuartile":
                    // The key is recorded before the library call, so the event counts as sent
                    // even if that call throws.
                    if (sentEvents.get("firstQuartile") == null) {
                        sentEvents.put("firstQuartile", true);
                        videoEvents.firstQuartile();
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [FIRST_QUARTILE]");
                    } else {
                        //Already received
                    }
                    break;
                case "midpoint":
                    if (sentEvents.get("midpoint") == null) {
                        sentEvents.put("midpoint", true);
                        videoEvents.midpoint();
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [MID_POINT]");
                    } else {
                        //Already received
                    }
                    break;
                case "thirdQuartile":
                    if (sentEvents.get("thirdQuartile") == null) {
                        sentEvents.put("thirdQuartile", true);
                        videoEvents.thirdQuartile();
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [THIRD_QUARTILE]");
                    } else {
                        //Already received
                    }
                    break;
                case "complete":
                    if (sentEvents.get("complete") == null) {
                        sentEvents.put("complete", true);
                        videoEvents.complete();
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [COMPLETE]");
                    } else {
                        //Already received
                    }
                    break;
                // Pause, resume and buffer events have no one-shot key and are forwarded every
                // time they arrive.
                case "pause":
                    videoEvents.pause();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PAUSE]");
                    break;
                case "resume":
                    videoEvents.resume();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [RESUME]");
                    break;
                case "bufferStart":
                    videoEvents.bufferStart();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [BUFFER_START]");
                    break;
                case "bufferFinish":
                    videoEvents.bufferFinish();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [BUFFER_FINISH]");
                    break;
                // Recorded like the quartiles, so a second "skipped" in the same session is
                // dropped.
                case "skipped":
                    if (sentEvents.get("skipped") == null) {
                        sentEvents.put("skipped", true);
                        videoEvents.skipped();
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [SKIPPED]");
                    } else {
                        //Already received
                    }
                    break;
                // Volume changes repeat freely; they are read the same way as in "start".
                case "volumeChange":
                    if (eventData != null) {
                        float volume = Float.valueOf(eventData.get("volume").toString());
                        videoEvents.volumeChange(volume);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [VOLUME_CHANGE]");
                    }
                    break;
                // The state string is matched against five fixed values, and any other value is
                // ignored without a log entry.
                case "playerStateChange":
                    if (eventData != null) {
                        String state = (String) eventData.get("playerStateChange");
                        if (state.equals("player_state_minimized")) {
                            videoEvents.playerStateChange(PlayerState.MINIMIZED);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_MINIMIZED]");
                        } else if (state.equals("player_state_collapsed")) {
                            videoEvents.playerStateChange(PlayerState.COLLAPSED);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_COLLAPSED]");
                        } else if (state.equals("player_state_normal")) {
                            videoEvents.playerStateChange(PlayerState.NORMAL);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_NORMAL]");
                        } else if (state.equals("player_state_expanded")) {
                            videoEvents.playerStateChange(PlayerState.EXPANDED);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_EXPANDED]");
                        } else if (state.equals("player_state_fullscreen")) {
                            videoEvents.playerStateChange(PlayerState.FULLSCREEN);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_FULLSCREEN]");
                        }
                    }
                    break;
                // The literal is compared first, so a null or unknown interaction type is ignored
                // rather than raising an exception.
                case "adUserInteraction":
                    if (eventData != null) {
                        String interactionType = (String) eventData.get("adUserInteraction");
                        if ("interaction_type_click".equals(interactionType)) {
                            videoEvents.adUserInteraction(InteractionType.CLICK);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [AD_USER_INTERACTION] interactionType [" + "InteractionTypeClick" + "]");
                        } else if ("interaction_type_invitation_accepted".equals(interactionType)) {
                            videoEvents.adUserInteraction(InteractionType.INVITATION_ACCEPTED);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [INTERACTION_TYPE_INVITATION_ACCEPTED] interactionType [" + "INTERACTION_TYPE_INVITATION_ACCEPTED" + "]");
                        }
                    }
                    break;
                // This is the impression point for native video: the VAST properties are sent
                // first, then the impression. is_skippable must hold a Boolean, because it is
                // unboxed directly. A failed impression is logged, but "loaded" stays recorded.
                case "loaded":
                    if (eventData != null) {
                        if (sentEvents.get("loaded") == null) {
                            boolean isSkippable = (Boolean) eventData.get("is_skippable");
                            float skipOffset = Float.valueOf(eventData.get("skip_offset").toString());
                            videoEvents.loaded(createVastProperties(isSkippable, skipOffset));
                            sentEvents.put("loaded", true);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [LOADED]");
                            try {
                                adEvents.impressionOccurred();
                                Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [LOADED] impression occurred " + " for AdEvents");
                            } catch (Throwable e) {
                                Logger.e("TELLALIN_OM_MANAGER Error occurred in [playbackProgressEventsNativeVideo] for [impressionOccurredWithError] with message: " + e.toString());
                            }
                        } else {
                            //Already received
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * No availability check; initialize calls this with true before activation is known to
     * succeed.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Does nothing without a session; setFriendlyObstructions calls this for each view during
     * setup.
     */
    public void addFriendlyObstruction(View friendlyObstruction) {
        if (isOmAvailable() && enabled) {
            if (adSession != null) {
                adSession.addFriendlyObstruction(friendlyObstruction);
            }
        }
    }

    /**
     * Native video path: setUpNative with isVideo true creates VideoEvents and leaves the
     * impression to "loaded".
     */
    public void startNativeVideoAd(View adView, List<MeasurementProviderModel> measurementProviderModelList, ArrayList<View> friendlyObstructions) {
        if (isOmAvailable() && enabled) {
            setUpNative(adView, measurementProviderModelList, friendlyObstructions, true);
        }
    }

    /**
     * JAVASCRIPT-owned web ad; setUpWebView does not start this session, so startSession must be
     * called afterwards.
     */
    public void startJavaScriptAd(WebView webView, ArrayList<View> friendlyObstructions) {
        if (isOmAvailable() && enabled) {
            setUpWebView(webView, Owner.JAVASCRIPT, friendlyObstructions);
        }
    }

    /**
     * Public so that callers can start JAVASCRIPT-owned web sessions, which setUpWebView leaves
     * unstarted.
     */
    public void startSession() {
        if (isOmAvailable() && enabled) {
            if (adSession != null) {
                adSession.start();
                Logger.d("TELLALIN_OM_MANAGER Session started in [startSession]");
            }
        }
    }

    /**
     * Runs even when disabled. Nulling adSession and videoEvents makes isStateValid fail and lets
     * the next setup create a new session. Clearing sentEvents re-arms the one-shot events.
     */
    public void destroySession() {
        // finish is called before the references are dropped. adEvents keeps its old value, but
        // isStateValid still fails because videoEvents is null. With no session, sentEvents is
        // left as it is.
        if (isOmAvailable()) {
            if (adSession != null) {
                adSession.finish();
                adSession = null;
                videoEvents = null;
                sentEvents.clear();
                Logger.d("TELLALIN_OM_MANAGER Session destroyed at [destroySession]");
            }
        }
    }
}
