// A small working replacement for the Open Measurement SDK, which the app brings: the argument
// checks that its create methods share.
package com.iab.omid.library.pokkt.adsession;

public final class Checks {

    private Checks() {
    }

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " is null");
        }
    }

    static void notBlank(String value, String name) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " is empty");
        }
    }

    public static void state(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
