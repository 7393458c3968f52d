/*
 * Builds a text-entry dialog with OK and Cancel buttons around a single EditText and returns it
 * wrapped in SafeDialog, not yet shown. The nested InputType chooses capitalisation, and the short
 * overload defaults to word capitalisation. The entered text reaches the caller only through
 * InputListener.
 */
package com.zalvirix.mydrumpad.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zalvirix.mydrumpad.R;

/**
 * Useful Dialogs.
 *
 */
public class InputDialogs {

    public interface InputListener {
        public void onInput(String input, int whichButton);
    }

    /**
     * This enum shares its name with android.text.InputType, which is why the platform constants
     * below are written fully qualified.
     */
    public enum InputType {
        SENTENCE,
        WORDS,
        NONE
    }

    public static Dialog showInputDialog(final Context context, String title, String msg, String hint, String defaultText,
                                         final InputListener listener) {
        return showInputDialog(context, title, msg, hint, defaultText, InputType.WORDS, listener);
    }

    public static Dialog showInputDialog(final Context context, String title, String msg, String hint, String defaultText,
                                         InputType inputType, final InputListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg);
        final EditText input = new EditText(context);
        switch (inputType) {
            case SENTENCE:
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case WORDS:
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            // NONE leaves the EditText with its default input type.
            default:
                break;
        }
        input.requestFocus();
        if (hint != null) {
            input.setHint(hint);
        }
        // An empty default is treated like null, leaving the field blank so the hint shows.
        if (defaultText != null && !defaultText.isEmpty()) {
            input.setText(defaultText);
        }

        // Both buttons report the current text together with the button constant, so the caller
        // must check whichButton to tell OK from Cancel. The EditText is captured, so its text is
        // read at click time.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                if (listener != null) {
                    listener.onInput(input.getText().toString(), whichButton);
                }
            }
        };
        builder.setPositiveButton(R.string.ok, clickListener);
        builder.setNegativeButton(R.string.cancel, clickListener);
        builder.setView(input);
        AlertDialog alertDialog = builder.create();
        return new SafeDialog(context, alertDialog);
    }

}
