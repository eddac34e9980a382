// Stand-in for Google Analytics' Tracker (play-services-analytics is not served here): hits go to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", "send screen=" + mScreenName + " " + params);
    }
}
