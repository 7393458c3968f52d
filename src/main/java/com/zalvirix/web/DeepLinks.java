/*
 * Sends the deep link, URL-encoded as the url query parameter, to the host read from the
 * link_host_url resource. The trimmed response body is the web link handed back. Each call starts
 * its own thread for the network work and posts the outcome to the main looper.
 */
package com.zalvirix.web;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvirix.mydrumpad.AppContextHolder;
import com.zalvirix.mydrumpad.R;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the link host (the link_host_url setting) for a web link that leads to a deep link.
 */
public final class DeepLinks {

    /**
     * Both methods are invoked on the main thread, through the Handler bound to the main looper.
     */
    public interface HttpCallback {
        void onSuccess(String response);

        void onError(Exception e);
    }

    private DeepLinks() {
    }

    /**
     * Runs in the background; the callback runs on the main thread.
     */
    public static void request(final String deepLink, final HttpCallback callback) {
        // Read on the caller's thread before the worker starts, so the worker touches no Context.
        final String host = AppContextHolder.getAppContext().getString(R.string.link_host_url);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(host + "?url=" + Uri.encode(deepLink));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Any status other than 200 becomes an IOException, and it reaches onError the
                    // same way a connection failure does.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("Link host answered " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    // Trimmed so that surrounding whitespace or a trailing newline from the host
                    // is not part of the link.
                    final String link = IOUtils.toString(in, "utf-8").trim();
                    in.close();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(link);
                        }
                    });
                } catch (final Exception e) {
                    // Any Exception from building the URL, connecting or reading the body is
                    // handed over here on the main thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }.start();
    }
}
