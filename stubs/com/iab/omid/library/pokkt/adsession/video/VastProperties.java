// A small working replacement for the Open Measurement SDK, which the app brings: a video ad's
// properties, sent with its loaded event.
package com.iab.omid.library.pokkt.adsession.video;

public final class VastProperties {

    private final String description;

    private VastProperties(String description) {
        this.description = description;
    }

    public static VastProperties createVastPropertiesForSkippableVideo(float skipOffset, boolean isAutoPlay, Position position) {
        return new VastProperties("skippable skipOffset=" + skipOffset + " autoPlay=" + isAutoPlay + " position=" + position);
    }

    public static VastProperties createVastPropertiesForNonSkippableVideo(boolean isAutoPlay, Position position) {
        return new VastProperties("nonSkippable autoPlay=" + isAutoPlay + " position=" + position);
    }

    @Override
    public String toString() {
        return description;
    }
}
