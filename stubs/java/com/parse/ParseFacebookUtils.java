/*
 * Sign-in stand-in (the Facebook service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "facebook" auth adapter, for the account that the
 * facebook_account setting names, and answers the Graph "me" request and Profile from that account.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";

    private ParseFacebookUtils() {
    }

    public static void initialize(Context context) {
        ParseUser.registerAuthenticationCallback(AUTH_TYPE, new AuthenticationCallback() {
            @Override
            public boolean onRestore(Map<String, String> authData) {
                return true;
            }
        });
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                            final LogInCallback callback) {
        logIn(AUTH_TYPE, AccessToken.signIn(), callback);
    }

    /** Signs in with the auth data of a stand-in account; the callback runs on the main thread. */
    static void logIn(String authType, Map<String, String> authData, final LogInCallback callback) {
        ParseUser.logInWithInBackground(authType, authData).continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                callback.done(task.getResult(), error(task));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static ParseException error(Task<?> task) {
        Exception error = task.getError();
        return error == null || error instanceof ParseException ? (ParseException) error : new ParseException(error);
    }

    public static void linkWithReadPermissionsInBackground(ParseUser user, Activity activity, Collection<String> permissions,
                                                           final SaveCallback callback) {
        user.linkWithInBackground(AUTH_TYPE, AccessToken.signIn()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                callback.done(error(task));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    /** No sign-in screen is shown, so there is no result to take. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
