/*
 * Tests the interstitial flow against the stub server. Caching sends getInterstitial and stores
 * the ad and close images. Showing opens InterstitialActivity and reports watchedAd, and a tap on
 * the image reports clickAd and opens the advertiser link. Closing fires the close and reward
 * callbacks in order, drops the ready state and releases the ad file's reservation. The failure
 * paths check the error codes, that a failed placement can be cached again, and that an unreadable
 * ad is asked for again.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageButton;

import com.mivetro.constants.Constants;
import com.mivetro.example.AndroidSystem;
import com.mivetro.interstitial.InterstitialActivity;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.resources.ReserveManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private TestHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * Waits until both display callbacks have arrived in order, then takes the activity on screen
     * from ActivityFactory and casts it.
     */
    private InterstitialActivity shown() throws Exception {
        assertTrue(host.awaitInOrder("interstitialWindowWillDisplay main", "interstitialWindowDidDisplay main"));
        return (InterstitialActivity) ActivityFactory.getInstance().getCurrentActivity();
    }

    @Test
    public void cacheShowTapAndClose() throws Exception {
        host = new TestHost();
        host.initialize();
        MiveTro.cacheInterstitial("main");

        assertTrue(host.await("interstitialDidCache main"));
        assertTrue(MiveTro.isReadyInterstitial("main"));
        JSONObject request = host.server.received("getInterstitial").get(0);
        assertEquals("app-1", request.getString("appId"));
        assertEquals("main", request.getString("placementId"));
        // The request must also carry randomUID and orientation, besides the app and placement
        // ids.
        assertTrue(request.has("randomUID") && request.has("orientation"));
        File cache = new File(host.activity.getCacheDir(), "MiveTro");
        assertTrue(new File(cache, "ad.png").exists() && new File(cache, "close.png").exists());

        MiveTro.showInterstitial("main");
        InterstitialActivity activity = shown();
        ImageButton image = activity.findViewById(R.id.fullScreenImageButton);
        assertNotNull(image.getDrawable());
        assertNotNull(((ImageButton) activity.findViewById(R.id.closeButton)).getDrawable());
        // Displaying the ad reports watchedAd with the adId taken from the stub's interstitial
        // data.
        assertTrue(host.awaitRequests("watchedAd", 1));
        assertEquals("interstitial-1", host.server.received("watchedAd").get(0).getString("adId"));

        image.performClick();
        assertTrue(host.await("interstitialDidClick main"));
        assertEquals(1, host.server.received("clickAd").size());
        // AndroidSystem.opened collects the intents the SDK starts; this waits up to 5000 for the
        // first one.
        assertTrue(AndroidSystem.runUntil(() -> !AndroidSystem.opened.isEmpty(), 5000));
        assertEquals(Intent.ACTION_VIEW, AndroidSystem.opened.get(0).getAction());
        assertEquals("https://advertiser.example/offer", AndroidSystem.opened.get(0).getDataString());

        activity.findViewById(R.id.closeButton).performClick();
        // The reward callback arrives only after both close callbacks.
        assertTrue(host.awaitInOrder("interstitialWindowWillClose main", "interstitialWindowDidClose main",
                "interstitialReceiveReward main"));
        assertTrue(activity.isFinishing());
        assertFalse(MiveTro.isReadyInterstitial("main"));
        // Once the ad is closed, its image is no longer reserved, so the cache may remove it.
        assertFalse(ReserveManager.getInstance().isReserved("ad.png"));
    }

    @Test
    public void showWithNothingCachedThenBack() throws Exception {
        host = new TestHost();
        host.initialize();
        // Nothing has been cached first, yet the activity still opens.
        MiveTro.showInterstitial("main");

        // The back key ends the ad with the same three callbacks as the close button.
        shown().onBackPressed();
        assertTrue(host.awaitInOrder("interstitialWindowWillClose main", "interstitialWindowDidClose main",
                "interstitialReceiveReward main"));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        host = new TestHost();
        host.initialize();
        // The stub has no ad for "nope", so loading fails with ErrorNoAd.
        MiveTro.cacheInterstitial("nope");
        assertTrue(host.await("interstitialDidFailToLoad nope ErrorNoAd"));

        long reserved = Constants.ReservedFreeSpace;
        // No disk can keep Long.MAX_VALUE bytes free, so caching must fail; the finally block
        // restores the value so later code sees the normal limit.
        Constants.ReservedFreeSpace = Long.MAX_VALUE;
        try {
            MiveTro.cacheInterstitial("main");
            assertTrue(host.await("interstitialDidFailToLoad main ErrorNoFreeDiskSpace"));
        } finally {
            Constants.ReservedFreeSpace = reserved;
        }
        // The failed controller was dropped, so the placement starts afresh.
        MiveTro.cacheInterstitial("main");
        assertTrue(host.await("interstitialDidCache main"));

        // An ad that can't be read is asked for again.
        host.server.data.getJSONObject("interstitial").put("broken", new JSONObject().put("adId", "x"));
        // This entry has only an adId, so the ad can't be read and the SDK keeps requesting it.
        MiveTro.cacheInterstitial("broken");
        // The count of five includes the getInterstitial requests from the earlier calls in this
        // test.
        assertTrue(host.awaitRequests("getInterstitial", 5));
        // The broken entry is replaced with the valid main ad, so the next retry can cache it.
        host.server.data.getJSONObject("interstitial").put("broken", host.server.data.getJSONObject("interstitial").get("main"));
        assertTrue(host.await("interstitialDidCache broken"));
    }
}
