/*
 * One long scenario runs InfoActivity against a live REST backend. It first seeds an uploader, a
 * pad with an encrypted colour list and a download count of 7, and eleven comments. Then, signed
 * in as a second user, it votes, downloads and loads the pad, pages and posts comments, shares a
 * link, and has a comment rejected. Later steps rely on the state left by earlier ones. The
 * comment count moves from 10 to 11, 12 and 13, then back to 12. Results that arrive
 * asynchronously are awaited with waitFor, and server-side effects are read back directly through
 * rest.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseUser;
import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.crypto.Crypto;
import com.zalvirix.mydrumpad.fragments.DrumPadCommentsFragment;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.zalvirix.mydrumpad.services.PreferenceStore;
import com.zalvirix.mydrumpad.utils.HexUtils;
import com.zalvirix.mydrumpad.communication.parse.PadDownloadService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The pad info screen against the stand-in backend.
 */
public class InfoTest extends AppTestCase {

    @Test
    public void showsServerDataVotesDownloadsLoadsCommentsAndShares() throws Exception {
        // The nanoTime suffix keeps the user name and the pad title unique between runs against
        // the same server.
        String uploader = createUser("drummer" + System.nanoTime(), "Drummer");
        String title = "Groove " + System.nanoTime();
        // The twenty numbers are encrypted and hex-encoded as the pad's "padColors". After
        // loading, entry 19 is expected to read 20.
        String colors = HexUtils.bytesToHex(Crypto.encrypt("1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20".getBytes("utf-8")));
        // The pad starts with 7 downloads, so one download by this test must leave the server
        // count at 8.
        String padId = createPad(title, uploader, defaultKitZip(), new JSONObject().put("padColors", colors).put("downloads", 7));
        // Eleven comments are posted, one more than the ten shown on the first page below.
        for (int i = 0; i < 11; i++) {
            rest("POST", "/functions/sendComment", new JSONObject().put("userId", uploader).put("padId", padId).put("message", "comment " + i));
        }
        // The viewer is a different user from the uploader, and votes and comments below are made
        // as this user.
        ParseUser me = signIn("Listener");
        bindableDownloadService();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra(InfoActivity.EXTRA_PAD_ID, padId);
        final InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        final TextView likes = (TextView) info.findViewById(R.id.textView_numOfLikes);
        final TextView dislikes = (TextView) info.findViewById(R.id.textView_numOfDislikes);
        // The pad's data loads asynchronously, and the title filling in marks the point where the
        // screen is populated.
        waitFor(() -> title.equals(((TextView) info.findViewById(R.id.textView_title)).getText().toString()));
        assertEquals("Drummer", ((TextView) info.findViewById(R.id.textView_uploader)).getText().toString());
        assertEquals("0", likes.getText().toString());

        // Liking raises the count from 0 to 1.
        info.findViewById(R.id.imageView_like).performClick();
        waitFor(() -> "1".equals(likes.getText().toString()));
        // A dislike from the same user then moves the vote: dislikes become 1 and likes drop back
        // to 0.
        info.findViewById(R.id.imageView_dislike).performClick();
        waitFor(() -> "1".equals(dislikes.getText().toString()) && "0".equals(likes.getText().toString()));

        // Download, then load the pad into the kit.
        ViewAnimator state = (ViewAnimator) info.findViewById(R.id.viewAnimator_download);
        // Child 1 of the animator is the not-yet-downloaded state, and child 2 is shown once the
        // download finishes.
        assertEquals(1, state.getDisplayedChild());
        info.findViewById(R.id.button_download).performClick();
        // The click only starts PadDownloadService, and this helper runs that service so the
        // download actually happens.
        runStartedService(PadDownloadService.class);
        waitFor(() -> state.getDisplayedChild() == 2);
        // The server's counter went from the seeded 7 to 8.
        assertEquals(8, rest("GET", "/classes/Pad/" + padId, (JSONObject) null).getInt("downloads"));
        info.findViewById(R.id.button_load).performClick();
        // Loading asks for confirmation first, and the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent main = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A fresh task for the pad screen, with this one cleared away.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The stored kit path must point into downloaded_pads, with spaces in the title
        // percent-encoded. For example, "Groove 42" becomes "Groove%2042".
        String kit = info.getSharedPreferences("appPreferences", 0).getString("drumKit", "");
        assertTrue(kit, kit.contains("downloaded_pads/" + title.replace(" ", "%20")));
        // Index 19 is the last of the twenty pads, and it holds the last number of the seeded
        // list.
        assertEquals(20, PreferenceStore.loadColors(info)[19]);

        // Comments: the newest page is shown, a posted one is stored, load more brings the older.
        RecyclerView shown = (RecyclerView) info.findViewById(R.id.recyclerView_comments);
        // The info screen's own list holds the newest ten of the eleven comments.
        assertEquals(10, shown.getAdapter().getItemCount());
        info.findViewById(R.id.button_sendComment).performClick();
        idle();
        // After the click, the comments fragment's list reports 11 items, and position 0 is later
        // bound and clicked as the load-more row.
        DrumPadCommentsFragment comments = (DrumPadCommentsFragment) info.getSupportFragmentManager().findFragmentByTag("commentsFragment");
        RecyclerView list = (RecyclerView) comments.getView().findViewById(R.id.recyclerView_comments);
        assertEquals(11, list.getAdapter().getItemCount());
        ((EditText) comments.getView().findViewById(R.id.editText_comment)).setText("Nice groove");
        comments.getView().findViewById(R.id.button_sendComment).performClick();
        // The Comment class is queried by padId and message, with the JSON filter URL-encoded. The
        // wait ends when exactly one stored match exists.
        waitFor(() -> rest("GET", "/classes/Comment?where=" + java.net.URLEncoder.encode(
                new JSONObject().put("padId", padId).put("message", "Nice groove").toString(), "utf-8"), (JSONObject) null)
                .getJSONArray("results").length() == 1);
        // The view holder for position 0 is created and bound by hand so that its item view can be
        // clicked.
        RecyclerView.ViewHolder loadMore = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(loadMore, 0);
        loadMore.itemView.performClick();
        // Loading the older comments brings the list to 12 items.
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        info.findViewById(R.id.button_share).performClick();
        // The share starts asynchronously, so the wait peeks without consuming, and the next line
        // then takes the intent.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertNotNull(link);
        assertTrue(link, link.contains("/links/open?url=mydrumpad%3A%2F%2Fpad%2F" + padId));
        assertNotNull(me.getObjectId());

        // A comment the server does not take leaves the list again, with a message.
        rest("DELETE", "/classes/Pad/" + padId, (JSONObject) null);
        ((EditText) comments.getView().findViewById(R.id.editText_comment)).setText("Lost groove");
        comments.getView().findViewById(R.id.button_sendComment).performClick();
        // The comment appears at once, taking the list from 12 to 13. Once the server rejects it,
        // because its pad was deleted just above, the comment is removed again and a "Failed to
        // send comment" dialog is shown.
        assertEquals(13, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Failed to send comment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
