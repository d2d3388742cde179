package com.mivetro.video;

import com.mivetro.AdError;

public interface VideoControllerListener {
    /**
     * The controller's video was closed; the controller is done.
     */
    void hide(VideoController controller);

    /**
     * The controller can't load its video and is done.
     */
    void error(VideoController controller, AdError error);
}
