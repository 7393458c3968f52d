/*
 * Sets up the Universal Image Loader singleton once, with defaults that fade images in over 200
 * ms, cache them on disk and honour EXIF rotation. Its queue serves the most recent request first.
 */
package com.zalvirix.mydrumpad.config;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public final class ImageLoaderInit {
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(5)
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The loader must be set up here before it is used for display.
        ImageLoader.getInstance().init(config);
    }
}
