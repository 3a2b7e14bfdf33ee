/*
 * Holds static text checks; the class cannot be instantiated.
 */
package com.tellalin.sdk.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for text that is not null and not blank.
     */
    public static boolean isValid(String text) {
        // trim strips spaces and control characters, so "\t\n" is invalid while " a " is valid.
        return text != null && text.trim().length() > 0;
    }
}
