// A small working replacement for the Open Measurement SDK, which the app brings: a video ad's
// playback events, each sent to a started session and logged with its values.
package com.iab.omid.library.pokkt.adsession.video;

import com.iab.omid.library.pokkt.adsession.AdSession;
import com.iab.omid.library.pokkt.adsession.Checks;

public final class VideoEvents {

    private final AdSession adSession;

    private VideoEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /**
     * Only for a session whose video events are owned natively, before it starts; one per
     * session.
     */
    public static VideoEvents createVideoEvents(AdSession adSession) {
        Checks.notNull(adSession, "AdSession");
        adSession.claimVideoEvents();
        return new VideoEvents(adSession);
    }

    /**
     * duration is above zero and volume within 0..1.
     */
    public void start(float duration, float volume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Video duration");
        }
        checkVolume(volume);
        send("start duration=" + duration + " volume=" + volume);
    }

    public void firstQuartile() {
        send("firstQuartile");
    }

    public void midpoint() {
        send("midpoint");
    }

    public void thirdQuartile() {
        send("thirdQuartile");
    }

    public void complete() {
        send("complete");
    }

    public void pause() {
        send("pause");
    }

    public void resume() {
        send("resume");
    }

    public void bufferStart() {
        send("bufferStart");
    }

    public void bufferFinish() {
        send("bufferFinish");
    }

    public void skipped() {
        send("skipped");
    }

    public void volumeChange(float volume) {
        checkVolume(volume);
        send("volumeChange volume=" + volume);
    }

    public void playerStateChange(PlayerState playerState) {
        Checks.notNull(playerState, "PlayerState");
        send("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        Checks.notNull(interactionType, "InteractionType");
        send("adUserInteraction " + interactionType);
    }

    public void loaded(VastProperties vastProperties) {
        Checks.notNull(vastProperties, "VastProperties");
        send("loaded " + vastProperties);
    }

    private static void checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Video volume");
        }
    }

    private void send(String event) {
        adSession.checkTakesEvents();
        adSession.log("video " + event);
    }
}
