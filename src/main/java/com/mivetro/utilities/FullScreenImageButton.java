package com.mivetro.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The ad's image, filling the screen, as a button that the user can tap.
 */
public class FullScreenImageButton extends ImageButton {
    public FullScreenImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
