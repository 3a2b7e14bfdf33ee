/*
 * Holds, in one static field, the OM service script that OmManager activation and markup injection
 * both read.
 */
package com.tellalin.nexagemraid;

public final class OmidConfig {

    /**
     * The OM service script, set by the host; empty until then, and cleared when OM activation
     * fails.
     */
    public static String omidJsServiceContent = "";

    private OmidConfig() {
    }
}
