/*
 * Static logging helpers: log writes info lines only when enableLogs is set, while warning always
 * writes.
 */
package com.mivetro.profiling.utilities;

import android.util.Log;

public class LogProfiling {
    public static boolean enableLogs;

    public static void log(String log) {
        if(!enableLogs)
            return;

        Log.i("mivetroProfiling", log);
    }

    public static void warning(String log) {
        Log.w("mivetro", log);
    }
}
