package com.mivetro.utilities;

import android.app.Activity;

public interface ActivityFactoryListener {
    /**
     * The activity that createActivity started for this listener has been created.
     */
    void created(Activity activity);
}
