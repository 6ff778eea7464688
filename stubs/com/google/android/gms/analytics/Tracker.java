// Stand-in for Google Analytics' Tracker (Play services, not to be had here): it keeps the hits it
// is sent, in order, and logs each one instead of sending it anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Every hit sent so far, oldest first; each carries the screen name set at the time ("&cd"). */
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
        Log.d("Tracker", "hit " + hit);
    }
}
