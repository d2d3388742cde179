/*
 * One no-argument callback for listeners told that an activity resumed.
 */
package com.mivetro.utilities;

public interface ActivityResumeListener {
    void resume();
}
