// A small working replacement for the Open Measurement SDK, which the app brings: where a video
// ad plays.
package com.iab.omid.library.pokkt.adsession.video;

public enum Position {
    STANDALONE
}
