/*
 * Writes error-level log lines under one fixed tag; a null message is logged as "null".
 */
package cn.zalvotec.base.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "steelmate";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
