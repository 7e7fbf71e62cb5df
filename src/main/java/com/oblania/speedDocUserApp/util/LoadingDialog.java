/*
 * Builds a ProgressDialog for one Activity and shows or dismisses it. Each create call replaces
 * the held dialog, so show and dismiss act on the dialog created most recently. Call one of the
 * create methods before show.
 */
package com.oblania.speedDocUserApp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.StringRes;

public class LoadingDialog {

    private ProgressDialog dialog;
    private Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public ProgressDialog createDialog(String message) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        return dialog;
    }

    public ProgressDialog createDialogWithResId(@StringRes int stringId, boolean cancelable) {
        dialog = new ProgressDialog(activity);
        // cancelable only controls cancelling by touching outside the dialog. The back key keeps
        // the dialog's default behaviour.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setMessage(ResUtils.getString(stringId));
        return dialog;
    }

    public ProgressDialog createCancelableDialog(String message, boolean cancelable) {
        dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setMessage(message);
        return dialog;
    }

    public void show() {
        // Throws NullPointerException if no dialog was created, or if the last one was already
        // dismissed through dismiss.
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // The field is cleared after dismissing, so a create call is needed before the next
            // show. A dialog that is not showing is kept.
            dialog = null;
        }
    }

}
