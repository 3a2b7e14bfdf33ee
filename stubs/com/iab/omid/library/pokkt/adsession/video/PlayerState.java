// A small working replacement for the Open Measurement SDK, which the app brings: the video
// player's states.
package com.iab.omid.library.pokkt.adsession.video;

public enum PlayerState {
    MINIMIZED,
    COLLAPSED,
    NORMAL,
    EXPANDED,
    FULLSCREEN
}
