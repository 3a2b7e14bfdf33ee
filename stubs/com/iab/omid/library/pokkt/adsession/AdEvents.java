// A small working replacement for the Open Measurement SDK, which the app brings: an ad session's
// impression, one AdEvents per session.
package com.iab.omid.library.pokkt.adsession;

public final class AdEvents {

    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        Checks.notNull(adSession, "AdSession");
        Checks.state(!adSession.hasAdEvents, "AdEvents already exists for AdSession");
        adSession.hasAdEvents = true;
        return new AdEvents(adSession);
    }

    /**
     * Needs a started session whose impression is owned natively.
     */
    public void impressionOccurred() {
        Checks.state(adSession.configuration.impressionOwner == Owner.NATIVE, "Impression is not owned by native");
        adSession.checkTakesEvents();
        adSession.log("impressionOccurred");
    }
}
