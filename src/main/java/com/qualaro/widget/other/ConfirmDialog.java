package com.qualaro.widget.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Message, alert and confirm dialogs, plus one app-wide progress dialog. The listeners are read
 * when a button is pressed, so they may be set before or after the dialog is shown.
 */
public class ConfirmDialog {

    /**
     * Static, so the whole app shares one progress dialog.
     */
    private static AlertDialog progressDialog;

    private ConfirmListener listener;
    private DismissListener dismissListener;

    /**
     * Shows a spinner that cannot be cancelled until dismiss() is called.
     */
    public static void show(Context context) {
        // Any earlier spinner closes first, so only one is ever on screen or reachable.
        dismiss();
        progressDialog = new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();
        progressDialog.show();
    }

    public static void dismiss() {
        // A dialog that is already gone is not dismissed again; the field is cleared either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * One message with OK; OK reports onConfirm.
     */
    public void showMessageDialog(Activity activity, String title, String message) {
        show(build(activity, title, message, false));
    }

    /**
     * An alert with OK. With finishActivity set, OK also closes the activity (used when the app
     * cannot go on, e.g. no internet or maintenance), and the alert cannot be cancelled.
     */
    public void showAlertDialog(Activity activity, String title, String message, boolean finishActivity) {
        // Not cancellable when finishing, so back or an outside touch cannot skip closing the
        // activity.
        show(build(activity, title, message, finishActivity).setCancelable(!finishActivity));
    }

    /**
     * OK reports onConfirm, Cancel reports onCancel.
     */
    public void showConfirm(Activity activity, String title, String message) {
        // Back or an outside touch closes it without onCancel; only the dismiss listener hears
        // that.
        show(build(activity, title, message, false).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (listener != null) {
                listener.onCancel();
            }
        }));
    }

    private AlertDialog.Builder build(final Activity activity, String title, String message, final boolean finishOnOk) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    // onConfirm runs before the activity finishes.
                    if (finishOnOk) {
                        activity.finish();
                    }
                });
    }

    private void show(AlertDialog.Builder builder) {
        // This runs after every close, including after OK or Cancel.
        builder.setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }).show();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Told when a dialog closes by any means; callers override only what they need.
     */
    public interface DismissListener {
        /**
         * Empty by default, so implementers may leave it out.
         */
        default void onDismiss() {
        }
    }
}
