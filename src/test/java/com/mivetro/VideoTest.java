/*
 * Runs the video ad flow against the AdServer: caching and the files it saves, and the show with
 * its watchedAd report. It covers the close button's timing for unskippable and skippable ads,
 * muting, early close without a reward, tap-through, and load failure with a retry. It also checks
 * that a video only caches while an interstitial show is pending. Each test builds its own
 * TestHost, and stop() shuts that host's server after every test.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.mivetro.example.AndroidSystem;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.video.VideoActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private TestHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * Requires WillDisplay directly followed by DidDisplay, then takes the activity the SDK's
     * ActivityFactory reports as current.
     */
    private VideoActivity shown() throws Exception {
        assertTrue(host.awaitInOrder("videoWindowWillDisplay main", "videoWindowDidDisplay main"));
        return (VideoActivity) ActivityFactory.getInstance().getCurrentActivity();
    }

    private boolean closeButtonShows(VideoActivity activity, long millis) throws Exception {
        View close = activity.findViewById(R.id.closeButton);
        // The result depends on whether the button becomes VISIBLE within millis.
        return AndroidSystem.runUntil(() -> close.getVisibility() == View.VISIBLE, millis);
    }

    @Test
    public void cachePlayToTheEndAndClose() throws Exception {
        host = new TestHost();
        host.initialize();
        MiveTro.cacheVideo("main");

        assertTrue(host.await("videoDidCache main"));
        assertTrue(MiveTro.isReadyVideo("main"));
        // The server picks the answer by this placementId from its video entries.
        JSONObject request = host.server.received("getVideo").get(0);
        assertEquals("main", request.getString("placementId"));
        assertTrue(request.has("appId") && request.has("randomUID") && request.has("orientation"));
        // The clip and the button images must sit in cacheDir/MiveTro once caching has finished.
        for (String file : new String[] { "clip.mp4", "close.png", "sound_on.png", "sound_off.png" })
            assertTrue(file, new File(host.activity.getCacheDir(), "MiveTro/" + file).exists());

        MiveTro.showVideo("main");
        VideoActivity activity = shown();
        // Showing reports a watchedAd request, whose adType is 1 for a video.
        assertTrue(host.awaitRequests("watchedAd", 1));
        assertEquals(1, host.server.received("watchedAd").get(0).getInt("adType"));

        // Not skippable: the close button shows once the clip has played.
        assertFalse(closeButtonShows(activity, AndroidSystem.ClipMillis / 2));
        assertTrue(closeButtonShows(activity, AndroidSystem.ClipMillis * 2));
        activity.findViewById(R.id.closeButton).performClick();
        // All four callbacks must come adjacent and in this order, the reward last.
        assertTrue(host.awaitInOrder("videoWindowWillClose main", "videoDidDismiss main", "videoWindowDidClose main",
                "videoReceiveReward main"));
        assertFalse(MiveTro.isReadyVideo("main"));
        // Once closed, the clip is no longer reserved, so cache trimming may delete it.
        assertFalse(ReserveManager.getInstance().isReserved("clip.mp4"));
    }

    @Test
    public void skipTimeAndSound() throws Exception {
        host = new TestHost();
        // The server copies its data into each answer, so these edits to the served ad apply when
        // they are made before initialize.
        host.server.data.getJSONObject("video").getJSONObject("main")
                .put("skipVideo", true).put("time", 1).put("soundEnable", false);
        host.initialize();
        MiveTro.showVideo("main");
        VideoActivity activity = shown();

        // mediaPlayer is private; reflection exposes it so Robolectric's shadow can report the
        // volume.
        Field field = VideoActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(activity);
        // With soundEnable false the clip starts muted; one tap on the sound button raises the
        // volume to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        activity.findViewById(R.id.soundButton).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        // Skippable after a second, while the clip still plays; closed early, it gives no reward.
        assertTrue(closeButtonShows(activity, AndroidSystem.ClipMillis - 300));
        assertTrue(shadowOf(player).isReallyPlaying());
        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(host.await("videoWindowDidClose main"));
        // Lets a whole clip's time pass, so a late reward would have been recorded by now.
        AndroidSystem.runFor(AndroidSystem.ClipMillis);
        assertFalse(host.calls.contains("videoReceiveReward main"));
    }

    @Test
    public void tapAndFailure() throws Exception {
        host = new TestHost();
        host.initialize();
        MiveTro.cacheVideo("nope");
        // The server has no ad for "nope" and answers with its noAdError, which reaches the
        // listener as ErrorNoAd.
        assertTrue(host.await("videoDidFailToLoad nope ErrorNoAd"));

        // An ad that can't be read is asked for again.
        host.server.data.getJSONObject("video").put("broken", new JSONObject().put("adId", "x"));
        MiveTro.cacheVideo("broken");
        // Three getVideo requests are one for "nope", the first for "broken" and at least one
        // repeat for it.
        assertTrue(host.awaitRequests("getVideo", 3));
        // Serving main's ad under "broken" lets a later repeat succeed.
        host.server.data.getJSONObject("video").put("broken", host.server.data.getJSONObject("video").get("main"));
        assertTrue(host.await("videoDidCache broken"));

        MiveTro.showVideo("main");
        // A tap on the video view counts as a click: the callback fires, a clickAd request is
        // sent, and the ad's link is opened.
        shown().findViewById(R.id.videoView).performClick();
        assertTrue(host.await("videoPostViewDidClick main"));
        assertEquals(1, host.server.received("clickAd").get(0).getInt("adType"));
        assertTrue(AndroidSystem.runUntil(() -> !AndroidSystem.opened.isEmpty(), 5000));
        assertEquals("https://advertiser.example/video-offer", AndroidSystem.opened.get(0).getDataString());
    }

    @Test
    public void aVideoOnlyCachesWhileAnInterstitialAsksToShow() throws Exception {
        host = new TestHost();
        host.initialize();
        MiveTro.cacheInterstitial("main");
        assertTrue(host.await("interstitialDidCache main"));

        MiveTro.showInterstitial("main");
        // Requested right after the interstitial show, so the video caches but must not display
        // within 500 ms.
        MiveTro.showVideo("main");
        assertTrue(host.await("videoDidCache main"));
        AndroidSystem.runFor(500);
        assertFalse(host.calls.contains("videoWindowWillDisplay main"));
    }
}
