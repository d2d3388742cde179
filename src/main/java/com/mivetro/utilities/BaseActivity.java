package com.mivetro.utilities;

import android.app.Activity;
import android.os.Bundle;

import com.mivetro.constants.Constants;

/**
 * Base of the SDK's activities: keeps the orientation that ActivityFactory passed in the intent.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra(Constants.OrientationKey))
            setRequestedOrientation(getIntent().getIntExtra(Constants.OrientationKey, 0));
    }
}
