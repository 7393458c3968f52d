/*
 * Each decode runs over the image twice. A bounds-only pass fills outWidth and outHeight,
 * sampleSize turns them into a power-of-two inSampleSize, and a second pass decodes the pixels at
 * that reduction. For a stream, the caller makes the second pass with decodeStream on a new
 * stream, because the first pass has already read the old one.
 */
package com.zalvirix.mydrumpad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Decodes images scaled down by a power of two so that they still cover the requested size.
 */
public final class ImageProcessor {

    private ImageProcessor() {
    }

    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Reads only the bounds; the options returned are ready for decodeStream on a fresh stream.
     */
    public static BitmapFactory.Options decodeBounds(InputStream stream, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return options;
    }

    public static Bitmap decodeStream(InputStream stream, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(stream, null, options);
    }

    /**
     * Doubles the factor while one more halving would still leave both sides at least the
     * requested size. For a 4000x3000 image and 1000x1000 requested, 2 gives 2000x1500, then 4
     * gives 1000x750, which fails on height, so 2 is returned.
     */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
