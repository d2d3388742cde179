/*
 * Stand-in for com.safedk.android.utils.Logger, outside code that no registry here serves. It
 * writes each line to android.util.Log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
