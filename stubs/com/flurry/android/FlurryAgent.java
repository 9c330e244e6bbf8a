package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent: sessions are only counted, nothing is sent.
 */
public class FlurryAgent {

    private static int _nStarted = 0;
    private static int _nEnded = 0;

    public static synchronized void onStartSession(Context context, String apiKey) {
        _nStarted++;
    }

    public static synchronized void onEndSession(Context context) {
        _nEnded++;
    }

    /** Stand-in helper for tests: sessions started so far. */
    public static synchronized int getStartedSessions() {
        return _nStarted;
    }

    /** Stand-in helper for tests: sessions started and not yet ended. */
    public static synchronized int getOpenSessions() {
        return _nStarted - _nEnded;
    }
}
