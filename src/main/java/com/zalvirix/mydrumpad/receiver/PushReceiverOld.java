/*
 * Handles incoming Parse push intents and manages push channel subscriptions for the current user.
 * onReceive reads the JSON payload from the "com.parse.Data" extra. Pushes with an "alert", or
 * with no payload at all, go to the parent Parse receiver. Other pushes go to handleCustomPush,
 * which accepts only type "comment" and turns it into a local notification that opens InfoActivity
 * for the pad. The static subscribeToPush and unsubscribeFromPush methods edit the "channels"
 * lists on the Parse user and installation, and save them in the background.
 */
package com.zalvirix.mydrumpad.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiverOld extends ParsePushBroadcastReceiver {

    public PushReceiverOld() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PushReceiver", ".onReceive()");

        Bundle extras = intent.getExtras();
        // A payload is present only when this key exists; without it the intent goes straight to
        // the parent receiver below.
        if (extras.containsKey("com.parse.Data")) {
            try {
                JSONObject data = new JSONObject(extras.getString("com.parse.Data"));

                // The "alert" key separates standard pushes from custom ones; for example
                // {"type":"comment",...} with no alert is handled here.
                if (data.has("alert")) {
                    //  hand over to default behavior
                    //  for standard notifications and rich push
                    super.onReceive(context, intent);
                } else {
                    //  handle non-standard push
                    handleCustomPush(data, context);
                }
            } catch (JSONException e) {
                // Malformed JSON, or a JSONException thrown from the custom handlers, is only
                // logged, so no notification is shown.
                Log.e("PushReceiver", "Failed. ", e);
            }
        } else {
            //  No data so assume this is a standard notification push
            super.onReceive(context, intent);
        }
    }

    /**
     * Dispatches on the payload's "type" string; unknown or missing types are logged and dropped
     * without a notification.
     */
    private void handleCustomPush(JSONObject data, Context context) throws JSONException {
        Log.d("PushReceiver", ".handleCustom()");
        //  Handle custom pushes
        if (data.has("type")) {
            if ("comment".equals(data.getString("type"))) {
                handleComment(data, context);
            } else {
                Log.d("PushReceiver", "Type \""+data.getString("type")+"\" not recognized");
            }
        } else {
            Log.d("PushReceiver", "No type");
        }
    }

    /**
     * Needs "id", "message" and "sender.id" in the payload; if any is missing, getString throws
     * JSONException and the catch below logs it, so nothing is shown.
     */
    private void handleComment(JSONObject data, Context context) {
        Log.d("PushReceiver", "handleComment:" + data.toString());

        try {

            String padId = data.getString("id");
            String message = data.getString("message");
            JSONObject sender = data.getJSONObject("sender");

            String sendingUserId = sender.getString("id");
            // Uses the sender's display name when present and falls back to "username", which must
            // then exist.
            String sendingUserDisplayName = sender.has("displayName") ? sender.getString("displayName") : sender.getString("username");

            // The notification opens InfoActivity with the commented pad's id; TaskStackBuilder
            // gives that activity a back stack when it is launched from the notification.
            Intent resultIntent = new Intent(context, InfoActivity.class);
            resultIntent.putExtra(InfoActivity.EXTRA_PAD_ID, padId);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so the pending tap opens the pad from the latest comment.
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // Set Notification Sound
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Auto-cancel dismisses the notification when it is tapped; the title is the sender's
            // name followed by the localized comment title string.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(sendingUserDisplayName + " " + context.getString(R.string.comment_pushnotification_title))
                    .setContentText(message)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setSound(notificationSound);

            // Notifying with the fixed id 0 replaces any earlier comment notification, so only the
            // latest comment is shown.
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it.
            mNotificationManager.notify(0, builder.build());

        } catch (JSONException e) {
            Log.e("PushReceiver", "Failed to handle comment push", e);
        }
    }

    /**
     * Requires a logged-in Parse user, since the current user is dereferenced at once. Both saves
     * run in the background, so this returns before they finish, and failures are only logged.
     */
    public static void subscribeToPush() {
        Log.d("PushReceiver", ".subscribeToPush");

        ParseUser currentUser = ParseUser.getCurrentUser();
        // Each user has a personal channel built from the object id; for example, id "abc123"
        // gives "user_abc123".
        String channel = "user_" + currentUser.getObjectId();

        // addUnique keeps the user's "channels" list free of duplicates when this runs on every
        // login.
        currentUser.addUnique("channels", channel);
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("PushReceiver", "Successfully saved channel to ParseUser");
                } else {
                    Log.d("PushReceiver", "Failed to save channel to ParseUser", e);
                }
            }
        });


        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        // Copies every channel stored on the user into this device's installation, so the device
        // receives them too.
        if (currentUser.containsKey("channels")) {
            for (String chan : currentUser.<String>getList("channels")) {
                Log.d("PushReceiver", "Subscribing to " + chan);
                installation.addUnique("channels", chan);
            }
        }

        // Adds the personal channel directly; addUnique means it appears only once even if the
        // loop above already added it.
        installation.addUnique("channels", channel);
        Log.d("PushReceiver", "Subscribing to " + channel);

        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("PushReceiver", "Successfully subscribed to push.");
                } else {
                    Log.d("PushReceiver", "Failed to subscribe to push");
                }
            }
        });
    }

    /**
     * Removes the whole "channels" field from the installation, not just the personal channel; the
     * user's own list is left intact, so a later subscribeToPush restores it.
     */
    public static void unsubscribeFromPush() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("channels");

        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("PushReceiver", "Successfully unsubscribed from push");
                } else {
                    Log.d("PushReceiver", "Failed to unsubscribe from push");
                }
            }
        });
    }
}
