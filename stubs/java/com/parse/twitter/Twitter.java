/*
 * Sign-in stand-in (the Twitter service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "twitter" auth adapter, for the account that the
 * twitter_account setting names; its API requests are answered by the link host (link_host_url).
 */
package com.parse.twitter;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.URI;

public class Twitter {

    private final String consumerKey;
    private final String linkHost;
    private String userId;
    private String screenName;
    private String authToken;

    public Twitter(String consumerKey, String linkHost) {
        this.consumerKey = consumerKey;
        this.linkHost = linkHost;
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

    /**
     * Adds the account's token to a request as an OAuth header, and sends the request to the
     * stand-in's answer on the link host instead of the Twitter API.
     */
    public void signRequest(HttpUriRequest request) {
        request.setHeader("Authorization", "OAuth oauth_consumer_key=\"" + consumerKey + "\", oauth_token=\"" + authToken + "\"");
        if (request instanceof HttpRequestBase) {
            URI uri = request.getURI();
            ((HttpRequestBase) request).setURI(URI.create(linkHost + "/twitter" + uri.getRawPath()
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")));
        }
    }
}
