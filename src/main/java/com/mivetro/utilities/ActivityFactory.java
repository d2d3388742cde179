/*
 * Tracks the app's current activity through lifecycle callbacks and launches activities on the
 * main thread, handing each new activity back to the listener that asked for it. createActivity
 * tags the intent with a link id and stores the listener under that id; onActivityCreated reads
 * the id back from the new activity's intent, calls that listener and drops it. initialize must
 * run first with an Activity, since that Activity is the context for every launch and registers
 * the callbacks.
 */
package com.mivetro.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActivityFactory implements Application.ActivityLifecycleCallbacks {
    /**
     * Intent extra key carrying the link id that pairs a launched activity with its waiting
     * listener.
     */
    private static String LinkIdFactory = "linkIdFactory";
    private static ActivityFactory instance;

    private Context context;
    private Activity currentActivity;
    /**
     * Next link id to hand out. It starts at 1 because onActivityCreated reads 0, the default when
     * the extra is missing, as no link.
     */
    private int linkId = 1;
    /**
     * Listeners waiting for their activity, keyed by link id; an entry leaves once its activity is
     * created.
     */
    private Hashtable<Integer, ActivityFactoryListener> listeners 
        = new Hashtable<Integer, ActivityFactoryListener>();
    /**
     * A concurrent queue, so the resume loop can iterate while listeners are added or removed.
     */
    private ConcurrentLinkedQueue<ActivityResumeListener> resumeListeners
        = new ConcurrentLinkedQueue<ActivityResumeListener>();
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by create, start and resume; only pause clears it, and stop or destroy leave it
     * unchanged.
     */
    private boolean running = true;

    public static ActivityFactory getInstance() {
        if(instance == null)
            instance = new ActivityFactory();

        return instance;
    }

    /**
     * A non-Activity context fails the cast here, and the error is reported; context stays unset
     * and no callbacks are registered.
     */
    public void initialize(Context context) {
        try {
            currentActivity = (Activity) context;
            this.context = context;
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);

        } catch (Exception e) {
            Profiling.sendEvent("Error", "ActivityFactory", "initialize", e.getMessage());
            e.printStackTrace();
        }
    }

    public void addResumeListener(ActivityResumeListener listener) {
        if(listener == null)
            return;

        // The contains check keeps each listener in the queue at most once, so it is called once
        // per resume.
        if(resumeListeners.contains(listener))   return;
        resumeListeners.add(listener);
    }

    public void removeResumeListener(ActivityResumeListener listener) {
        if(listener == null)
            return;

        if(resumeListeners.contains(listener))
            resumeListeners.remove(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The work is posted to the main looper. The extra entries are written after the link id and
     * orientation, so an extra using either key overwrites that value.
     */
    public void createActivity(final Class classForCreate,
                               final Hashtable<String, String> extra,
                               final ActivityFactoryListener listener) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(context, classForCreate);

                    // Only called inside the posted runnable, so ids are handed out on the main
                    // thread one at a time.
                    int linkId = NextLinkId();
                    intent.putExtra(LinkIdFactory, linkId);

                    //when auto-rotation is off, the current display rotation
                    //decides the orientation passed to the new activity
                    try {
                        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting
                        // reads as 0 and counts as off.
                        int value = Settings.System.getInt(currentActivity.getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION, 0);
                        if(value != 1) {
                            int deviceRotation = ((WindowManager)currentActivity
                                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
                            int orientation;

                            // Example: ROTATION_90 or ROTATION_270 gives sensor landscape, so the
                            // new activity keeps the current axis but may still flip within it.
                            if((deviceRotation == Surface.ROTATION_0) || (deviceRotation == Surface.ROTATION_180))
                                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                            else
                                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

                            intent.putExtra(Constants.OrientationKey, orientation);
                        }
                    }
                    catch (Exception e) {
                        // A failure here only skips the orientation extra; the launch still goes
                        // ahead.
                        e.printStackTrace();
                    }

                    // Stored before startActivity so the entry exists when onActivityCreated looks
                    // it up.
                    listeners.put(linkId, listener);

                    if(extra != null) {
                        for(Map.Entry<String, String> e: extra.entrySet()) {
                            intent.putExtra(e.getKey(), e.getValue());
                        }
                    }

                    context.startActivity(intent);

                } catch (Exception e) {
                    Profiling.sendEvent("Error", "ActivityFactory", "createActivity", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    private int NextLinkId() {
        // Ids wrap before reaching MAX_VALUE: after MAX_VALUE-1 is returned, the next call resets
        // to 1 and returns 1, so ids stay positive.
        if(linkId == Integer.MAX_VALUE)
            linkId = 1;

        return linkId++;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        running = true;
        currentActivity = activity;
        try {
            Intent intent = activity.getIntent();
            int linkId = intent.getIntExtra(LinkIdFactory, 0);
            if (linkId > 0 && listeners.containsKey(linkId)) {
                listeners.get(linkId).created(activity);
                // Removed only after created returns; if created throws, the entry stays in the
                // table.
                listeners.remove(linkId);
            }

        } catch (Exception e) {
            Profiling.sendEvent("Error", "ActivityFactory", "onActivityCreated", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        running = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        running = true;
        
        try {
            // An exception from one listener ends the loop, so later listeners miss that resume.
            for (ActivityResumeListener listener : resumeListeners) {
                listener.resume();
            }

        } catch (Exception e) {
            Profiling.sendEvent("Error", "ActivityFactory", "onActivityResumed", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        running = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void destroy() {

    }
}
