package com.mivetro.interstitial;

import com.mivetro.AdError;

public interface InterstitialControllerListener {
    /**
     * The controller's ad was closed; the controller is done.
     */
    void hide(InterstitialController controller);

    /**
     * The controller can't load its ad and is done.
     */
    void error(InterstitialController controller, AdError error);
}
