/*
 * Builds a tappable list dialog from an array of strings and returns the plain AlertDialog, not a
 * SafeDialog wrapper, still unshown.
 */
package com.zalvirix.mydrumpad.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ListDialogs {
    public static Dialog showListDialog(final Context context, String title, String[] items, final ItemSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                // The index is the tapped item's position in items, so items[index] gives its
                // label; with a null listener, a tap only closes the list.
                if (listener != null) {
                    listener.onItemSelected(buttonIndex);
                }
            }
        };
        builder.setItems(items, clickListener);
        return builder.create();
    }

    public interface ItemSelectedListener {
        public void onItemSelected(int index);
    }
}
