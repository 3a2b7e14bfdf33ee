/*
 * Carries one network's setup as a map of custom data that callers write into directly.
 */
package com.tellalin.sdk.adnetworks;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad network as the SDK is set up for it.
 */
public class AdNetworkInfo {

    /**
     * Handed out by reference, so a put made through getCustomData changes this object.
     */
    private final Map<String, Object> customData = new HashMap<String, Object>();

    /**
     * This network's custom data, filled by the caller, such as "screens_mapping_data".
     */
    public Map<String, Object> getCustomData() {
        return customData;
    }
}
