// A small working replacement for the Open Measurement SDK, which the app brings: how the user
// acted on a video ad.
package com.iab.omid.library.pokkt.adsession.video;

public enum InteractionType {
    CLICK,
    INVITATION_ACCEPTED
}
