/*
 * Sign-in stand-in (the Facebook service is not rebuilt here): signs a real Parse user in on the
 * stub server through its stand-in "facebook" auth adapter, for the account that the
 * facebook_account setting names, and answers the Graph "me" request and Profile from that account.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /** Answers on the main thread: the account's id, name and email, or an error without a token. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onCompleted(null, new GraphResponse(new IllegalStateException("Not signed in")));
                    return;
                }
                try {
                    JSONObject me = new JSONObject()
                            .put("id", token.getUserId())
                            .put("name", token.getUserId())
                            .put("email", token.getUserId() + "@example.com");
                    callback.onCompleted(me, new GraphResponse(null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(e));
                }
            }
        });
    }
}
