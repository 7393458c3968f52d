/*
 * Three Robolectric tests check features around the pad screen by what they leave behind: shared
 * preferences, started intents, listener callbacks and log output. The first test relaunches the
 * pad screen through PadScreenTest.startPadScreen. The "timesOpened" counter carries over from one
 * launch to the next, so the tenth launch brings up the rating prompt, and that prompt leads on to
 * the invite share. The second test hands one recording listener to three CustomEventBanner
 * implementations and compares the views and callbacks each one reports. The third reads the
 * "EventTracker" log tag after a screen start and a direct event.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.zalvirix.mydrumpad.activities.RecordingsActivity;
import com.zalvirix.mydrumpad.ad.AdmobAdEvent;
import com.zalvirix.mydrumpad.ad.BirthdayScenarioHouseAd;
import com.zalvirix.mydrumpad.ad.LeadboltAdEvent;
import com.zalvirix.mydrumpad.analytics.EventTracker;
import com.zalvirix.mydrumpad.social.InviteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating prompt and invitations, the banners handed to the ad host, and analytics.
 */
public class ExtrasTest extends AppTestCase {

    @Test
    public void tenthOpeningAsksForRatingAndInviteSharesInvitation() {
        // This activity is built but never set up, and it serves only as a Context for reading
        // "appPreferences".
        Activity app = Robolectric.buildActivity(Activity.class).get();
        installMarket(app);
        // Each of the first nine launches raises "timesOpened" by one from zero, so i + 1 is
        // expected after each launch and the count is 9 after the loop.
        for (int i = 0; i < 9; i++) {
            PadScreenTest.startPadScreen();
            assertEquals(i + 1, app.getSharedPreferences("appPreferences", 0).getInt("timesOpened", 0));
        }
        // Either no dialog was ever created or the latest one is not showing, so nine launches may
        // not bring up the prompt.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The tenth launch takes the counter to 10, and the prompt must now be showing.
        PadScreenTest.startPadScreen();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative button marks rating as finished and starts the invite screen, and both are
        // checked after the queued work runs.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(app.getSharedPreferences("appPreferences", 0).getBoolean("finishedRating", false));
        // The invite is read from the application's shadow rather than from the activity built
        // above.
        Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());

        InviteActivity inviting = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
        // The started intent is a chooser, as built by Intent.createChooser, so the actual send
        // intent is nested under EXTRA_INTENT.
        Intent share = shadowOf(inviting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(inviting.getString(R.string.store_link)));
        // The invite screen finishes itself once the share has been started.
        assertTrue(inviting.isFinishing());
    }

    @Test
    public void eachBannerHandsItsViewToTheAdHost() {
        // The activity is fully set up here because each banner receives it as the context for its
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> received = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        // The listener records views in request order and click-side callbacks as words, so their
        // order can be compared as one string.
        CustomEventBannerListener host = new CustomEventBannerListener() {
            @Override
            public void onReceivedAd(View view) {
                received.add(view);
            }

            @Override
            public void onClick() {
                events.add("click");
            }

            @Override
            public void onPresentScreen() {
                events.add("present");
            }

            @Override
            public void onLeaveApplication() {
                events.add("leave");
            }
        };
        CustomEventBanner[] banners = {new BirthdayScenarioHouseAd(), new AdmobAdEvent(), new LeadboltAdEvent()};
        for (CustomEventBanner banner : banners) {
            // The remaining arguments are null, and the size is checked without idling, so each
            // banner must report its view during this call.
            banner.requestBannerAd(host, activity, "label", null, null, null, null);
        }
        // There is one view per banner, in array order: an image for the house ad, a Google Mobile
        // Ads AdView, and a WebView.
        assertEquals(3, received.size());
        assertTrue(received.get(0) instanceof ImageView);
        assertTrue(received.get(1) instanceof com.google.android.gms.ads.AdView);
        assertTrue(received.get(2) instanceof android.webkit.WebView);

        // Only the house ad is clicked, and it must report click, present and leave in that order,
        // then open a VIEW intent.
        received.get(0).performClick();
        assertEquals("[click, present, leave]", events.toString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void screenStartAndEventReachTheAnalyticsLog() {
        ShadowLog.clear();
        Robolectric.buildActivity(RecordingsActivity.class).setup();
        EventTracker.sendEvent("ui_action", "button_click", "test");
        String log = ShadowLog.getLogsForTag("EventTracker").toString();
        assertTrue(log, log.contains("screen view: RecordingsActivity"));
        assertTrue(log, log.contains("event: ui_action/button_click/test"));
        assertNotNull(log);
    }
}
