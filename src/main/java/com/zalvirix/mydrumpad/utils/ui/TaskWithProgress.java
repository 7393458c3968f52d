/*
 * Base for background tasks that show a ProgressDialog on the UI thread just before the work
 * starts and dismiss it when the result arrives; subclasses supply doInBackground.
 */
package com.zalvirix.mydrumpad.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public abstract class TaskWithProgress<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ProgressDialog progressDialog;

    public TaskWithProgress(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A failed dismiss, such as when the window is already gone, is logged rather than thrown.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.d("TaskWithProgress", "Failed to dismiss dialog", e);
        }
    }
}
