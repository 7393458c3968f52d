/*
 * Sign-in stand-in (the Twitter service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "twitter" auth adapter, for the account that the
 * twitter_account setting names; its API requests are answered by the link host (link_host_url).
 */
package com.parse;

import android.content.Context;

import com.parse.twitter.Twitter;

import java.util.HashMap;
import java.util.Map;

public final class ParseTwitterUtils {

    private static final String AUTH_TYPE = "twitter";
    private static String consumerKey;
    private static Twitter twitter;

    private ParseTwitterUtils() {
    }

    public static void initialize(String consumerKey, String consumerSecret) {
        ParseTwitterUtils.consumerKey = consumerKey;
        ParseUser.registerAuthenticationCallback(AUTH_TYPE, new AuthenticationCallback() {
            @Override
            public boolean onRestore(Map<String, String> authData) {
                return true;
            }
        });
    }

    private static String setting(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static Twitter getTwitter() {
        return twitter;
    }

    public static void logIn(Context context, final LogInCallback callback) {
        String account = setting(context, "twitter_account");
        twitter = new Twitter(consumerKey, setting(context, "link_host_url"));
        twitter.signIn(account, account, "stand-in-token-" + account);
        Map<String, String> authData = new HashMap<>();
        authData.put("id", twitter.getUserId());
        authData.put("screen_name", twitter.getScreenName());
        authData.put("auth_token", twitter.getAuthToken());
        ParseFacebookUtils.logIn(AUTH_TYPE, authData, callback);
    }
}
