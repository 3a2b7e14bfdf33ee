// A small working replacement for the Open Measurement SDK, which the app brings: what an ad
// session measures, a web view's HTML or a native ad with its verification scripts.
package com.iab.omid.library.pokkt.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {

    private final String description;

    private AdSessionContext(Partner partner, String description) {
        this.description = "partner=" + partner + " " + description;
    }

    /**
     * customReferenceData is ignored here, unlike the OM SDK, which keeps it with the session
     * context.
     */
    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        Checks.notNull(partner, "Partner");
        Checks.notNull(webView, "WebView");
        return new AdSessionContext(partner, "html");
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources, String customReferenceData) {
        Checks.notNull(partner, "Partner");
        Checks.notBlank(omidJsScriptContent, "OM SDK JS script content");
        return new AdSessionContext(partner, "native verificationScripts=" + new ArrayList<VerificationScriptResource>(verificationScriptResources));
    }

    @Override
    public String toString() {
        return description;
    }
}
