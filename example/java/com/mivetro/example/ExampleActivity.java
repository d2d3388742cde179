/*
 * Starts the SDK with logging on and a listener that prints every callback. Then, for each of the
 * interstitial and video extras the intent carries, it caches that placement and asks to show it
 * at once.
 */
package com.mivetro.example;

import android.app.Activity;
import android.os.Bundle;

import com.mivetro.IMiveTroListener;
import com.mivetro.MiveTro;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The host app's part: it starts the SDK, then caches and shows the placements it is given.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MiveTro.setLogEnable(true);
        // A dynamic proxy implements every IMiveTroListener method by printing the method's name
        // and arguments and returning null, so each callback shows up on standard output.
        MiveTro.setListener((IMiveTroListener) Proxy.newProxyInstance(getClassLoader(),
                new Class<?>[] { IMiveTroListener.class },
                (proxy, method, args) -> {
                    System.out.println("[Listener] " + method.getName() + Arrays.toString(args));
                    return null;
                }));
        MiveTro.initialize(this, getIntent().getStringExtra("appId"));

        String interstitial = getIntent().getStringExtra("interstitial");
        if (interstitial != null) {
            MiveTro.cacheInterstitial(interstitial);
            MiveTro.showInterstitial(interstitial);
        }
        String video = getIntent().getStringExtra("video");
        if (video != null) {
            MiveTro.cacheVideo(video);
            MiveTro.showVideo(video);
        }
    }
}
