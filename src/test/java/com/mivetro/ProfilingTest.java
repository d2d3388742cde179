/*
 * Tests the profiling reports sent to the stub server. It covers the app-open report with device
 * fields, events for listener callbacks and for direct sendEvent calls, and game user id updates
 * sent only when the id changes. It also covers the session event on a second open, order ids that
 * keep rising after a restart, and that turning sending off stops both events and settings
 * updates.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivetro.example.AndroidSystem;
import com.mivetro.profiling.Profiling;
import com.mivetro.profiling.net.ProfilingOrderId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilingTest {
    private TestHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * Polls the received profilingEvent bodies for one with the given name whose params object
     * maps key to value, for up to 10000.
     */
    private boolean awaitEvent(String name, String key, String value) throws Exception {
        return AndroidSystem.runUntil(() -> {
            for (JSONObject event : host.server.received("profilingEvent")) {
                if (event.optString("name").equals(name) && event.optJSONObject("params").optString(key).equals(value))
                    return true;
            }
            return false;
        }, 10000);
    }

    @Test
    public void initializeOpensTheAppAndCallbacksAreReported() throws Exception {
        host = new TestHost();
        host.initialize();
        // The unknown placement makes the SDK call interstitialDidFailToLoad, and that call is
        // reported as an InvokeDelegate event.
        MiveTro.cacheInterstitial("nope");

        assertTrue(host.awaitRequests("profilingAppOpen", 1));
        JSONObject appOpen = host.server.received("profilingAppOpen").get(0);
        assertEquals("com.mivetro", appOpen.getString("bundleId"));
        assertEquals(android.os.Build.VERSION.RELEASE, appOpen.getString("osVersion"));
        assertTrue(awaitEvent("InvokeDelegate", "MethodName", "interstitialDidFailToLoad"));

        // The second argument is reported as the ClassName param.
        Profiling.sendEvent("Error", "InterstitialController", "requestAd", "timeout");
        assertTrue(awaitEvent("Error", "ClassName", "InterstitialController"));
    }

    @Test
    public void gameUserIdSessionsAndOrderIds() throws Exception {
        host = new TestHost();
        // Profiling is switched on and opened directly, without TestHost.initialize.
        Profiling.setSendProfilingEnabled(true);
        Profiling.appOpen(host.activity);
        Profiling.setGameUserId("g-1");
        assertTrue(host.awaitRequests("profilingUpdateSettings", 1));
        assertEquals("g-1", host.server.received("profilingUpdateSettings").get(0).getString("gameUserId"));
        Profiling.setGameUserId("g-1");
        // Setting the same id again sends nothing, so one update remains after the wait.
        AndroidSystem.runFor(2500);
        assertEquals(1, host.server.received("profilingUpdateSettings").size());

        // A second appOpen ends the session; after a restart the order ids go on from the saved one.
        Profiling.appOpen(host.activity);
        assertTrue(awaitEvent("Session", "PackageName", "com.mivetro"));
        assertTrue(host.awaitRequests("profilingAppOpen", 2));
        long last = host.server.received("profilingAppOpen").get(1).getLong("orderId");
        // This gives the second open time to finish before profiling is reset.
        AndroidSystem.runFor(500);
        TestHost.set(Profiling.class, "instance", null);
        // Both the singleton and the static orderId are cleared, so a larger id can only come from
        // the saved value.
        TestHost.set(ProfilingOrderId.class, "orderId", 0L);
        Profiling.appOpen(host.activity);
        assertTrue(host.awaitRequests("profilingAppOpen", 3));
        assertTrue(host.server.received("profilingAppOpen").get(2).getLong("orderId") > last);

        Profiling.setSendProfilingEnabled(false);
        int events = host.server.received("profilingEvent").size();
        Profiling.sendEvent("Error", "A", "b", "c");
        Profiling.setGameUserId("g-2");
        AndroidSystem.runFor(2500);
        // With sending off, neither the event nor the new game user id reaches the server.
        assertEquals(events, host.server.received("profilingEvent").size());
        assertEquals(1, host.server.received("profilingUpdateSettings").size());
    }
}
