// A small working replacement for the Open Measurement SDK, which the app brings: a measurement
// provider's verification script, to be loaded in a native ad session.
package com.iab.omid.library.pokkt.adsession;

import java.net.URL;

public final class VerificationScriptResource {

    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        Checks.notNull(resourceUrl, "Resource URL");
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(String vendorKey, URL resourceUrl) {
        return new VerificationScriptResource(vendorKey, resourceUrl, null);
    }

    @Override
    public String toString() {
        return vendorKey + " " + resourceUrl + (verificationParameters == null ? "" : " " + verificationParameters);
    }
}
