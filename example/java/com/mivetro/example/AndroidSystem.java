package com.mivetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivetro.constants.Constants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the Android system's part under Robolectric: runs the main looper in step with the clock,
 * builds each activity that is started from its intent, destroys the ones that finish, and keeps
 * the intents that leave the app (a browser's, say).
 */
public class AndroidSystem {
    /** How long the clips that the media player is given play. */
    public static final int ClipMillis = 2000;

    public static final List<Intent> opened = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // Robolectric's media player plays a file only once it is told how long it lasts.
        String file = intent.getStringExtra(Constants.FileName);
        if (file != null)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(ClipMillis, 0));

        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        running.add(controller);
        return controller.get();
    }

    public static void runFor(long millis) throws Exception {
        runUntil(() -> false, millis);
    }

    /** Runs until the condition holds, for at most the given time; answers the condition. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            startedActivities();
        }
        return true;
    }

    private static void startedActivities() throws Exception {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            if (controller.get().isFinishing()) {
                running.remove(controller);
                controller.pause().stop().destroy();
            }
        }

        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("[Android] opens " + intent.getAction() + " " + intent.getData());
                opened.add(intent);
            }
            else
                start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }
    }
}
