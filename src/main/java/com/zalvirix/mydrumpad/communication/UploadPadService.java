/*
 * Uploads a pad on the IntentService worker thread, taking the pad's title from the "padTitle"
 * extra. It first posts notification id 1 and then calls PadApiImpl.INSTANCE.uploadPad. Later
 * progress, success and failure updates all reuse id 1, so the user sees one entry that turns into
 * the final message. A ZipOperationException thrown by uploadPad itself ends with the same failure
 * message as the onFailure callback.
 */
package com.zalvirix.mydrumpad.communication;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.utils.ZipUtils;

/**
 * A background service that uploads a drum pad and shows the progress
 * in a notification.
 */
public class UploadPadService extends IntentService {
    /** Log tag. */
    private static final String TAG = UploadPadService.class.getSimpleName();

    /** Necessary empty constructor. */
    public UploadPadService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * {@inheritDoc}
     * Uploads the pad with the given title.
     * Expects a title in the intent's extras.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Validate pad title
        final String padTitle = intent.getStringExtra("padTitle");
        // A null or empty title throws before any notification is shown, so an invalid request
        // leaves no trace in the notification shade.
        if(padTitle == null || padTitle.isEmpty()) {
            throw new IllegalArgumentException("Pad title is missing");
        }

        // Configure notification
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification
                .setContentTitle("Uploading your drum pad")
                .setContentText(getString(R.string.progress_upload_pad))
                .setSmallIcon(R.drawable.ic_launcher);

        // Show
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the slot that every later notify call in this method replaces.
        notificationManager.notify(1, notification.build());

        // Upload the pad
        try {
            PadApiImpl.INSTANCE.uploadPad(padTitle, new PadUploadCallback() {
                @Override
                public void onProgress(int percentDone) {
                    Log.i(TAG, "percentDone:" + percentDone);
                    // Update notification
                    notification.setProgress(100, percentDone, false);
                    notification.setContentText(getString(R.string.progress_upload_pad));
                    // This reuses the outer builder, so each update keeps the title and icon set
                    // above.
                    notificationManager.notify(1, notification.build());
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "Successfully uploaded drum pad.");
                    // Update notification
                    final NotificationCompat.Builder notification =
                            new NotificationCompat.Builder(UploadPadService.this);
                    notification.setContentTitle(getString(com.app.login.R.string.app_name));
                    notification.setContentText(getString(R.string.upload_success_message));
                    notification.setSmallIcon(R.drawable.ic_launcher);
                    // Tapping the notice dismisses it as well as opening the activity.
                    notification.setAutoCancel(true);

                    // Start main activity again on press
                    final Intent intent =
                            new Intent(UploadPadService.this, MainActivity.class);
                    // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing
                    // PendingIntent is reused with its extras replaced.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(UploadPadService.this,
                            0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(pendingIntent);

                    notificationManager.notify(1, notification.build());
                }

                @Override
                public void onFailure(PadException e) {
                    Log.e(TAG, "Failed to upload drum pad.", e);
                    // A fresh builder again clears the progress bar. No content intent or
                    // auto-cancel is set, so tapping this notice does nothing.
                    final NotificationCompat.Builder notification =
                            new NotificationCompat.Builder(UploadPadService.this);
                    notification.setContentTitle(getString(com.app.login.R.string.app_name));
                    notification.setContentText(getString(R.string.pad_file_invalid));
                    notification.setSmallIcon(R.drawable.ic_launcher);

                    notificationManager.notify(1, notification.build());
                }
            });
        } catch(ZipUtils.ZipOperationException ex) {
            Log.e(TAG, "Failed to upload drum pad.", ex);
            // This runs when uploadPad throws before any callback, and it shows the same
            // invalid-file text as onFailure.
            final NotificationCompat.Builder errorNotification =
                    new NotificationCompat.Builder(UploadPadService.this);
            errorNotification.setContentTitle(getString(com.app.login.R.string.app_name));
            errorNotification.setContentText(getString(R.string.pad_file_invalid));
            errorNotification.setSmallIcon(R.drawable.ic_launcher);

            // It replaces id 1, so the "Uploading" notice does not stay on screen.
            notificationManager.notify(1, errorNotification.build());
        }
    }
}
