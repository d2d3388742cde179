/*
 * Base activity that applies an orientation taken from its intent and keeps the window in
 * immersive full screen. onCreate sets the orientation only when the extra is present.
 * onWindowFocusChanged reapplies the system UI flags each time focus returns. fullScreen, a
 * protected helper, removes the title bar and sets the fullscreen window flag plus the same UI
 * flags. A failure in either UI step becomes a profiling Error event naming the class and method,
 * and does not propagate.
 */
package com.mivetro.utilities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;

/**
 * Base of the SDK's full-screen activities: keeps the orientation that ActivityFactory passed in
 * the intent.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default passed to getIntExtra is never used, since the extra is checked first.
        // Without the extra, the orientation is left as it was.
        if(getIntent().hasExtra(Constants.OrientationKey))
            setRequestedOrientation(getIntent().getIntExtra(Constants.OrientationKey, 0));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are cleared when the window loses focus, so they are reapplied each time
        // focus returns.
        if(hasFocus) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            } catch (Exception e) {
                Profiling.sendEvent("Error", getClass().getSimpleName(), "onWindowFocusChanged", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    protected void fullScreen() {
        try {
            // Android accepts requestWindowFeature only before content is added to the window.
            // fullScreen therefore has to run before the subclass sets its layout; otherwise the
            // call throws and the catch below reports it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // FLAG_FULLSCREEN hides the status bar on every version, while the immersive flags
            // below need KITKAT (API 19) or later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            // Logging instead of rethrowing lets the activity keep running, just not in full
            // screen.
            Profiling.sendEvent("Error", getClass().getSimpleName(), "fullScreen", e.getMessage());
            Log.log("[" + getClass().getSimpleName() + "][fullScreen] Error make activity full screen.");
        }
    }
}
