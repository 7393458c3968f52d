/*
 * Builds and uploads the current Parse user's profile picture and thumbnail on the IntentService
 * worker thread. The image named by the intent's "photoUri" extra is decoded from a file path or a
 * content URI. It is scaled twice, to 200x200 and 60x60 requests at quality 50. Both byte arrays
 * are saved as ParseFiles in parallel, and a latch blocks the worker until both finish or 20
 * seconds pass. When both uploads succeed, the files are set on the user's "picture" and
 * "thumbnail" fields; every outcome is reported as a Result posted on the bus.
 */
package com.zalvirix.mydrumpad.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.zalvirix.mydrumpad.bus.BusProvider;
import com.zalvirix.mydrumpad.bus.Result;
import com.zalvirix.mydrumpad.utils.ImageCompressor;
import com.zalvirix.mydrumpad.utils.ImageProcessor;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UpdateProfileImageService extends IntentService {

    public UpdateProfileImageService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("UpdateProfileImageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("UpdateProfilePicService", ".onHandleIntent");

        // The intent must carry a "photoUri" string, and a user must be logged in, because both
        // values are used without null checks.
        String photoUri = intent.getStringExtra("photoUri");
        String userId = ParseUser.getCurrentUser().getObjectId();

        try {

            updateProfilePic(userId, Uri.parse(photoUri));

        } catch (IOException | InterruptedException e) {
            Log.e("UpdateProfilePicService", "Failed to upload profile pic", e);
            // Failures before the upload step reach subscribers as an ErrorOutcome on the bus.
            BusProvider.getBus().post(new Result(new Result.ErrorOutcome(e)));
        }
    }

    private void updateProfilePic(String userId, Uri photoUri) throws IOException, InterruptedException {

            Log.d("UpdateProfilePicService", ".updateProfilePic");

            ProfileImageData profileImageData = new ProfileImageData();

            String scheme = photoUri.getScheme();
            Log.i("UpdateProfilePicService", "scheme: " + scheme);

            // File URIs are decoded straight from their path; the same file is read twice, once
            // for each size.
            if ("file".equals(scheme)) {

                File file = new File(photoUri.getPath());

                byte[] picture = scaleImage(file, 200, 200, 50);
                byte[] thumbnail = scaleImage(file, 60, 60, 50);

                profileImageData.setPicture(picture);
                profileImageData.setThumbnail(thumbnail);

            } else if ("content".equals(scheme)) {

                //  Content needs to be processed as InputStream

                byte[] picture = scaleImageFromUri(this, photoUri, 200, 200, 50);
                // Each content URI decode opens its own streams, so the provider is read once per
                // size.
                byte[] thumbnail = scaleImageFromUri(this, photoUri, 60, 60, 50);

                profileImageData.setPicture(picture);
                profileImageData.setThumbnail(thumbnail);

            } else {
                // Any other scheme, such as "http", fails here and ends up as an ErrorOutcome
                // posted in onHandleIntent.
                throw new IOException("Invalid scheme: " + scheme);
            }

            uploadProfileImage(userId, profileImageData);
    }

    /**
     * Both files upload at once; each save callback counts the latch down exactly once, whether it
     * succeeds or fails, so a count of 2 means both finished.
     */
    private void uploadProfileImage(String userId, ProfileImageData profileImageData) throws InterruptedException {

            final ParseFile pictureFile = new ParseFile("picture.jpg", profileImageData.getPicture());
            final ParseFile thumbnailFile = new ParseFile("thumbnail.jpg", profileImageData.getThumbnail());

            // A one-element array lets the anonymous callbacks record an error from inside their
            // bodies; if both uploads fail, the later callback's exception is the one kept.
            final ParseException[] picException = new ParseException[1];

            final CountDownLatch latch = new CountDownLatch(2);

            pictureFile.saveInBackground(new SaveCallback() {
                 @Override
                 public void done(ParseException e) {
                     if (e == null) {
                         Log.d("UpdateProfilePicService", "Profile Pic successfully saved");
                     } else {
                         Log.d("UpdateProfilePicService", "Failed to save profile pic", e);
                         picException[0] = e;
                     }
                     latch.countDown();
                 }
             }, new ProgressCallback() {
                 @Override
                 public void done(Integer progress) {
                     Log.d("UpdateProfilePicService", "File upload progress: " + progress + "%");
                 }
             }
            );

            thumbnailFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("UpdateProfilePicService", "Profile Pic thumbnail successfully saved");
                    } else {
                        Log.d("UpdateProfilePicService", "Failed to save profile pic thumbnail", e);
                        picException[0] = e;
                    }
                    latch.countDown();
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer progress) {
                    Log.d("UpdateProfilePicService", "File upload progress: " + progress + "%");
                }
            }
            );


            // Waits at most 20 seconds, and an upload still running then counts as failed; an
            // interrupt surfaces as InterruptedException in onHandleIntent, which posts an error.
            if (!latch.await(20, TimeUnit.SECONDS)) {
                picException[0] = new ParseException(ParseException.TIMEOUT, "Upload timed out");
            }

                // Any upload failure or timeout posts an error and leaves the user record
                // untouched.
                if (picException[0] != null) {

                    Log.w("UpdateProfilePicService", "Failed to save parse file, continuing anyways.");
                    BusProvider.getBus().post(new Result(new Result.ErrorOutcome(picException[0])));

                } else {

                    //  Profile pic saved successfully

                    Log.i("UpdateProfilePicService", "ParseFile saved");
                    Log.i("UpdateProfilePicService", "Adding to ParseObject 'Item'");

                    // createWithoutData makes a reference to the user row by id without fetching
                    // it, so only the two file fields are saved.
                    ParseUser user = ParseObject.createWithoutData(ParseUser.class, userId);
                    user.put("picture", pictureFile);
                    user.put("thumbnail", thumbnailFile);
                    // The success or error Result is posted from this Parse callback, which may
                    // run after onHandleIntent has returned.
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (e == null) {
                                //  A-ok
                                BusProvider.getBus().post(new Result(new Result.SuccessOutcome()));
                            } else {
                                //  Failed to associate saved file to parse object, send error back
                                BusProvider.getBus().post(new Result(new Result.ErrorOutcome(e)));
                            }
                        }
                    });
                }

    }

    private byte[] scaleImage(File imageFile, int reqWidth, int reqHeight,
                              int compressQuality) {

        Log.d("UpdateProfilePicService", "Scaling image");
        // The requested sizes are passed to ImageProcessor; the exact output size depends on that
        // helper.
        Bitmap scaledBitmap = ImageProcessor.decodeSampledBitmap(imageFile, reqWidth, reqHeight);
        return ImageCompressor.compress(scaledBitmap, compressQuality);
    }

    /**
     * Reads the stream twice: the first pass yields decode options from the image bounds and
     * consumes the stream, so it is closed and reopened for the real decode.
     */
    private byte[] scaleImageFromUri(Context context, Uri uri, int reqWidth, int reqHeight, int compressQuality) throws IOException {

        InputStream is = context.getContentResolver().openInputStream(uri);

        try {

            BitmapFactory.Options options = ImageProcessor.decodeBounds(is, reqWidth, reqHeight);
            is.close();

            is = context.getContentResolver().openInputStream(uri);
            Bitmap scaledBitmap = ImageProcessor.decodeStream(is, options);

            return ImageCompressor.compress(scaledBitmap, compressQuality);
        } finally {
            // The finally block closes whichever stream is open: the reopened one, or the first
            // one if decodeBounds threw.
            if (is != null) {
                is.close();
            }
        }

    }

    /**
     * Holds the two compressed images between scaling and upload.
     */
    private static class ProfileImageData {
        private byte[] picture;
        private byte[] thumbnail;

        public void setPicture(byte[] picture) {
            this.picture = picture;
        }

        public void setThumbnail(byte[] thumbnail) {
            this.thumbnail = thumbnail;
        }

        public byte[] getPicture() {
            return picture;
        }

        public byte[] getThumbnail() {
            return thumbnail;
        }
    }
}
