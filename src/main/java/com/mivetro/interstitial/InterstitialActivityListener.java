/*
 * Callbacks for an interstitial activity: forced destruction, close tap, target tap.
 */
package com.mivetro.interstitial;

public interface InterstitialActivityListener {
    void forceDestroyedActivity();

    void tapClose();

    void tapTarget();
}
