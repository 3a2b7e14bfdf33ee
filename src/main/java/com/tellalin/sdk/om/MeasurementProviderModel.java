/*
 * An immutable holder for one verification provider, passed in lists to OmManager's start methods.
 */
package com.tellalin.sdk.om;

/**
 * One measurement provider of an ad: its vendor key, its verification script URL and the script's
 * parameters.
 */
public class MeasurementProviderModel {

    private final String vendorKey;
    private final String url;
    private final String params;

    /**
     * Nothing is checked here. OmManager creates no session from a list in which no provider has a
     * usable vendor and URL.
     */
    public MeasurementProviderModel(String vendorKey, String url, String params) {
        this.vendorKey = vendorKey;
        this.url = url;
        this.params = params;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }
}
