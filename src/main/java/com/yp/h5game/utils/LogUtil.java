/*
 * Logging helpers that all write under the one tag "h5game", including exceptions with their stack
 * traces and messages prefixed with the caller's file and line.
 */
package com.yp.h5game.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "h5game";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

    /**
     * 带调用位置的日志
     */
    public static void dwithLine(String msg) {
        // Index 0 is dwithLine itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + msg);
    }
}
