/*
 * Thin wrappers over android.util.Log that put every message under one fixed tag.
 */
package com.ralsaren.smarttaillight.common;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "smarttaillight";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
