// Stand-in for the analytics agent, with the members the app calls: it keeps a session flag and
// session properties and writes events to Logcat. Nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    public static final String LOG_TAG = "AnalyticsAgent";

    private static boolean sessionActive = false;
    private static final Map<String, String> sessionProperties = new HashMap<String, String>();

    private FlurryAgent() {
    }

    /**
     * Starts the session, then lets the listener send its launch events.
     */
    public static void onStartSession(Context context, FlurryAgentListener listener) {
        sessionActive = true;
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
        sessionProperties.clear();
    }

    public static void addSessionProperty(String name, String value) {
        sessionProperties.put(name, value);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(LOG_TAG, eventId + " " + new TreeMap<String, String>(parameters));
    }
}
