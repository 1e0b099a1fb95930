// Stand-in for Umeng's analytics SDK, which no registry here serves: each call is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsConfig {
    private static final String TAG = "AnalyticsConfig";

    public static void setAppkey(Context context, String appKey) {
        Log.i(TAG, "setAppkey " + appKey);
    }

    public static void setChannel(String channel) {
        Log.i(TAG, "setChannel " + channel);
    }
}
