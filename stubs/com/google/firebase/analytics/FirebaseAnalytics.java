/*
 * Stand-in for Firebase Analytics, used only where the app runs under Robolectric (the starts and
 * the tests). The app compiles against the real library, but without Google Play services that
 * library records no event here. This one keeps each logged event, so that a run can print it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class FirebaseAnalytics {

    /** Each event logged so far, as its name followed by its parameters. */
    public static final List<String> EVENTS = new ArrayList<>();

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        EVENTS.add(name + " " + values);
    }
}
