/*
 * Writes to Android's log under the "mivetro" tag: info lines only while enableLogs is set,
 * warnings every time.
 */
package com.mivetro.utilities;

public class Log {
    public static boolean enableLogs;

    public static void log(String log) {
        if(!enableLogs)
            return;

        android.util.Log.i("mivetro", log);
    }

    public static void warning(String log) {
        android.util.Log.w("mivetro", log);
    }
}
