package com.qualaro.widget.horizontalview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The linear layout manager the app's lists and indicator rows use.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Orientation is HORIZONTAL or VERTICAL; reverseLayout lays items out from the end.
     */
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
