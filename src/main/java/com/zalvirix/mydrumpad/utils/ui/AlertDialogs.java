/*
 * Builds two-button confirmation dialogs and wraps them in SafeDialog. The dialogs are created but
 * not shown, so the caller must call show() on the returned value.
 */
package com.zalvirix.mydrumpad.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvirix.mydrumpad.R;

public class AlertDialogs {
    public static Dialog showConfirmDialog(final Context context, String title, String msg,
                                           String positiveText, String negativeText,
                                           final ButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg);

        // One listener serves both buttons and forwards Android's button constant, BUTTON_POSITIVE
        // or BUTTON_NEGATIVE, so the callback tells them apart by that value. With a null
        // listener, a click only closes the dialog.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                if (listener != null) {
                    listener.onButtonClick(buttonIndex);
                }
            }
        };
        builder.setPositiveButton(positiveText, clickListener);
        builder.setNegativeButton(negativeText, clickListener);

        AlertDialog alertDialog = builder.create();
        return new SafeDialog(context, alertDialog);
    }

    /**
     * Same dialog, using the app's OK and Cancel strings as the button labels.
     */
    public static Dialog showConfirmDialog(final Context context, String title, String msg,
                                           final ButtonClickListener listener) {
        return showConfirmDialog(context,
                title,
                msg,
                context.getString(R.string.ok),
                context.getString(R.string.cancel),
                listener);
    }

    public interface ButtonClickListener {
        public void onButtonClick(int buttonIndex);
    }
}
