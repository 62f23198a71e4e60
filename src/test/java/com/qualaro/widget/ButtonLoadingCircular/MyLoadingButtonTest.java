/*
 * Drives the loading button under Robolectric in a 600 by 120 layout and advances the main looper
 * so its 300 ms animations finish before each check. The first test presses twice, restores the
 * button with stopLoading, then presses again. The second shows the success image, switches to the
 * failure image, then clears it with reset.
 */
package com.qualaro.widget.ButtonLoadingCircular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLoadingButtonTest {
    /**
     * Two different colours, so assertSame can tell which of the two drawables the result image is
     * holding.
     */
    private final Drawable success = new ColorDrawable(0xFF00AA00), failure = new ColorDrawable(0xFFAA0000);
    private MyLoadingButton button;
    private View label, progress;
    private ImageView result;
    private int presses;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new MyLoadingButton(activity, null);
        activity.setContentView(button, new ViewGroup.LayoutParams(600, 120));
        button.setDuration(300).setSuccessDrawable(success).setFailureDrawable(failure).setButtonText("Login");
        button.setMyButtonClickListener(() -> presses++);
        // The children are read by position: label first, progress second, result image third. Any
        // change to that child order breaks these casts and assertions.
        label = button.getChildAt(0);
        progress = button.getChildAt(1);
        result = (ImageView) button.getChildAt(2);
        // Runs any animation started by the setters to its end, so each test begins from a settled
        // button.
        settle();
    }

    private void settle() {
        // 400 ms is longer than the 300 ms duration set in setUp, so an animation started with
        // that duration has ended when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aPressSpinsOnceAndShrinksToACircleUntilReset() {
        button.performClick();
        settle();
        // A press during loading must not reach the listener, so presses stays at 1.
        button.performClick();
        assertEquals(1, presses);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0f, label.getAlpha(), 0f);
        // A width of 120 equals the layout height of 120, so the 600-wide button has narrowed to a
        // square, which is drawn as the circle.
        assertEquals(120, button.getLayoutParams().width);

        button.stopLoading();
        settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(1f, label.getAlpha(), 0f);
        assertEquals(600, button.getLayoutParams().width);
        // Once stopLoading has run, the button takes presses again, so the count rises to 2.
        button.performClick();
        assertEquals(2, presses);
    }

    @Test
    public void successAndFailureShowTheirImages() {
        button.startLoading();
        settle();
        button.showSuccess();
        assertEquals(View.GONE, progress.getVisibility());
        assertSame(success, result.getDrawable());
        button.showFailure();
        assertSame(failure, result.getDrawable());
        button.reset();
        assertEquals(View.GONE, result.getVisibility());
    }
}
