/*
 * Shows a full-screen interstitial image with a close button and reports user actions to a
 * listener. onCreate goes full screen, inflates the layout, loads the image from the file path in
 * the intent extra Constants.FileName, and loads the close icon from the cached copy of the
 * configured close-button URL. A tap on the image calls tapTarget, and the close button or back
 * key calls tapClose. onDestroy calls forceDestroyedActivity when the activity ends without a user
 * close, then recycles the image bitmap. Callers must call setListener, since every callback is
 * skipped while the listener is null.
 */
package com.mivetro.interstitial;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.BaseActivity;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.FullScreenImageButton;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;

public class InterstitialActivity extends BaseActivity {
    /**
     * Set only by clickClose. onDestroy reads it to tell a user close apart from a destroy the
     * user did not ask for.
     */
    private boolean userClosed;
    private InterstitialActivityListener listener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is reported to Profiling and swallowed, so the activity still
        // opens, possibly without an image.
        try {
            fullScreen();
            setContentView(R.layout.interstitial_layout);
            setImageView();
            setCloseButton();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialActivity", "onCreate", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (!userClosed) {
                if(listener != null) {
                    listener.forceDestroyedActivity();
                }
            }
            // Recycling frees the bitmap's memory early. A drawable that is not a BitmapDrawable,
            // or is null, throws here and is caught.
            final ImageButton fullscreenButton = findViewById(R.id.fullScreenImageButton);
            if (fullscreenButton != null) {
                BitmapDrawable drawable = (BitmapDrawable) fullscreenButton.getDrawable();
                drawable.getBitmap().recycle();
                fullscreenButton.setImageBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so it runs even when the cleanup above fails.
        super.onDestroy();
    }

    public void setListener(InterstitialActivityListener listener) {
        this.listener = listener;
    }

    protected void setImageView(){
        try {
            FullScreenImageButton fullscreenButton = findViewById(R.id.fullScreenImageButton);

            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTarget();
                }
            });

            // If the extra is missing, getStringExtra returns null and new File(null) throws. The
            // catch below handles that.
            String fileName = getIntent().getStringExtra(Constants.FileName);
            fullscreenButton.setImageURI(Uri.fromFile(new File(fileName)));
        } catch(Exception e) {
            Profiling.sendEvent("Error", "InterstitialActivity", "setImageView", e.getMessage());
            com.mivetro.utilities.Log.log("[InterstitialActivity] Error set image for Close Button");
        }
    }

    protected void setCloseButton(){
        try {
            final ImageButton closeButton = findViewById(R.id.closeButton);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickClose();
                }
            });

            String closeButtonUrl = Configuration.getInstance().getCloseButtonURL();
            // The URL is mapped to a local file path through ResourceManager, so the icon must
            // already be cached.
            closeButton.setImageURI(Uri.fromFile(new File(ResourceManager.getInstance().pathToFileFromURL(closeButtonUrl))));
        } catch(Exception e) {
            Profiling.sendEvent("Error", "InterstitialActivity", "setCloseButton", e.getMessage());
            com.mivetro.utilities.Log.log("[InterstitialActivity] Error set image for Close Button");
        }
    }

    /**
     * The flag is set before the listener is notified. If tapClose finishes the activity,
     * onDestroy then sees a user close and does not report a forced destroy.
     */
    private void clickClose() {
        userClosed = true;
        if(listener != null) {
            listener.tapClose();
        }
    }

    private void clickTarget() {
        if(listener != null) {
            listener.tapTarget();
        }
    }

    /**
     * super is not called, so Back does not finish the activity by itself. Whether it closes
     * depends on the listener's tapClose.
     */
    @Override
    public void onBackPressed() {
        clickClose();
    }
}
