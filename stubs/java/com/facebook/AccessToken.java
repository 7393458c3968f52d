/*
 * Sign-in stand-in (the Facebook service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "facebook" auth adapter, for the account that the
 * facebook_account setting names, and answers the Graph "me" request and Profile from that account.
 */
package com.facebook;

import java.util.HashMap;
import java.util.Map;

public final class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String token;

    private AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Signs the configured account in and returns its token as Parse auth data. */
    public static Map<String, String> signIn() {
        String account = FacebookSdk.account();
        current = new AccessToken(account, "stand-in-token-" + account);
        Profile.setCurrentProfile(new Profile(account));
        Map<String, String> authData = new HashMap<>();
        authData.put("id", current.userId);
        authData.put("access_token", current.token);
        return authData;
    }

    public String getUserId() {
        return userId;
    }
}
