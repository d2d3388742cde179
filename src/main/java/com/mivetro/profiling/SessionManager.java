package com.mivetro.profiling;

import android.content.Context;
import android.os.SystemClock;

/**
 * One session of the app: started by appOpen, ended by stop, which reports it as a "Session"
 * event with the package name and the session's length in seconds.
 */
public class SessionManager {
    private String packageName;
    private long startTime;
    private boolean started;

    public void appOpen(Context context, String packageName) {
        this.packageName = packageName;
        startTime = SystemClock.elapsedRealtime();
        started = true;
    }

    public void stop() {
        if(!started)
            return;

        started = false;
        CustomParams params = new CustomParams();
        params.putString("PackageName", packageName);
        params.putString("Duration", String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000));
        Profiling.sendEvent("Session", params);
    }
}
