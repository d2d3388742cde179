/*
 * Callbacks from VideoActivity to its controller: taps, completion, and a destroy without a user
 * close.
 */
package com.mivetro.video;

public interface VideoActivityListener {
    void forceDestroyedActivity();

    void tapClose();

    void tapTarget();

    void tapSound();

    void videoCompleted();
}
