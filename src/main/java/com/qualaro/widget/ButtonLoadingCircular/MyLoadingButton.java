package com.qualaro.widget.ButtonLoadingCircular;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A button that turns into a spinner while its action runs, then shows a success or failure
 * image, and goes back to its label on reset. A press starts the spinner and tells the listener;
 * the listener calls stopLoading when it does not go ahead. The background is a rounded shape, so
 * callers can recolour it as a GradientDrawable.
 */
public class MyLoadingButton extends FrameLayout {

    private final TextView label;
    private final ProgressBar progress;
    private final ImageView resultImage;
    private Drawable successDrawable, failureDrawable;
    private ButtonActionListener listener;
    private ButtonFadeAnimator animator;
    private int duration = 300;
    private boolean loading;

    public MyLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background from XML is kept only when it is already a GradientDrawable; anything else
        // is replaced. This way callers can always recolour it as a GradientDrawable. The corners
        // are 24 dp, e.g. 48 px at density 2.
        if (!(getBackground() instanceof GradientDrawable)) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(getResources().getDisplayMetrics().density * 24);
            shape.setColor(Color.DKGRAY);
            setBackground(shape);
        }
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        // The label is added first, so the spinner and the result image draw on top of it.
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        resultImage = new ImageView(context);
        resultImage.setVisibility(GONE);
        addView(resultImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this::onPressed);
    }

    private void onPressed(View view) {
        // A press during a run is ignored, so the listener hears once per run.
        if (loading) {
            return;
        }
        // The spinner starts before the listener is told, so a listener that calls stopLoading
        // straight away undoes this run.
        startLoading();
        if (listener != null) {
            listener.onButtonClick();
        }
    }

    /**
     * The label fades out, the button narrows to a circle and the spinner shows.
     */
    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        // A new animator is made for each run and given the current width, which reset later
        // animates back to.
        animator = new ButtonFadeAnimator(getWidth(), duration);
        resultImage.setVisibility(GONE);
        animator.fadeOutAndShow(label, progress);
        // A width of 0 means the button has not been laid out yet, so there is nothing to narrow.
        if (getWidth() > 0) {
            animator.animateWidthToHeight(this);
        }
    }

    public void stopLoading() {
        reset();
    }

    public void showSuccess() {
        showResult(successDrawable);
    }

    public void showFailure() {
        showResult(failureDrawable);
    }

    private void showResult(Drawable drawable) {
        progress.setVisibility(GONE);
        resultImage.setImageDrawable(drawable);
        resultImage.setVisibility(VISIBLE);
    }

    /**
     * Back to the label at full width.
     */
    public void reset() {
        progress.setVisibility(GONE);
        resultImage.setVisibility(GONE);
        // Before the first startLoading there is no animator and the label was never faded, so
        // only the visibility changes apply.
        if (animator != null) {
            animator.fadeIn(label);
            // No width was recorded when the run began before layout, so the width is left alone.
            if (animator.targetWidth > 0) {
                animator.animateWidthToTarget(this);
            }
        }
        // Cleared last, so a press is accepted again only once reset has run.
        loading = false;
    }

    public MyLoadingButton setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public MyLoadingButton setSuccessDrawable(Drawable drawable) {
        successDrawable = drawable;
        return this;
    }

    public MyLoadingButton setFailureDrawable(Drawable drawable) {
        failureDrawable = drawable;
        return this;
    }

    public MyLoadingButton setButtonText(String text) {
        label.setText(text);
        return this;
    }

    public MyLoadingButton setTextColor(int color) {
        label.setTextColor(color);
        return this;
    }

    /**
     * Takes a colour resource id, e.g. R.color.white.
     */
    public MyLoadingButton setProgressColor(int colorRes) {
        // getColor looks the id up as a resource, so a raw colour value here is not found and the
        // call throws.
        progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
        return this;
    }

    public void setMyButtonClickListener(ButtonActionListener listener) {
        this.listener = listener;
    }

    public interface ButtonActionListener {
        void onButtonClick();
    }
}
