/*
 * Gives each test a fresh SDK. The constructor clears the static singletons by reflection and
 * resets the initialize flag and the list of opened intents. It then starts an AdServer on the
 * stubs.dir files, points Constants.HostUrl at it and starts an activity. initialize() installs a
 * proxy listener that appends each callback to calls, then starts the SDK. The await methods poll
 * calls, or the requests the server received, until a condition holds. Build a TestHost before any
 * SDK call in a test, so that nothing static from an earlier test remains.
 */
package com.mivetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivetro.constants.Constants;
import com.mivetro.example.AndroidSystem;
import com.mivetro.stubs.AdServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app under Robolectric with the stand-in ad server: a fresh SDK (its singletons dropped), a
 * host activity, and a listener that records each callback as "name placementId[ error]".
 */
public class TestHost {
    public final AdServer server;
    public final Activity activity;
    /**
     * A CopyOnWriteArrayList, because the proxy may append from threads other than the one where
     * the await lambdas read it.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public TestHost() throws Exception {
        // Each name is resolved under com.mivetro, and its static instance field is set to null,
        // dropping the kept singleton. A missing class or field makes the constructor throw.
        for (String name : new String[] { "MiveTro", "utilities.Configuration", "utilities.ActivityFactory",
                "utilities.resources.ResourceManager", "utilities.resources.FileSavedValidator",
                "utilities.resources.ReserveManager", "utilities.resources.CacheManager",
                "utilities.analytics.EventSender", "profiling.Profiling" })
            set(Class.forName("com.mivetro." + name), "instance", null);
        set(MiveTro.class, "initializeInvoked", false);
        AndroidSystem.opened.clear();

        server = new AdServer(new File(System.getProperty("stubs.dir")));
        // The SDK posts to the server's /api URL, on the port the server picked when it started.
        Constants.HostUrl = server.url();
        Constants.DelayRepeatRequest = 300;
        activity = AndroidSystem.start(Activity.class, new Intent());
    }

    /**
     * Works only on static fields, since null is passed as the target object; setAccessible lets
     * it write private ones.
     */
    public static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public void initialize() {
        MiveTro.setListener((IMiveTroListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IMiveTroListener.class }, (proxy, method, args) -> {
                    // For example, videoDidFailToLoad("nope", ErrorNoAd) is recorded as
                    // "videoDidFailToLoad nope ErrorNoAd", and a one-argument callback as
                    // "videoDidCache main".
                    String call = method.getName() + " " + args[0] + (args.length > 1 ? " " + args[1] : "");
                    // The suffix means await of the plain string fails for a callback that did not
                    // arrive on the main looper.
                    calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off the main thread");
                    return null;
                }));
        MiveTro.initialize(activity, "app-1");
    }

    /** The callbacks came, in this order. */
    public boolean awaitInOrder(String... calls) throws Exception {
        // Waits only for the last name, then requires the names as one adjacent run in the
        // recorded order. A record of a|b|c therefore fails for ("a", "c").
        return await(calls[calls.length - 1]) && String.join("|", this.calls).contains(String.join("|", calls));
    }

    public boolean await(String call) throws Exception {
        return AndroidSystem.runUntil(() -> calls.contains(call), 15000);
    }

    public boolean awaitRequests(String action, int count) throws Exception {
        return AndroidSystem.runUntil(() -> server.received(action).size() >= count, 15000);
    }
}
