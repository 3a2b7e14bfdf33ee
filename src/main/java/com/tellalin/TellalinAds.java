/*
 * Keeps the user's consent in one static field and passes the app's listener on to the
 * DelegateHelper of the single AdManager, which reports every ad event to it.
 */
package com.tellalin;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.DataAccessConsent;
import com.tellalin.sdk.listeners.AdDelegate;

/**
 * The app's entry point: the user's consent, and the listener that hears ad events.
 */
public final class TellalinAds {

    /**
     * Starts with both flags false, so it is not restricted until replaced; the setter swaps the
     * whole object.
     */
    private static DataAccessConsent dataAccessConsent = new DataAccessConsent();

    private TellalinAds() {
    }

    public static DataAccessConsent getDataAccessConsent() {
        return dataAccessConsent;
    }

    public static void setDataAccessConsent(DataAccessConsent consent) {
        dataAccessConsent = consent;
    }

    public static void setAdDelegate(AdDelegate adDelegate) {
        AdManager.getInstance().getDelegateHelper().setAdDelegate(adDelegate);
    }
}
