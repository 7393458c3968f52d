/*
 * Plays audio previews fetched from URLs through one shared SoundPool, and caches each downloaded
 * file in the app cache directory. play reports onStart on the caller's thread. A new thread then
 * reuses or downloads the file and loads it into the pool, and playback starts from the
 * load-complete listener. createPool must run before play, and releasePool after the last use,
 * since every step goes through the same soundPool field.
 */
package com.zalvirix.mydrumpad.lifecycle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Base64;
import android.util.Log;

import com.zalvirix.mydrumpad.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public enum AudioPreview {

    INSTANCE;

    private SoundPool soundPool;

    public interface PreviewCallback {

        public void onStart();

        public void onFinish();

        public void onError();
    }

    public void createPool() {
        // Up to 32 streams can play at once, routed to the music audio stream.
        soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
    }

    public void releasePool() {
        soundPool.release();
    }

    /**
     * onError and onFinish run on the worker thread, and onFinish still follows an onError.
     * onFinish fires once the load has been requested, not when the sound ends.
     */
    public void play(final Context context, final String url, final PreviewCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    File cacheDirectory = context.getCacheDir();
                    // The cache name is the URL's bytes in URL-safe Base64 without line breaks, so
                    // the same URL always maps to the same file and the name never holds a slash.
                    String filename = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    File audioFile = new File(cacheDirectory, filename);

                    if (!audioFile.exists()) {
                        Log.d("AudioPreview", "File not found in cache. Downloading file...");
                        OutputStream output = null;
                        InputStream input = null;
                        try {
                            URL fileUrl = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                            connection.setUseCaches(false);
                            long cacheSize = StorageUtils.calculateSize(cacheDirectory);
                            // The cache limit is 10,485,760 bytes: if the file's reported length
                            // plus the current cache size passes it, every file in the cache
                            // directory is deleted first. For example, 9 MiB cached plus a 2 MiB
                            // download clears the cache. getContentLength gives -1 when the length
                            // is unknown, which only lowers the sum.
                            if (connection.getContentLength() + cacheSize > 1024 * 1024 * 10) {
                                Log.i("AudioPreview", "Clearing cache");
                                for (File cache : cacheDirectory.listFiles()) {
                                    if (!cache.delete()) {
                                        Log.w("AudioPreview", "Failed to delete " + cache.getName());
                                    }
                                }
                            }
                            input = connection.getInputStream();
                            output = new FileOutputStream(audioFile);
                            // Copies the body in 1 KiB chunks until read returns -1 at end of
                            // stream.
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                            // The listener is set on the shared pool before load, so the sample
                            // plays as soon as it has decoded; a later play call replaces this
                            // listener.
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                    // Full volume on both channels, priority 0, no loop, normal
                                    // rate.
                                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                                }
                            });
                            soundPool.load(audioFile.getAbsolutePath(), 0);
                        } catch (Exception e) {
                            Log.e("AudioPreview", "Failed to play requested sound.", e);
                            // A partly written file must not pass for a cached copy later.
                            audioFile.delete();
                            if (callback != null) {
                                callback.onError();
                            }
                        } finally {
                            // Each stream is closed in its own try, so a failed close of one still
                            // lets the other close.
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    Log.w("AudioPreview", "Failed to close input stream");
                                }
                            }
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (IOException e) {
                                    Log.w("AudioPreview", "Failed to close output stream");
                                }
                            }
                        }
                    } else {
                        Log.d("AudioPreview", "File already exists in cache");
                        // A cached file is loaded without downloading; a failure on this path is
                        // logged and reported through onError.
                        try {
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                                }
                            });
                            soundPool.load(audioFile.getAbsolutePath(), 0);
                        } catch (Exception ex) {
                            Log.e("AudioPreview", "Failed to play requested sound.", ex);
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                } finally {
                    // Runs on every path, including after an unchecked exception from the cache
                    // lookup before any inner try.
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        }.start();
    }
}
