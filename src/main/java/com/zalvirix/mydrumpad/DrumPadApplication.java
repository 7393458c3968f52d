package com.zalvirix.mydrumpad;

import android.app.Application;

import com.app.login.AppConfig;
import com.app.login.LoginUtil;
import com.app.login.TwitterConfig;
import com.facebook.FacebookSdk;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.squareup.otto.Subscribe;
import com.zalvirix.login.bus.LogoutEvent;
import com.zalvirix.mydrumpad.bus.BusProvider;
import com.zalvirix.mydrumpad.config.ImageLoaderInit;
import com.zalvirix.mydrumpad.receiver.PushReceiverOld;

/**
 * Sets up the app context, the Parse backend named by the settings, sign-in and the image loader.
 */
public class DrumPadApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setAppContext(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        FacebookSdk.sdkInitialize(this);
        ParseFacebookUtils.initialize(this);
        LoginUtil.init(this, new AppConfig(), new TwitterConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret)));
        ImageLoaderInit.initImageLoader(this);
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        PushReceiverOld.unsubscribeFromPush();
    }
}
