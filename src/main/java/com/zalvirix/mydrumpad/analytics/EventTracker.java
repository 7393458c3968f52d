package com.zalvirix.mydrumpad.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics stand-in: no analytics service is reachable, so each hit is written to the log.
 */
public final class EventTracker {

    private static final String TAG = "EventTracker";

    private EventTracker() {
    }

    public static void sendScreenView(Context context, String screenName) {
        Log.i(TAG, "screen view: " + screenName);
    }

    public static void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + "/" + action + "/" + label);
    }
}
