// A small working replacement for the Open Measurement SDK, which the app brings: who owns an ad
// session's impression and video events.
package com.iab.omid.library.pokkt.adsession;

public final class AdSessionConfiguration {

    final Owner impressionOwner;
    final Owner videoEventsOwner;
    private final boolean isolateVerificationScripts;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    /**
     * videoEventsOwner is null for an ad without video.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        Checks.notNull(impressionOwner, "Impression owner");
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner, isolateVerificationScripts);
    }

    @Override
    public String toString() {
        return "impressionOwner=" + impressionOwner + " videoEventsOwner=" + videoEventsOwner + " isolated=" + isolateVerificationScripts;
    }
}
