/*
 * Builds a single-button information dialog wrapped in SafeDialog; it stays hidden until the
 * caller calls show() on the result.
 */
package com.zalvirix.mydrumpad.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvirix.mydrumpad.R;

/**
 * Useful Dialogs.
 *
 */
public class InfoDialogs {
    public static Dialog showInfoDialog(Context context, String title, String msg, final OkListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The listener is optional; with null, OK just closes the dialog. It runs only
                // from the OK button, not on any other kind of dismissal.
                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        return new SafeDialog(context, alertDialog);
    }

    public interface OkListener {
        public void onOk();
    }

}
