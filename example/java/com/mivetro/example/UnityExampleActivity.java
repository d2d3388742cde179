package com.mivetro.example;

import android.app.Activity;
import android.os.Bundle;

import com.mivetro.gurutraffunity.MiveTroUnity;
import com.unity3d.player.UnityPlayer;

/**
 * A Unity game's part: its activity is the player's, and it calls the SDK through MiveTroUnity.
 */
public class UnityExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnityPlayer.currentActivity = this;
        MiveTroUnity.initialize(getIntent().getStringExtra("appId"));

        String interstitial = getIntent().getStringExtra("interstitial");
        if (interstitial != null) {
            MiveTroUnity.cacheInterstitial(interstitial);
            MiveTroUnity.showInterstitial(interstitial);
        }
    }
}
