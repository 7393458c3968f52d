/*
 * Holds static login state: the application Context set by init and the Activity class to open
 * after a successful login. init must run before any method that starts an activity, since they
 * all use appContext. openWelcomeWithRedirect records the target and opens WelcomeActivity; the
 * login classes later call openRedirect to start it, and resetAndOpenWelcome clears it so login
 * ends without a redirect.
 */
package com.app.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvirix.mydrumpad.bus.BusProvider;
import com.zalvirix.login.bus.LogoutEvent;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

public class LoginUtil {
    private static Context appContext;
    /**
     * Null means no activity is opened after login.
     */
    private static Class redirectClass;
    public interface LoginCallback {
        void onDone();
    }

    public static void init(Context context,AppConfig config,TwitterConfig twitterConfig) {
        Log.d("LoginUtil", ">>>init");

        //Initialize twitter with credentials from the twitter configuration
        ParseTwitterUtils.initialize(twitterConfig.getKey(),twitterConfig.getSecret());

        //Initialize context
        appContext = context.getApplicationContext();
    }

    public static void openWelcomeWithRedirect(Class redirectTo){
        redirectClass = redirectTo;
        Intent intent = new Intent(appContext, WelcomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an application Context,
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void resetAndOpenWelcome() {
        redirectClass = null;
        Intent intent = new Intent(appContext, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    static void openRedirect(){
        if (redirectClass!=null) {
            Intent intent = new Intent(appContext, redirectClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    public static boolean isLoggedIn() {
        return ParseUser.getCurrentUser() != null;
    }

    /**
     * The logout event is posted before the Parse session ends, so subscribers can still read the
     * current user.
     */
    public static void logout() {
        Log.d("LoginUtil", ">>>logout");
        BusProvider.getBus().post(new LogoutEvent());
        ParseUser.logOut();
    }

}
