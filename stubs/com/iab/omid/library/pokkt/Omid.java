// A small working replacement for the Open Measurement SDK, which the app brings: only the members
// that OmManager calls. It implements OM API version VERSION; activation makes sessions possible.
package com.iab.omid.library.pokkt;

import android.content.Context;
import android.util.Log;

public final class Omid {

    public static final String TAG = "OMID";
    private static final String VERSION = "1.3.0";
    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * A version is compatible when its major part is this library's.
     */
    public static boolean isCompatibleWithOmidApiVersion(String omidApiVersion) {
        return omidApiVersion != null && omidApiVersion.split("\\.")[0].equals(VERSION.split("\\.")[0]);
    }

    public static boolean activateWithOmidApiVersion(String omidApiVersion, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        if (!isCompatibleWithOmidApiVersion(omidApiVersion)) {
            return false;
        }
        active = true;
        Log.d(TAG, "omid activated version=" + omidApiVersion);
        return true;
    }

    public static boolean isActive() {
        return active;
    }
}
