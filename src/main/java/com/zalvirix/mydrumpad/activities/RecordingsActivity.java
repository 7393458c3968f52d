/*
 * Lists the .mdp recordings in the app's Recordings folder and lets the user play or delete each
 * one. The folder is on external storage when it is mounted and on internal storage otherwise; if
 * it does not exist, no adapter is set and the list stays empty. Play returns the file's absolute
 * path as the "filename" extra with RESULT_OK and finishes. Delete asks for confirmation, then
 * removes the file and its row.
 */
package com.zalvirix.mydrumpad.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.utils.StorageUtils;
import com.zalvirix.mydrumpad.utils.ui.AlertDialogs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class RecordingsActivity extends FullscreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recordings_layout);

        // Get the files in the recordings directory.
        File storageDir = StorageUtils.isExternalStorageMounted() ?
                StorageUtils.getStorageDir(this, false, null) :
                StorageUtils.getInternalDir(this);
        File directory = new File(storageDir, getString(com.app.login.R.string.app_name) + "/Recordings");
        if (directory.exists()) {
            File[] files = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // The suffix match is case-sensitive, so only names ending exactly in ".mdp"
                    // are listed.
                    return filename.endsWith(".mdp");
                }
            });
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
            // the adapter removes rows from it on delete.
            ArrayList<File> fileList = new ArrayList<>(Arrays.asList(files));

            // List the files to the user.
            ListView listView_recordings = (ListView) findViewById(R.id.listView_recordings);
            listView_recordings.setAdapter(new FileListAdapter(this, fileList));
        }
    }

    private class FileListAdapter extends ArrayAdapter<File> {
        /**
         * The same list given to the ArrayAdapter, so removing from it changes what the adapter
         * shows.
         */
        private ArrayList<File> files;

        public FileListAdapter(Context context, ArrayList<File> files) {
            super(context, R.layout.recordings_list_item, files);
            this.files = files;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row is reused as is; a new one is inflated only when none is offered.
            if (view == null) {
                // We must create a View:
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.recordings_list_item, null);
            }

            // The row's file and both click listeners are set again on every call, because a
            // recycled row may still carry those of another position.
            final File file = files.get(position);
            TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
            textView_title.setText(file.getName());

            Button button_delete = (Button) view.findViewById(R.id.button_delete);
            button_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(file, position);
                }
            });

            Button button_play = (Button) view.findViewById(R.id.button_play);
            button_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller reads the chosen recording from the "filename" extra of this
                    // result.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("filename", file.getAbsolutePath());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

            return view;
       }

        private void confirmDelete(final File file, final int position) {
            AlertDialogs.showConfirmDialog(RecordingsActivity.this,
                    getContext().getString(R.string.title_confirm_delete),
                    getContext().getString(R.string.message_confirm_delete) + " \"" + file.getName() + "\"?",
                    new AlertDialogs.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which) {
                            // Only the positive button acts; any other choice closes the dialog
                            // and keeps the file.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    file.delete();
                                    files.remove(position);
                                    notifyDataSetChanged();
                                    break;
                            }
                        }
                    }).show();
        }
    }
}
