/*
 * Checks ConfirmDialog through Robolectric's record of the latest AlertDialog. A confirm and a
 * cancel each reach a listener that was set only after the dialog was shown. The alert finishes
 * the activity only when its last argument is true, and in that case it cannot be cancelled. The
 * static progress dialog shows until dismissed.
 */
package com.qualaro.widget.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * Listener calls in the order they arrive, so one assertion checks both the kind and the order
     * of the callbacks.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private ConfirmDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new ConfirmDialog();
    }

    /**
     * Clicks the given button of the most recently shown alert. It then idles the main looper so
     * that work the click posts has run before any assertion.
     */
    private void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmAndCancelReachAListenerSetAfterShowing() {
        dialog.showConfirm(activity, "Remove", "Sure?");
        // The listener is attached after showConfirm, so the dialog has to look it up when a
        // button is clicked, not when it is shown.
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        press(DialogInterface.BUTTON_POSITIVE);
        // A second dialog is shown. The latest-alert lookup in press targets this one, and the
        // listener set earlier must still hear its cancel.
        dialog.showConfirm(activity, "Remove", "Sure?");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("confirm", "cancel"), heard);
    }

    @Test
    public void alertFinishesTheActivityOnlyWhenAsked() {
        dialog.showAlertDialog(activity, "Warning", "Pick a slot", false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        dialog.showAlertDialog(activity, "Warning", "No internet", true);
        // When the alert will finish the activity, it is not cancelable, so back or an outside tap
        // cannot close it without finishing.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressShowsUntilDismissed() {
        // show and dismiss are static, so dismiss needs no reference to the dialog that show
        // created.
        ConfirmDialog.show(activity);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        ConfirmDialog.dismiss();
        assertFalse(progress.isShowing());
    }
}
