package com.mivetro.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.BaseActivity;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;

/**
 * Full-screen video ad that plays a cached file with a sound button and a close button that stays
 * hidden until the controller shows it. It reports taps, the end of the video, and any destroy
 * the user did not start, to the listener.
 */
public class VideoActivity extends BaseActivity {
    /**
     * Intent extra with the initial sound state, "true" or "false", since ActivityFactory passes
     * String extras only.
     */
    public static final String SoundEnableKey = "soundEnable";

    /**
     * Set only by clickClose, through the close button or Back. onDestroy uses it to tell a user
     * close from any other destroy.
     */
    private boolean userClosed;
    /**
     * Set when showCloseButton runs on the UI thread. Back closes the ad only once it is true.
     */
    private boolean closeButtonShown;
    private VideoActivityListener listener;
    private MediaPlayer mediaPlayer;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must run before setContentView, because requestWindowFeature throws once content is
            // set.
            fullScreen();
            setContentView(R.layout.video_layout);
            // The player comes first: the surface callback and the sound button both use it.
            setPlayer();
            setVideoView();
            setSoundButton();
            setCloseButton();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "onCreate", e.getMessage());
            Log.log("[VideoActivity][onCreate] Error = " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // forceDestroyedActivity fires only when the user did not close the ad. It comes
            // first, so the controller is told even if releasing the player fails.
            if (!userClosed) {
                if(listener != null) {
                    listener.forceDestroyedActivity();
                }
            }
            // Drops a pending close-button task, then the player, so neither fires after this.
            uiHandler.removeCallbacksAndMessages(null);
            mediaPlayer.release();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "onDestroy", e.getMessage());
            Log.log("[VideoActivity][onDestroy] Error = " + e.getMessage());
        }
        // Kept outside the try so the superclass call always runs, as Android requires.
        super.onDestroy();
    }

    /**
     * The listener may stay null; every use checks for that.
     */
    public void setListener(VideoActivityListener listener) {
        this.listener = listener;
    }

    /**
     * Safe from any thread: the button is shown on the UI thread.
     */
    public void showCloseButton() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    closeButtonShown = true;
                    findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Profiling.sendEvent("Error", "VideoActivity", "showCloseButton", e.getMessage());
                    Log.log("[VideoActivity][showCloseButton] Error = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Called on the UI thread. The volume is set before the image, so a missing sound image does
     * not keep the sound from changing.
     */
    public void setSoundEnabled(boolean enabled) {
        try {
            float volume = enabled ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);

            String soundButtonUrl = enabled
                    ? Configuration.getInstance().getSoundOnButtonURL()
                    : Configuration.getInstance().getSoundOffButtonURL();
            ImageButton soundButton = findViewById(R.id.soundButton);
            soundButton.setImageURI(Uri.fromFile(new File(ResourceManager.getInstance().pathToFileFromURL(soundButtonUrl))));
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "setSoundEnabled", e.getMessage());
            Log.log("[VideoActivity][setSoundEnabled] Error = " + e.getMessage());
        }
    }

    /**
     * Playback does not wait for the surface: the player starts once prepared and gets its display
     * whenever the surface is created, which may never happen (Robolectric).
     */
    protected void setPlayer() {
        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    // Fallback so a stalled video can still be closed. It is scheduled for every
                    // video: a skippable one normally shows its close button earlier, and any
                    // video shows it on completion, so then this only repeats a shown button.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCloseButton();
                        }
                    }, player.getDuration() + Constants.AdditionTimeForShowCloseButton);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if(listener != null) {
                        listener.videoCompleted();
                    }
                }
            });

            // The video path comes from the Constants.FileName intent extra.
            mediaPlayer.setDataSource(getIntent().getStringExtra(Constants.FileName));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "setPlayer", e.getMessage());
            Log.log("[VideoActivity][setPlayer] Error = " + e.getMessage());
        }
    }

    protected void setVideoView() {
        try {
            SurfaceView videoView = findViewById(R.id.videoView);

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTarget();
                }
            });

            videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        mediaPlayer.setDisplay(holder);
                    } catch (Exception e) {
                        Profiling.sendEvent("Error", "VideoActivity", "surfaceCreated", e.getMessage());
                        Log.log("[VideoActivity][surfaceCreated] Error = " + e.getMessage());
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The surface goes while the activity is in the background; the player must
                    // not keep drawing into it.
                    try {
                        mediaPlayer.setDisplay(null);
                    } catch (Exception e) {
                        Profiling.sendEvent("Error", "VideoActivity", "surfaceDestroyed", e.getMessage());
                        Log.log("[VideoActivity][surfaceDestroyed] Error = " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "setVideoView", e.getMessage());
            Log.log("[VideoActivity][setVideoView] Error = " + e.getMessage());
        }
    }

    protected void setSoundButton() {
        try {
            ImageButton soundButton = findViewById(R.id.soundButton);

            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickSound();
                }
            });

            setSoundEnabled(Boolean.parseBoolean(getIntent().getStringExtra(SoundEnableKey)));
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "setSoundButton", e.getMessage());
            Log.log("[VideoActivity][setSoundButton] Error = " + e.getMessage());
        }
    }

    protected void setCloseButton() {
        try {
            final ImageButton closeButton = findViewById(R.id.closeButton);
            // Hidden first, so a failure below still leaves it hidden until showCloseButton.
            closeButton.setVisibility(View.INVISIBLE);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickClose();
                }
            });

            String closeButtonUrl = Configuration.getInstance().getCloseButtonURL();
            // The close icon is loaded from the local file that ResourceManager maps to the
            // configured URL.
            closeButton.setImageURI(Uri.fromFile(new File(ResourceManager.getInstance().pathToFileFromURL(closeButtonUrl))));
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "setCloseButton", e.getMessage());
            Log.log("[VideoActivity][setCloseButton] Error set image for Close Button");
        }
    }

    private void clickClose() {
        // Set before tapClose, so if the listener finishes the activity, onDestroy does not also
        // report a forced destroy.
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

    private void clickSound() {
        if(listener != null) {
            listener.tapSound();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a user close only once the close button is shown; before that it is
        // ignored. super is not called, so the activity does not finish by itself.
        if(closeButtonShown) {
            clickClose();
        }
    }
}
