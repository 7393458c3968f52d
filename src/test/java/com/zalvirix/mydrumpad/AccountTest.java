/*
 * Runs the account flows under Robolectric and checks each result both in the app and on the
 * backend over REST. The flows are sign-in through the welcome screen's two social buttons, push
 * channel subscription with a comment push becoming a notification, and routing of view intents.
 * Saves to the backend finish asynchronously, so the checks poll with AppTestCase.waitFor while
 * the main looper runs.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.login.LoginUtil;
import com.app.login.WelcomeActivity;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.activities.RouterActivity;
import com.zalvirix.mydrumpad.activities.SplashScreenActivity;
import com.zalvirix.mydrumpad.info.InfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * Sign-in through the stand-ins, push notifications and channels, and deep links.
 */
public class AccountTest extends AppTestCase {

    /**
     * Lets LoginUtil start the welcome screen with MainActivity as the redirect target, then
     * builds the activity from that exact started intent so its extras reach the screen.
     */
    private static WelcomeActivity welcome() {
        LoginUtil.openWelcomeWithRedirect(MainActivity.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void facebookAndTwitterSignInAndSignOut() throws Exception {
        WelcomeActivity screen = welcome();
        screen.findViewById(R.id.button_facebook).performClick();
        // The screen finishes once sign-in completes, so the current user is set past this wait.
        waitFor(screen::isFinishing);
        ParseUser user = ParseUser.getCurrentUser();
        assertTrue(user.isLinked("facebook"));
        assertEquals("facebook-drummer", user.getString("fullname"));
        // The activity started after sign-in is the redirect target passed in welcome().
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        String facebookUserId = user.getObjectId();
        // Signing in subscribes the user's push channel; the sign-out waits for that save.
        waitFor(() -> rest("GET", "/users/" + facebookUserId, (JSONObject) null).has("channels"));
        JSONObject stored = rest("GET", "/users/" + facebookUserId, (JSONObject) null);
        // Passing the stored JSON as the message shows the whole record when either file is
        // missing.
        assertTrue(stored.toString(), stored.has("picture") && stored.has("thumbnail"));

        LoginUtil.logout();
        assertNull(ParseUser.getCurrentUser());

        screen = welcome();
        screen.findViewById(R.id.button_twitter).performClick();
        waitFor(screen::isFinishing);
        user = ParseUser.getCurrentUser();
        assertTrue(user.isLinked("twitter"));
        String userId = user.getObjectId();
        // Polled on the backend because the screen name can be saved after the screen has
        // finished.
        waitFor(() -> "twitter-drummer".equals(rest("GET", "/users/" + userId, (JSONObject) null).optString("twitterScreenName")));

        // When the picture cannot be cached for its thumbnail, the sign-in still completes.
        LoginUtil.logout();
        screen = welcome();
        // Deleting the cached file and making a folder under its name keeps the picture from being
        // written there, which triggers the case in the comment above.
        File cached = new File(screen.getExternalCacheDir(), "profile.jpg");
        cached.delete();
        cached.mkdirs();
        screen.findViewById(R.id.button_twitter).performClick();
        waitFor(screen::isFinishing);
        // The same id as the earlier second-button sign-in, so that sign-in reuses the existing
        // account.
        assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void commentPushOpensPadAndChannelsFollowSignInAndOut() throws Exception {
        ParseUser me = signIn("Pusher");
        // Subscribes the installation to the channel named user_ followed by the signed-in user's
        // object id.
        com.zalvirix.mydrumpad.receiver.PushReceiverOld.subscribeToPush();
        String channel = "user_" + me.getObjectId();
        // getList gives null while no channels are set, so the null check comes before contains.
        waitFor(() -> ParseInstallation.getCurrentInstallation().getList("channels") != null
                && ParseInstallation.getCurrentInstallation().getList("channels").contains(channel));
        // The installation gets an object id only once it is saved, and the REST lookup below
        // needs that id.
        waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        String installation = ParseInstallation.getCurrentInstallation().getObjectId();
        waitFor(() -> rest("GET", "/installations/" + installation, (JSONObject) null).toString().contains(channel));

        Context app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("type", "comment").put("id", "pad42").put("message", "Great beat")
                .put("sender", new JSONObject().put("id", "u1").put("displayName", "Ann"));
        // A broadcast in the Parse push format, carrying the JSON payload under com.parse.Data and
        // limited to this package.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // Runs the receiver so that the notification is posted before the NotificationManager is
        // read.
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // Unwraps the notification's PendingIntent to the intent it would fire, so the target
        // screen and pad id can be checked.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(InfoActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("pad42", opens.getStringExtra(InfoActivity.EXTRA_PAD_ID));

        // Logging out clears the channels locally right after the looper runs. The backend copy
        // loses the channel later, so it is polled.
        LoginUtil.logout();
        idle();
        assertNull(ParseInstallation.getCurrentInstallation().getList("channels"));
        waitFor(() -> !rest("GET", "/installations/" + installation, (JSONObject) null).toString().contains(channel));
    }

    @Test
    public void padLinkOpensInfoAndLinkWithoutPadGoesToSplash() {
        // The last path segment of a pad link becomes the pad id that is passed to the info
        // screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mydrumpad://pad/abc123"));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        Intent info = shadowOf(router).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("abc123", info.getStringExtra(InfoActivity.EXTRA_PAD_ID));

        // A view intent without data and a link to a user rather than a pad both fall back to the
        // splash screen and close the router.
        router = Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());

        router = Robolectric.buildActivity(RouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mydrumpad://user/u1"))).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());
    }
}
