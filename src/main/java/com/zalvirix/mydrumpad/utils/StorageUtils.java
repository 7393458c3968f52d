package com.zalvirix.mydrumpad.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: external storage when it is mounted, internal storage otherwise.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's own external folder when appSpecific is true, the shared external storage root
     * otherwise, with subPath (may be null) below it. The folder is created; null when it can't be.
     */
    public static File getStorageDir(Context context, boolean appSpecific, String subPath) {
        File root = appSpecific ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        if (root == null) {
            return null;
        }
        File dir = subPath == null ? root : new File(root, subPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static File getInternalDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The size in bytes of a file, or of every file below a folder.
     */
    public static long calculateSize(File dir) {
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += calculateSize(file);
            }
        }
        return size;
    }
}
