/*
 * Sign-in stand-in (the Facebook service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "facebook" auth adapter, for the account that the
 * facebook_account setting names, and answers the Graph "me" request and Profile from that account.
 */
package com.facebook;

public final class GraphResponse {

    private final Exception error;

    GraphResponse(Exception error) {
        this.error = error;
    }

    /** Null when the request succeeded. */
    public Exception getError() {
        return error;
    }
}
