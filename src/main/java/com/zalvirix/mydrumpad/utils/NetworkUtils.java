/*
 * Reports connectivity through the application context held by AppContextHolder, so callers pass
 * no Context.
 */
package com.zalvirix.mydrumpad.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvirix.mydrumpad.AppContextHolder;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
