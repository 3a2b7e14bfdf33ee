// A small working replacement for the Open Measurement SDK, which the app brings: who sends an
// ad session's events, the app's native code or the ad's JavaScript.
package com.iab.omid.library.pokkt.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT
}
