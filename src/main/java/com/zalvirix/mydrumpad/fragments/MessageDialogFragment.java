/*
 * Builds a one-button alert dialog whose title and message travel in the fragment's argument
 * bundle, so they are available again when the fragment is recreated. A press of that button is
 * forwarded to an optional listener with the value -1, which is DialogInterface.BUTTON_POSITIVE.
 */
package com.zalvirix.mydrumpad.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog with a message and only the positive button.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * May be null; the click handler checks it before each call.
     */
    private DialogInterface.OnClickListener listener;

    /**
     * Stores the texts under the keys "title" and "message" that onCreateDialog reads back; a null
     * argument is stored as null and shown as no title or message.
     */
    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Passes getDialog() rather than the dialog argument, and always reports -1 as
                    // the button.
                    listener.onClick(getDialog(), -1);
                }
            }
        };
        // The button label is a string resource id written as a literal integer.
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(2131296434, positiveListener);
        return builder.create();
    }
}
