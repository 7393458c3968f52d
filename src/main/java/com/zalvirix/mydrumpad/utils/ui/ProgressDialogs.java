/*
 * Creates a ProgressDialog with the given title and message and returns it wrapped in SafeDialog;
 * the caller shows and dismisses it.
 */
package com.zalvirix.mydrumpad.utils.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Useful Dialogs.
 */
public final class ProgressDialogs {
    public static Dialog showProgressDialog(Context context, String title, String description) {
        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setTitle(title);
        pDialog.setMessage(description);

        return new SafeDialog(context, pDialog);
    }
}
