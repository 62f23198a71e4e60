package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's plain button, named by the login and preview layouts; it draws with the platform font.
 */
public class FontButton extends Button {

    /**
     * For views built in code.
     */
    public FontButton(Context context) {
        super(context);
    }

    /**
     * Used when a layout inflates the button.
     */
    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
