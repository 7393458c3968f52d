/*
 * These tests page through pads and comments, and try one download against the backend. The
 * backend is filled through the rest, createUser, createPad and uploadFile helpers.
 * ParsePadBrowser is driven forward and back with next and previous. ParseCommentPager loads
 * comments into a caller-owned list off the test thread and reports through its Listener, so the
 * checks wait with waitFor. The download test starts PadDownloadService and then reads its
 * notification, the local pad list and the server's download count.
 */
package com.zalvirix.mydrumpad.communication.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvirix.mydrumpad.AppTestCase;
import com.zalvirix.mydrumpad.communication.PadCommunity;
import com.zalvirix.mydrumpad.communication.SortOrder;
import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.social.ShareStamp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paging through pads and comments, and the pad-name check of downloads, against the stand-in
 * backend.
 */
public class ParseRulesTest extends AppTestCase {

    @Test
    public void padPagesStopAtTheLastFullPageAndGoBackToTheFirst() throws Exception {
        // nanoTime makes each user name unique, so repeated runs do not meet earlier data.
        String owner = createUser("pager" + System.nanoTime(), null);
        JSONObject zip = uploadFile("pad.zip", new byte[]{1});
        // There are 16 pads, ranked 0 to 15. All except P0 are featured.
        for (int i = 0; i < 16; i++) {
            rest("POST", "/classes/Pad", new JSONObject().put("title", "P" + i).put("User", pointer("_User", owner))
                    .put("zip", zip).put("rankScore", i).put("featured", i > 0));
        }
        // A pad marked deleteRequested must not appear in any page, so only 16 pads are counted.
        rest("POST", "/classes/Pad", new JSONObject().put("title", "Gone").put("User", pointer("_User", owner))
                .put("zip", zip).put("deleteRequested", true));
        ArrayList<SortOrder> orders = new ArrayList<>();
        orders.add(new SortOrder(SortOrder.Order.DESCENDING, "rankScore"));
        // Pads are ordered by rankScore, highest first. The last argument false means featured and
        // unfeatured pads are both taken.
        ParsePadBrowser browser = new ParsePadBrowser(owner, null, orders, false);

        // The page size is 15, so the first page runs from P15 down to P1 and the second holds
        // only P0.
        List<LocalPad> first = new ArrayList<>(browser.next());
        assertEquals(15, first.size());
        assertEquals("P15", first.get(0).getTitle());
        List<LocalPad> second = new ArrayList<>(browser.next());
        assertEquals(1, second.size());
        assertEquals("P0", second.get(0).getTitle());
        // Calling next past the short last page returns that page again, and current still shows
        // it.
        assertEquals(1, browser.next().size());
        assertEquals("P0", browser.current().get(0).getTitle());
        // previous steps back to the first page. Called again on the first page, it stays there.
        assertEquals("P15", browser.previous().get(0).getTitle());
        assertEquals("P15", browser.previous().get(0).getTitle());

        // Exactly one full page: going on keeps it.
        ParsePadBrowser featured = new ParsePadBrowser(owner, null, orders, true);
        assertEquals(15, featured.next().size());
        assertEquals(15, featured.next().size());
    }

    @Test
    public void commentPagesComeOldestFirstUntilNoneAreLeft() throws Exception {
        String owner = createUser("talker" + System.nanoTime(), "Talker");
        String padId = createPad("Talk", owner, new byte[]{1}, null);
        for (int i = 0; i < 21; i++) {
            rest("POST", "/functions/sendComment", new JSONObject().put("userId", owner).put("padId", padId).put("message", "c" + i));
        }
        // getPadInfo returns its data as a JSON string inside "result". With 21 comments and pages
        // of 10, that is 3 pages. The first comment shown is c11, the oldest of the newest ten,
        // c11 to c20.
        JSONObject info = new JSONObject(rest("POST", "/functions/getPadInfo", new JSONObject().put("padId", padId)).getString("result"));
        assertEquals(3, info.getInt("numOfPages"));
        assertEquals("c11", info.getJSONArray("comments").getJSONObject(0).getString("message"));

        List<ShareStamp> comments = new ArrayList<>();
        // The pager fills the list passed in here and starts from the page count the server
        // reported.
        ParseCommentPager pager = new ParseCommentPager(padId, comments, info.getInt("numOfPages"));
        // These are one-element arrays so the listener's methods can write a value that the test
        // thread reads.
        final int[] loaded = {-1};
        pager.setListener(new PadCommunity.Listener() {
            @Override
            public void onProgress(int count) {
                loaded[0] = count;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        assertTrue(pager.hasMorePages());
        // Loading happens off this thread and is reported through onProgress. The first refresh
        // leaves 20 comments, c1 to c20, oldest first, with pages still left.
        pager.refresh();
        waitFor(() -> loaded[0] == 20);
        assertEquals("c1", comments.get(0).getText());
        assertEquals("c20", comments.get(19).getText());
        assertTrue(pager.hasMorePages());
        // The second refresh adds the last comment, c0, at the front. That makes 21 comments, and
        // no pages are left.
        pager.refresh();
        waitFor(() -> comments.size() == 21);
        assertEquals("c0", comments.get(0).getText());
        assertFalse(pager.hasMorePages());

        // A page the server refuses is reported as an error.
        ParseCommentPager refused = new ParseCommentPager(null, comments, 1);
        final String[] error = {null};
        refused.setListener(new PadCommunity.Listener() {
            @Override
            public void onProgress(int count) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        refused.refresh();
        // The test passes once onError has received a message.
        waitFor(() -> error[0] != null);
    }

    @Test
    public void downloadRefusesAPadNameThatLeavesThePadsFolder() throws Exception {
        // The pad's title climbs out of the pads folder. It is created with a full kit zip, so
        // only the name can cause the failure.
        String padId = createPad("../escape", createUser("sneak" + System.nanoTime(), null), defaultKitZip(), null);
        Context app = RuntimeEnvironment.getApplication();
        Intent download = new Intent(app, PadDownloadService.class).putExtra("padId", padId).putExtra("padTitle", "../escape");
        Robolectric.buildService(PadDownloadService.class, download).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download reports through notification 10. Its text must begin with "Failed".
        waitFor(() -> shadowOf(notifications).getNotification(10) != null
                && shadowOf(shadowOf(notifications).getNotification(10)).getContentText().toString().startsWith("Failed"));
        // After the refusal there are no downloaded pads, no "escape" folder in the external files
        // folder, and the server's download count is still 0.
        assertEquals(0, DrumPadManager.INSTANCE.getDownloadedDrumPads().size());
        assertFalse(new File(app.getExternalFilesDir(null), "escape").exists());
        assertEquals(0, rest("GET", "/classes/Pad/" + padId, (JSONObject) null).getInt("downloads"));
    }
}
