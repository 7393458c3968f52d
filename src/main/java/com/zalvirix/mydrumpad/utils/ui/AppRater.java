/*
 * Decides when to ask the user to rate the app by counting calls to askForRating in the private
 * appPreferences store, and shows a three-button dialog once the count reaches ten. Nothing
 * happens if no app on the device handles market: links, or once finishedRating is set. The
 * buttons open the store page, open InviteActivity, or clear the count. The first two set
 * finishedRating through markRated, so the prompt does not come back.
 */
package com.zalvirix.mydrumpad.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.social.InviteActivity;

import java.util.List;

public final class AppRater {
    private static final String TAG = AppRater.class.getSimpleName();

    public static void askForRating(final Context context) {
        if (!isMarketAvailable(context)) {
            Log.i(TAG, "Android market app does not exist.");
        } else {
            Log.i(TAG, "Android market app exists.");
            SharedPreferences prefs = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);

            boolean finishedRating = prefs.getBoolean("finishedRating", false);
            if (finishedRating) {
                Log.i(TAG, "Finished Rating: True");
            } else {
                // The count is saved only while it is below ten. With 9 stored, this call computes
                // 10 and shows the dialog without writing, so each later call shows it again until
                // a button is pressed.
                int counter = prefs.getInt("timesOpened", 0);
                counter++;
                Log.i(TAG, "Counter For Notification: " + counter);
                if (counter >= 10) {
                    showRatingDialog(context);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("timesOpened", counter);
                    editor.commit();
                }
            }
        }
    }

    private static boolean isMarketAvailable(Context context) {
        // Looks for an activity that resolves a market: details URI for this package; an empty
        // result list means there is no store app.
        Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> marketInfoList = context.getPackageManager().queryIntentActivities(marketIntent, 0);
        return (marketInfoList.size() > 0);
    }

    private static void showRatingDialog(final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        markRated(context);
                        Log.i(TAG, "Launching market app to rate. User will no longer be prompted to rate");
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The store activity is cleared from this task when the task is reset, so
                        // returning to the app from the launcher does not land on the store page.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.i(TAG, "Inviting friends");
                        markRated(context);
                        intent = new Intent(context, InviteActivity.class);
                        context.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        Log.i(TAG, "Postponing rating of app. Resetting counter");
                        SharedPreferences prefs = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Removing the key, rather than writing zero, lets the getInt default of 0
                        // restart the count, so ten more calls pass before the next prompt.
                        editor.remove("timesOpened");
                        editor.commit();
                        break;
                    default:
                        break;
                }
            }
        };
        dialogBuilder.setTitle(R.string.app_rate_title);
        dialogBuilder.setMessage(R.string.app_rate_msg);
        dialogBuilder.setPositiveButton(R.string.app_rate_positive, clickListener);
        dialogBuilder.setNeutralButton(R.string.app_rate_neutral, clickListener);
        dialogBuilder.setNegativeButton(R.string.app_rate_negative, clickListener);
        // The dialog is not cancelable, so back or an outside tap cannot close it without one of
        // the three outcomes.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    private static void markRated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("finishedRating", true);
        editor.commit();
    }
}
