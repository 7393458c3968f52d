package com.zalvirix.mydrumpad;

import android.content.Context;

/**
 * Holds the application context, set once by the Application when it starts.
 */
public final class AppContextHolder {

    private static Context appContext;

    private AppContextHolder() {
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
