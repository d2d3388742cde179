/*
 * Tests MiveTro startup against the stub AdServer. It checks the getInitialization body and device
 * info, and that calls made before startup finishes are replayed. It also covers the newURL
 * redirect, an error answer that blocks later ad calls, and the retry of a failed request. Finally
 * it checks file removal, the close button image, log switching and the app user id. Each test
 * starts with a new TestHost, and @After stops whichever server is current.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mivetro.example.AndroidSystem;
import com.mivetro.stubs.AdServer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {
    private TestHost host;

    @After
    public void stop() {
        // The host may be replaced partway through a test, so this stops the last server that was
        // created.
        host.server.stop();
    }

    @Test
    public void initializeSendsTheDeviceAndReplaysQueuedCalls() throws Exception {
        host = new TestHost();
        host.initialize();
        // This is called right after initialize. The interstitialDidCache callback shows that the
        // call was replayed once startup finished.
        MiveTro.cacheInterstitial("main");

        assertTrue(host.await("interstitialDidCache main"));
        JSONObject request = host.server.received("getInitialization").get(0);
        assertEquals("app-1", request.getString("appId"));
        JSONObject device = request.getJSONObject("deviceInfo");
        // The expected values match the test app: bundle com.mivetro, sdkVersion 0.0.14, and
        // Robolectric's Build release.
        assertEquals("com.mivetro", device.getString("bundleId"));
        assertEquals("0.0.14", device.getString("sdkVersion"));
        assertEquals(android.os.Build.VERSION.RELEASE, device.getString("osVersion"));
        assertTrue(device.getInt("dimensionX") > 0 && device.getInt("dimensionY") > 0);
        assertEquals("en", device.getString("language"));
        // None of the calls recorded by the host may carry a message about running off the main
        // thread.
        assertFalse(host.calls.toString().contains("off the main thread"));

        // A second start with the same app data keeps the random UID.
        String randomUID = device.getString("randomUID");
        host.server.stop();
        host = new TestHost();
        host.initialize();
        assertTrue(host.awaitRequests("getInitialization", 1));
        assertEquals(randomUID, host.server.received("getInitialization").get(0).getJSONObject("deviceInfo").getString("randomUID"));
        // The answer is read before the server stops, so no retry reaches the next test's server.
        AndroidSystem.runFor(500);
    }

    @Test
    public void aNewURLTakesTheRequestsThere() throws Exception {
        host = new TestHost();
        // The second stub server reads its data from the directory named by the stubs.dir system
        // property.
        AdServer other = new AdServer(new File(System.getProperty("stubs.dir")));
        host.server.data.getJSONObject("initialization").put("newURL", other.url());
        host.initialize();
        MiveTro.cacheInterstitial("main");

        assertTrue(host.await("interstitialDidCache main"));
        // After newURL, the first server sees only the initialization request, and both later
        // requests go to the other server.
        assertEquals(1, host.server.received("getInitialization").size());
        assertEquals(1, other.received("getInitialization").size());
        assertEquals(1, other.received("getInterstitial").size());
        other.stop();
    }

    @Test
    public void anErrorStopsEveryLaterCall() throws Exception {
        host = new TestHost();
        // A non-empty error string in the initialization answer.
        host.server.data.getJSONObject("initialization").put("error", "unknown app");
        host.initialize();
        assertTrue(host.awaitRequests("getInitialization", 1));
        // This gives the SDK time to read the error answer before the ad calls are made.
        AndroidSystem.runFor(500);

        MiveTro.cacheInterstitial("main");
        MiveTro.showVideo("main");
        AndroidSystem.runFor(1000);
        assertFalse(MiveTro.isReadyInterstitial("main"));
        // After the error, the SDK sends neither an interstitial request nor a video request.
        assertTrue(host.server.received("getInterstitial").isEmpty());
        assertTrue(host.server.received("getVideo").isEmpty());

        // An empty error is no error.
        host.server.stop();
        host = new TestHost();
        host.server.data.getJSONObject("initialization").put("error", "");
        host.initialize();
        MiveTro.cacheInterstitial("main");
        assertTrue(host.await("interstitialDidCache main"));
    }

    @Test
    public void aFailedRequestIsMadeAgain() throws Exception {
        host = new TestHost();
        // The first initialization fails, yet the show still completes; two requests mean exactly
        // one retry.
        host.server.data.put("initializationFailures", 1);
        host.initialize();
        MiveTro.showInterstitial("main");

        assertTrue(host.await("interstitialWindowDidDisplay main"));
        assertEquals(2, host.server.received("getInitialization").size());
    }

    @Test
    public void theAnswerRemovesFilesAndNamesTheButtons() throws Exception {
        host = new TestHost();
        // The file sits in the MiveTro cache directory under the same name that the answer's
        // removeFiles list gives.
        File cached = new File(host.activity.getCacheDir(), "MiveTro/old.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        host.server.data.getJSONObject("initialization").put("removeFiles", new JSONArray().put("old.png"));
        host.initialize();
        MiveTro.cacheInterstitial("main");

        assertTrue(host.await("interstitialDidCache main"));
        assertFalse(cached.exists());
        // The close button image has been fetched into the cache.
        assertTrue(new File(host.activity.getCacheDir(), "MiveTro/close.png").exists());
    }

    @Test
    public void logsAndTheAppUserId() throws Exception {
        host = new TestHost();
        // Logging is turned off before startup, so nothing may be logged under the mivetro tag.
        MiveTro.setLogEnable(false);
        host.initialize();
        // The id is set after initialize and is still carried in the later purchase request.
        MiveTro.setAppUserId("u-7");
        MiveTro.eventPurchase(1, "USD", "r", "s");
        assertTrue(host.awaitRequests("eventPurchase", 1));
        assertEquals("u-7", host.server.received("eventPurchase").get(0).getString("appUserId"));
        assertTrue(ShadowLog.getLogsForTag("mivetro").isEmpty());

        MiveTro.setLogEnable(true);
        // With the server stopped, cacheVideo fails, and with logging on this must produce at
        // least one log entry.
        host.server.stop();
        MiveTro.cacheVideo("main");
        AndroidSystem.runFor(500);
        assertNotEquals(0, ShadowLog.getLogsForTag("mivetro").size());
    }
}
