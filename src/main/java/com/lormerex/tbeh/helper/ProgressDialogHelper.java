package com.lormerex.tbeh.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog shared by the whole app.
 */
public class ProgressDialogHelper {

    private static Dialog dialog;

    /**
     * Shows the spinner unless it is already showing on a live screen. A dialog left behind by a
     * closed screen is replaced.
     */
    public static void showSimpleProgressDialog(Context context, boolean cancelable) {
        if (dialog != null && dialog.isShowing()) {
            Activity owner = dialog.getOwnerActivity();
            if (owner == null || !(owner.isFinishing() || owner.isDestroyed())) {
                return;
            }
            removeSimpleProgressDialog();
        }
        try {
            dialog = ProgressDialog.show(context, null, null, true, cancelable);
        } catch (RuntimeException e) {
            // No context, or its screen is already gone.
            dialog = null;
        }
    }

    /**
     * Closes the dialog if it is showing. Safe when there is none or its screen is gone.
     */
    public static void removeSimpleProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // The window was already removed with its activity.
        } finally {
            dialog = null;
        }
    }
}
