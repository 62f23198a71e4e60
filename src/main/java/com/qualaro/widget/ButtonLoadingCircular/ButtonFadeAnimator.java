/*
 * Animates views in two ways: fading alpha through each view's ViewPropertyAnimator, and tweening
 * the layout width through a ValueAnimator. Every animation uses the one duration fixed at
 * construction. The fade-out-and-show methods make a second view visible only after the fade ends.
 * The width animations start from the view's current measured width, so the view must already be
 * measured and have layout params, and they end at either its measured height or the constructor's
 * target width.
 */
package com.qualaro.widget.ButtonLoadingCircular;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ButtonFadeAnimator {

    String tag = ButtonFadeAnimator.class.getSimpleName();
    /**
     * End width in pixels for animateWidthToTarget, because it is written straight into
     * LayoutParams.width.
     */
    int targetWidth;
    /**
     * Length of every animation in milliseconds, as passed to setDuration.
     */
    int duration;

    public ButtonFadeAnimator(int targetWidth, int duration) {
        this.targetWidth = targetWidth;
        this.duration = duration;
    }

    public void fadeOutAndShow(final View view, final View other) {
        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Runs only when the fade finishes, so the two views are never shown
                        // together mid-fade; the other view's alpha is not touched.
                        other.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    public void fadeOutAndReveal(final View view, final View other) {
        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        other.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    public void fadeIn(View view) {
        view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null)
                .start();
    }

    public void fadeOut(View view) {
        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(null)
                .start();
    }



    public void animateWidthToHeight(final View view) {
        // A view measured at 300 by 48 shrinks to 48 wide, ending as a 48 by 48 square.
        final ValueAnimator animator =  ValueAnimator.ofInt(view.getMeasuredWidth(), view.getMeasuredHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The width is changed on the existing params and requestLayout is needed, or the
                // new width would not be laid out until some other change.
                layoutParams.width = value;
                view.requestLayout();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public void animateWidthToTarget(final View view) {

        final ValueAnimator animator =  ValueAnimator.ofInt(view.getMeasuredWidth(), targetWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = value;
                view.requestLayout();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }
}
