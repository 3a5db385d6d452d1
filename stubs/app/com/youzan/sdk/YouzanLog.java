/*
 * Stand-in for com.youzan.sdk.YouzanLog of the YouZan shop web SDK, which no registry here
 * serves: the SDK's error log, written through android.util.Log with tag "YouzanSDK".
 */
package com.youzan.sdk;

import android.util.Log;

public final class YouzanLog {

    private static final String TAG = "YouzanSDK";

    private YouzanLog() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
