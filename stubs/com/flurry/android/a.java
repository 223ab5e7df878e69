// Stand-in for the analytics agent, as the app's code calls it: it keeps a session flag and
// session properties and writes events to Logcat. Nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class a {
    public static final String LOG_TAG = "AnalyticsAgent";

    private static boolean sessionActive = false;
    private static final Map<String, String> sessionProperties = new HashMap<String, String>();

    private a() {
    }

    /**
     * Starts the session, then lets the listener send its launch events.
     */
    public static void a(Context context, b listener) {
        sessionActive = true;
        if (listener != null) {
            listener.a();
        }
    }

    public static boolean a() {
        return sessionActive;
    }

    public static void b() {
        sessionActive = false;
        sessionProperties.clear();
    }

    public static void a(String key, String value) {
        sessionProperties.put(key, value);
    }

    public static void a(String event, Map<String, String> parameters) {
        Log.i(LOG_TAG, event + " " + new TreeMap<String, String>(parameters));
    }
}
