package com.zalvirix.mydrumpad.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public final class ImageCaptureUtils {

    private ImageCaptureUtils() {
    }

    /**
     * Starts the camera for result with requestCode, writing into a new file whose Uri is returned.
     * IOException when there is no folder for the photo or no camera app.
     */
    public static Uri takePhoto(Activity activity, int requestCode) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new IOException("No camera app");
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("No folder for the photo");
        }
        Uri photoUri = Uri.fromFile(File.createTempFile("photo", ".jpg", dir));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, requestCode);
        return photoUri;
    }
}
