/*
 * Passes each debug message with its tag straight to Android's Log.d.
 */
package com.renmemex.utils;

import android.util.Log;

public class Logger {
    public static void d(String tag, String text) {
        Log.d(tag, text);
    }
}
