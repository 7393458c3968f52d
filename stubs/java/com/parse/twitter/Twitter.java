/*
 * Sign-in stand-in (the Twitter service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "twitter" auth adapter, for the account that the
 * twitter_account setting names.
 */
package com.parse.twitter;

import org.apache.http.client.methods.HttpUriRequest;

public class Twitter {

    private final String consumerKey;
    private String userId;
    private String screenName;
    private String authToken;

    public Twitter(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void signIn(String userId, String screenName, String authToken) {
        this.userId = userId;
        this.screenName = screenName;
        this.authToken = authToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getAuthToken() {
        return authToken;
    }

    /** Adds the account's token to a request as an OAuth header. */
    public void signRequest(HttpUriRequest request) {
        request.setHeader("Authorization", "OAuth oauth_consumer_key=\"" + consumerKey + "\", oauth_token=\"" + authToken + "\"");
    }
}
