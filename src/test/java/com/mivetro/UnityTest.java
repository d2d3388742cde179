/*
 * Checks that the Unity bridge forwards SDK callbacks to the MiveTro GameObject and passes
 * purchase data to the server. UnityPlayer prints each UnitySendMessage to System.out, so the test
 * captures standard output and polls it for the expected lines.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivetro.example.AndroidSystem;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityTest {
    /**
     * Collects everything printed during the test, the AdServer's request lines included.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private boolean unityReceives(String method, String message) throws Exception {
        // The exact line UnityPlayer prints, e.g. "UnitySendMessage(MiveTro, videoDidCacheEvent,
        // main)".
        String line = "UnitySendMessage(MiveTro, " + method + ", " + message + ")";
        return AndroidSystem.runUntil(() -> printed.toString().contains(line), 15000);
    }

    @Test
    public void callbacksReachTheGameObject() throws Exception {
        TestHost host = new TestHost();
        PrintStream out = System.out;
        // Autoflush makes each println visible to printed at once; the finally block restores the
        // real stream.
        System.setOut(new PrintStream(printed, true));
        try {
            // MiveTroUnity calls take no activity argument, so the host activity is set here
            // before the first call.
            UnityPlayer.currentActivity = host.activity;
            MiveTroUnity.initialize("app-1");
            MiveTroUnity.cacheInterstitial("main");
            MiveTroUnity.showInterstitial("main");
            assertTrue(unityReceives("interstitialDidCacheEvent", "main"));
            assertTrue(unityReceives("interstitialWindowWillDisplayEvent", "main"));
            assertTrue(unityReceives("interstitialWindowDidDisplayEvent", "main"));

            MiveTroUnity.cacheInterstitial("nope");
            MiveTroUnity.cacheVideo("nope");
            MiveTroUnity.cacheVideo("main");
            // A failure message is the placement, a newline, then the AdError's ordinal. The
            // server holds no ad for "nope", so it answers with an error.
            assertTrue(unityReceives("interstitialDidFailToLoadEvent", "nope\n" + AdError.ErrorNoAd.ordinal()));
            assertTrue(unityReceives("videoDidFailToLoadEvent", "nope\n" + AdError.ErrorNoAd.ordinal()));
            assertTrue(unityReceives("videoDidCacheEvent", "main"));
            assertTrue(MiveTroUnity.isReadyVideo("main"));

            MiveTroUnity.setAppUserId("u-1");
            MiveTroUnity.eventPurchase(2.5, "USD", "product-1", "receipt-1");
            assertTrue(host.awaitRequests("eventPurchase", 1));
            JSONObject purchase = host.server.received("eventPurchase").get(0);
            assertEquals(2.5, purchase.getDouble("amount"), 0);
            assertEquals("u-1", purchase.getString("appUserId"));
            // The third argument of eventPurchase arrives as "receipt" and the fourth as
            // "signature".
            assertEquals("product-1", purchase.getString("receipt"));
            assertEquals("receipt-1", purchase.getString("signature"));
        } finally {
            // Runs even when an assertion fails, so later tests get the real System.out and the
            // port is released.
            System.setOut(out);
            host.server.stop();
        }
    }
}
