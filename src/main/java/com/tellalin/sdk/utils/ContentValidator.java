/*
 * Checks content by delegating to StringUtils.isValid, so whitespace-only text is invalid.
 */
package com.tellalin.sdk.utils;

public final class ContentValidator {

    private ContentValidator() {
    }

    /**
     * True for content that is not null and not blank.
     */
    public static boolean isValid(String content) {
        return StringUtils.isValid(content);
    }
}
