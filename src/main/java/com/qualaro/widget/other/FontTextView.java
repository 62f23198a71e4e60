package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view. Layouts name it for every label; no font file is asked for, so it draws
 * with the platform font.
 */
public class FontTextView extends TextView {

    /**
     * For views built in code, e.g. the crumbs.
     */
    public FontTextView(Context context) {
        super(context);
    }

    /**
     * Used when a layout inflates the view.
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
