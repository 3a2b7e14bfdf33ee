// A small working replacement for the Open Measurement SDK, which the app brings: one ad's
// measurement. It is made while OM is active, starts once, takes events until it finishes, and
// logs each step under Omid.TAG.
package com.iab.omid.library.pokkt.adsession;

import android.util.Log;
import android.view.View;

import com.iab.omid.library.pokkt.Omid;

public final class AdSession {

    final AdSessionConfiguration configuration;
    private final String id;
    private boolean started;
    private boolean finished;
    boolean hasAdEvents;
    private boolean hasVideoEvents;

    private static int count;

    private AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
        this.id = "session-" + (++count);
    }

    public static AdSession createAdSession(AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext) {
        Checks.state(Omid.isActive(), "Method called before OM SDK activation");
        Checks.notNull(adSessionConfiguration, "AdSessionConfiguration");
        Checks.notNull(adSessionContext, "AdSessionContext");
        AdSession session = new AdSession(adSessionConfiguration);
        session.log("created " + adSessionConfiguration + " " + adSessionContext);
        return session;
    }

    public void registerAdView(View adView) {
        checkNotFinished();
        log("registerAdView " + (adView == null ? null : adView.getClass().getSimpleName()));
    }

    public void addFriendlyObstruction(View friendlyObstruction) {
        checkNotFinished();
        Checks.notNull(friendlyObstruction, "Friendly obstruction");
        log("addFriendlyObstruction " + friendlyObstruction.getClass().getSimpleName());
    }

    /**
     * A session starts once; a later call does nothing.
     */
    public void start() {
        checkNotFinished();
        if (!started) {
            started = true;
            log("start");
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            log("finish");
        }
    }

    /**
     * Gives the session its one VideoEvents: only while the video events are owned natively and
     * the session is not started.
     */
    public void claimVideoEvents() {
        Checks.state(configuration.videoEventsOwner == Owner.NATIVE, "Video events are not owned by native");
        Checks.state(!started, "AdSession is started");
        Checks.state(!hasVideoEvents, "VideoEvents already exists for AdSession");
        hasVideoEvents = true;
    }

    /**
     * Throws unless the session is started and not finished.
     */
    public void checkTakesEvents() {
        Checks.state(started, "AdSession is not started");
        checkNotFinished();
    }

    private void checkNotFinished() {
        Checks.state(!finished, "AdSession is finished");
    }

    public void log(String message) {
        Log.d(Omid.TAG, id + " " + message);
    }
}
