package com.zalvirix.mydrumpad.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

/**
 * Cover for android Dialog that makes sure exceptions are not thrown in case of irrecoverable errors.
 */
public class SafeDialog extends Dialog {

    /**
     * show and dismiss act on this wrapped dialog; this SafeDialog's own window is not shown by
     * them.
     */
    private Dialog delegate;

    public SafeDialog(Context context, Dialog originalDialog) {
        super(context);
        this.delegate = originalDialog;
    }

    /**
     * Any exception from the wrapped dialog is logged at debug level and dropped, so callers never
     * see the failure.
     */
    @Override
    public void show() {
        try {
            delegate.show();
        } catch (Exception e) {
            Log.d("SafeDialog", "Failed to show.", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            delegate.dismiss();
        } catch (Exception e) {
            Log.d("SafeDialog", "Failed to dismiss.", e);
        }
    }
}
