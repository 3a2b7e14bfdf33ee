// Stand-in for the Google Mobile Ads SDK, which the app brings: only the members that the AdMob
// adapters call. AdMobAdapter serves only as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
