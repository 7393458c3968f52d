package com.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.zalvirix.mydrumpad.receiver.PushReceiverOld;

/**
 * The sign-in screen: Facebook or Twitter. Once signed in it opens the pending redirect and
 * finishes.
 */
public class WelcomeActivity extends Activity {

    /** Held while it fetches the user's pictures. */
    private TwitterLogin twitterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sign_in);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.button_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FacebookLogin(WelcomeActivity.this, null).loginWithFacebook(WelcomeActivity.this, new LoginUtil.LoginCallback() {
                    @Override
                    public void onDone() {
                        PushReceiverOld.subscribeToPush();
                        LoginUtil.openRedirect();
                        finish();
                    }
                });
            }
        });
        findViewById(R.id.button_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseTwitterUtils.logIn(WelcomeActivity.this, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (user == null) {
                            Log.e("WelcomeActivity", "Twitter sign-in failed", e);
                            return;
                        }
                        PushReceiverOld.subscribeToPush();
                        twitterLogin = new TwitterLogin(WelcomeActivity.this, null);
                        twitterLogin.loginWithTwitter(user);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }
}
