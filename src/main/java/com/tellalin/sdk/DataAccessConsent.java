/*
 * Two flags that the app sets, and the restriction derived from them, which ad requests follow.
 */
package com.tellalin.sdk;

/**
 * The user's consent to the use of their data, as the app reports it.
 */
public class DataAccessConsent {

    public boolean isGDPRApplicable;

    public boolean isGDPRConsentAvailable;

    /**
     * True while GDPR applies and the user has not given consent: ads are then requested
     * non-personalised.
     */
    public boolean isGDPRRestricted() {
        // Example: applicable true and consent false gives true; when GDPR is not applicable the
        // result is false either way.
        return isGDPRApplicable && !isGDPRConsentAvailable;
    }
}
