/*
 * Runs the example as a Robolectric test. It starts AdServer on the stubs.dir directory, points
 * the SDK's host URL at it and builds an intent from system properties. It then starts the chosen
 * activity through AndroidSystem, lets the main looper run for the given seconds and stops the
 * server.
 */
package com.mivetro.example;

import android.content.Intent;

import com.mivetro.constants.Constants;
import com.mivetro.stubs.AdServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example against the stand-in ad server: -Dexample.appId, -Dexample.interstitial,
 * -Dexample.video, -Dexample.activity (app or unity) and -Dexample.seconds choose what it does.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() throws Exception {
        AdServer server = new AdServer(new File(System.getProperty("stubs.dir")));
        // This is set before any activity starts, so requests built from Constants.HostUrl reach
        // this server.
        Constants.HostUrl = server.url();

        Intent intent = new Intent()
                .putExtra("appId", System.getProperty("example.appId", "app-1"))
                .putExtra("interstitial", System.getProperty("example.interstitial", "main"))
                .putExtra("video", System.getProperty("example.video", "main"));
        if (System.getProperty("example.activity", "app").equals("unity"))
            AndroidSystem.start(UnityExampleActivity.class, intent);
        else
            AndroidSystem.start(ExampleActivity.class, intent);

        // With the default of 20 seconds this runs for 20 * 1000L = 20000 ms; the long literal
        // makes the product a long.
        AndroidSystem.runFor(Integer.parseInt(System.getProperty("example.seconds", "20")) * 1000L);
        server.stop();
    }
}
