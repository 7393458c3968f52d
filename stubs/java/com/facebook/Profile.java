/*
 * Sign-in stand-in (the Facebook service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "facebook" auth adapter, for the account that the
 * facebook_account setting names, and answers the Graph "me" request and Profile from that account.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile current;

    private final String id;

    Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return id;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(FacebookSdk.linkHost() + "/picture/" + Uri.encode(id) + "?width=" + width + "&height=" + height);
    }
}
