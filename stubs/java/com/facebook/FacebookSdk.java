/*
 * Sign-in stand-in (the Facebook service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "facebook" auth adapter, for the account that the
 * facebook_account setting names, and answers the Graph "me" request and Profile from that account.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The account that the facebook_account setting names. */
    static String account() {
        Context context = applicationContext;
        return context.getString(context.getResources().getIdentifier("facebook_account", "string", context.getPackageName()));
    }

    /** The link host, where the account's picture is served. */
    static String linkHost() {
        Context context = applicationContext;
        return context.getString(context.getResources().getIdentifier("link_host_url", "string", context.getPackageName()));
    }
}
