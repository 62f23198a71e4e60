package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that, when enabled, makes its height its width times the aspect ratio, e.g. 300 px
 * wide at 0.5 gives 150 px.
 */
public class AspectRatioImageView extends ImageView {

    private boolean aspectRatioEnabled;
    private float aspectRatio = 1.0F;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        // The view is measured again with the new setting.
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first, so the measured width from the parent's spec can be read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int width = getMeasuredWidth();
            // The height ignores heightMeasureSpec, and the cast truncates, e.g. 301 px at 0.5
            // gives 150.
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }
}
