/*
 * Completes a Twitter login for a Parse user. It fetches the profile image URL from the Twitter
 * users/show endpoint, stores a 140x140 picture and a 30x30 thumbnail as ParseFiles, records the
 * Twitter id and screen name, then redirects and finishes the activity. The steps chain through
 * callbacks: the AsyncTask result feeds downloadProfilePicture, its Picasso target calls
 * saveProfileImage, that target calls saveUserDetails, and the save callback calls
 * finishAndRedirect. Each failure branch skips ahead to saveUserDetails or straight to
 * finishAndRedirect.
 */
package com.app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class TwitterLogin {

    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * An optional extra user column that also receives the screen name; null or empty turns it
     * off.
     */
    private String screenNameKey;
    /** Picasso keeps its targets weakly, so they are held here until they are called. */
    private Target pictureTarget;
    private Target thumbnailTarget;

    public TwitterLogin(Activity activity, String screenNameKey) {
        super();
        this.activity = activity;
        this.screenNameKey = screenNameKey;
    }

    /**
     * Shows the dialog that saveUserDetails or the null-URL path later dismisses; user must be the
     * logged-in Parse user that receives the fields.
     */
    void loginWithTwitter(final ParseUser user) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("");
        progressDialog.setMessage("Getting user details...");
        progressDialog.show();

        Log.d("TwitterLogin", "==>requestTwitter");
        new AsyncTask<Void, Object, String>() {
            @Override
            protected String doInBackground(Void... b) {
                // The screen name comes from the Twitter session held by ParseTwitterUtils, and
                // signRequest adds that session's OAuth signature so the API accepts the call.
                String url = String.format("https://api.twitter.com/1.1/users/show.json?screen_name=%s", ParseTwitterUtils.getTwitter().getScreenName());
                HttpClient client = new DefaultHttpClient();
                HttpGet verifyGet = new HttpGet(url);
                ParseTwitterUtils.getTwitter().signRequest(verifyGet);
                try {
                    HttpResponse response = client.execute(verifyGet);
                    HttpEntity httpEntity = response.getEntity();
                    // With no entity, null is returned and no picture is fetched.
                    if (httpEntity != null) {
                        String httpResponse = EntityUtils.toString(httpEntity);
                        Log.d("TwitterLogin", "<<<(httpResponse):" + httpResponse);
                        JSONObject jsonResponse = new JSONObject(httpResponse);
                        // getString throws JSONException when profile_image_url is absent, and
                        // that lands in the catch below.
                        String profileUrl = jsonResponse.getString("profile_image_url");
                        Log.d("TwitterLogin", "profileUrl:" + profileUrl);
                        return profileUrl;
                    }
                } catch (IOException | JSONException e) {
                    Log.d("TwitterLogin", "Failed to get twitter details. Logging in anyway. Get the details some other time", e);
                    // On I/O or JSON failure the login still completes: onPostExecute receives
                    // null and redirects on the main thread.
                } finally {
                    // Shutting down the connection manager releases the connection on every path,
                    // the early return included.
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            // Only a non-null URL continues to the picture download; without one the dialog is
            // dismissed and the login completes.
            protected void onPostExecute(String s) {

                if (s != null) {
                    downloadProfilePicture(user, s);
                } else {
                    progressDialog.dismiss();
                    finishAndRedirect();
                }
            }
        }.execute();

    }

    private void downloadProfilePicture(final ParseUser user, String url) {
        Log.d("TwitterLogin", "==>processTwitter");
        pictureTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom form) {
                Log.d("TwitterLogin", "<<<Picture.onBitmapLoaded");
                // The picture upload runs in the background with its result only logged; the
                // ParseFile goes on the user at once, and the next step does not wait for the
                // upload.
                byte[] bitmapBytes = toPngBytes(b);
                final ParseFile pictureFile = new ParseFile("picture.jpg", bitmapBytes);
                pictureFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException err) {
                        if (err != null) {
                            Log.w("TwitterLogin", "Failed to save picture.jpg", err);
                        }
                    }
                });
                user.put("picture", pictureFile);
                // The loaded 140x140 bitmap becomes the source of the thumbnail.
                saveProfileImage(user, b);
            }


            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("TwitterLogin", "<<<Picture.onBitmapFailed");
                // With no picture there is no thumbnail either, so the details are saved at once.
                saveUserDetails(user);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // resize(140, 140) scales to exactly those dimensions, without keeping the aspect ratio,
        // since no centerCrop or centerInside is set.
        Picasso.with(activity).load(url).resize(140, 140).into(pictureTarget);
    }

    /**
     * Writes the bitmap as PNG to profile.jpg in the external cache dir, then passes that file to
     * Picasso. The result is stored as the thumbnail.
     */
    private void saveProfileImage(final ParseUser user, final Bitmap b) {
        Log.d("TwitterLogin", ">>>addThumbnail");

        File folder = activity.getExternalCacheDir();
        File file = new File(folder, "profile.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress writes the whole file before Picasso is asked to load it; the stream is
            // closed in finally once this method returns.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Assigning the target to thumbnailTarget within the call keeps the strong reference
            // Picasso needs, as with pictureTarget.
            Picasso.with(activity).load(file).resize(30, 30).into(thumbnailTarget = new Target() {
                @Override
                public void onBitmapFailed(Drawable arg0) {
                    Log.d("TwitterLogin", "<<<Thumbnail.onBitmapFailed");
                    // A thumbnail failure keeps the picture already put on the user and still
                    // saves the details.
                    saveUserDetails(user);
                }

                @Override
                public void onPrepareLoad(Drawable arg0) {
                }

                @Override
                public void onBitmapLoaded(final Bitmap b, Picasso.LoadedFrom arg1) {
                    Log.d("TwitterLogin", "<<<Thumbnail.onBitmapLoaded");
                    byte[] bitmapBytes = toPngBytes(b);
                    final ParseFile thumbnailFile = new ParseFile("thumbnail.jpg", bitmapBytes);
                    thumbnailFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException err) {
                            if (err != null) {
                                Log.w("TwitterLogin", "Failed to save thumbnail.jpg", err);
                            }
                        }
                    });
                    // As with the picture, the thumbnail is put on the user before its background
                    // upload completes.
                    user.put("thumbnail", thumbnailFile);
                    saveUserDetails(user);
                }
            });
        } catch (FileNotFoundException e) {
            // Without the cached file there is no thumbnail; the user details are saved anyway.
            Log.e("TwitterLogin", "File not found", e);
            saveUserDetails(user);

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("TwitterLogin", "Failed to close cached file.", e);
                }
            }
        }

    }


    private void saveUserDetails(final ParseUser user) {
        Log.d("TwitterLogin", ">>>saveUserDetails");
        // Twitter id and screen name are written on every path that reaches here, with or without
        // pictures.
        user.put("twitterUId", ParseTwitterUtils.getTwitter().getUserId());
        String screenName = ParseTwitterUtils.getTwitter().getScreenName();
        user.put("twitterScreenName", screenName);
        if (screenNameKey != null && !screenNameKey.isEmpty()) {
            user.put(screenNameKey, screenName);
        }

        // The dialog is dismissed and the redirect runs whether or not the save succeeded; a
        // failure is only logged.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The field is set only in loginWithTwitter, so the null check covers a save
                // reached without it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (e != null) {
                    Log.e("TwitterLogin", "Failed to save user details", e);
                }
                finishAndRedirect();
            }
        });
    }

    /**
     * Encodes losslessly as PNG; PNG ignores the quality value of 100. Closing a
     * ByteArrayOutputStream has no effect, but it is still done in finally.
     */
    private static byte[] toPngBytes(Bitmap bitmap) {
        Log.d("TwitterLogin", ">>>convertBmpToBytes");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w("TwitterLogin", "Failed to close bitmap stream", e);
            }
        }
    }

    /**
     * Opens the activity LoginUtil recorded, if any, then finishes this one; LoginUtil.init must
     * have set the application Context first.
     */
    private void finishAndRedirect() {
        LoginUtil.openRedirect();
        activity.finish();
    }
}
