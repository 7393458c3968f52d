/*
 * Drives the community screens against the backend at AppTestCase.SERVER. Data is seeded with the
 * master-key REST helpers, screens are built with Robolectric, and clicks and dialog buttons are
 * played through shadows. Results are read back from the backend or from a screen's private
 * fields. Titles and usernames carry System.nanoTime, so runs against the same backend don't match
 * each other's records. Several tests reach screens through PadScreenTest.startPadScreen and menu
 * items chosen by index, so those indexes must match the pad screen's menu.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseUser;
import com.zalvirix.mydrumpad.activities.DownloadPadsActivity;
import com.zalvirix.mydrumpad.activities.DownloadSamplesActivity;
import com.zalvirix.mydrumpad.activities.DrumPadsActivity;
import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.activities.ManageDrumPadsActivity;
import com.zalvirix.mydrumpad.activities.ProfileActivity;
import com.zalvirix.mydrumpad.communication.UploadPadService;
import com.zalvirix.mydrumpad.communication.parse.PadDownloadService;
import com.zalvirix.mydrumpad.crypto.Crypto;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadColorManager;
import com.zalvirix.mydrumpad.services.UpdateProfileImageService;
import com.zalvirix.mydrumpad.utils.HexUtils;
import com.zalvirix.mydrumpad.utils.StorageUtils;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * The community screens against the stand-in backend: downloaded pads, browsing, profiles, my pads,
 * upload and samples.
 */
public class CommunityTest extends AppTestCase {

    /**
     * Queries a class with a Parse where constraint, URL-encoded into the query string, and
     * returns the results array. No match gives an empty array.
     */
    private static JSONArray find(String className, JSONObject where) throws Exception {
        return rest("GET", "/classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "utf-8"), (JSONObject) null)
                .getJSONArray("results");
    }

    /**
     * Null for a folder that has no plain files or can't be listed. With several files, it is
     * whichever one listFiles gives first, so callers expect a folder that holds only one.
     */
    private static File firstFile(File dir) {
        File[] files = dir.listFiles(File::isFile);
        return files == null || files.length == 0 ? null : files[0];
    }

    /** Lets the browser finish the page loads that its list's layout starts. */
    private static void settle(Fragment browser) throws Exception {
        // Ten rounds of idle and sleep give the background page loads time to post their results,
        // which a single idle would miss. The wait after that needs a finished load that holds
        // pads.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
        waitFor(() -> !shownPads(browser).isEmpty());
    }

    /** The pads the browser shows, once it has no load under way. */
    private static List<LocalPad> shownPads(Fragment browser) throws Exception {
        // Reads the private loadTask field by reflection, so renaming it or changing its type
        // breaks these tests. The field must already be set when this runs.
        java.lang.reflect.Field task = browser.getClass().getDeclaredField("loadTask");
        task.setAccessible(true);
        // A task that is pending or running gives an empty list, which the callers' waits treat as
        // not ready yet.
        if (((android.os.AsyncTask) task.get(browser)).getStatus() != android.os.AsyncTask.Status.FINISHED) {
            return java.util.Collections.emptyList();
        }
        // Returns the screen's own private pads list, so callers read it right away rather than
        // keep it.
        java.lang.reflect.Field field = browser.getClass().getDeclaredField("pads");
        field.setAccessible(true);
        return (List<LocalPad>) field.get(browser);
    }

    @Test
    public void downloadedPadsListDeletesOpensInfoAndResetsKit() throws Exception {
        String title = "Kit " + System.nanoTime();
        // The pad's zip is the default kit, so the download yields a kit that can be loaded.
        String padId = createPad(title, createUser("owner" + System.nanoTime(), "Owner"), defaultKitZip(), null);
        Intent download = new Intent(RuntimeEnvironment.getApplication(), PadDownloadService.class)
                .putExtra("padId", padId).putExtra("padTitle", title);
        // Started directly with the padId and padTitle extras. Completion shows up as exactly one
        // downloaded pad.
        Robolectric.buildService(PadDownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> DrumPadManager.INSTANCE.getDownloadedDrumPads().size() == 1);
        // Makes the downloaded kit the current one before the screen opens, so the reset below has
        // something to undo.
        DrumPadManager.INSTANCE.loadDrumPad(title);
        // The screen binds to the download service, and that bind reaches the service only once it
        // is registered this way.
        bindableDownloadService();

        DrumPadsActivity screen = Robolectric.buildActivity(DrumPadsActivity.class).setup().get();
        idle();
        // Child 1 of the animator is the list and child 0 the empty state, as the check after the
        // delete shows.
        assertEquals(1, ((ViewAnimator) screen.findViewById(R.id.viewAnimator)).getDisplayedChild());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.listView_pads);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(title, ((TextView) row.findViewById(R.id.textView_title)).getText().toString());

        row.performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The descriptor extra carries the pad, recognised here by its title.
        assertTrue(info.getStringExtra(InfoActivity.EXTRA_DESCRIPTOR).contains(title));

        row.findViewById(R.id.button_delete).performClick();
        // Deleting asks for confirmation first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, DrumPadManager.INSTANCE.getDownloadedDrumPads().size());
        assertEquals(0, ((ViewAnimator) screen.findViewById(R.id.viewAnimator)).getDisplayedChild());

        // Reset to defaults also asks first, then closes the screen, and pad 0 goes back to the
        // bundled crash sample.
        screen.findViewById(R.id.button_reset_to_defaults).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertTrue(DrumPadManager.INSTANCE.getDrumSample(0).getName().endsWith("raw/crash"));
    }

    @Test
    public void browsingSortsSearchesPagesAndOpensPadAndProfile() throws Exception {
        // The tag is in every title and in the owner's name, which limits the search and the
        // checks to this run's pads.
        String tag = "Tag" + System.nanoTime();
        String owner = createUser("browser" + System.nanoTime(), "Browser " + tag);
        JSONObject zip = uploadFile("pad.zip", defaultKitZip());
        long base = System.currentTimeMillis();
        // Sixteen pads, with downloads rising and rankScore falling as the index grows, and pad 15
        // created last. Pad 0 leads on rankScore and pad 15 on the other orders, so the first
        // title shows which sort is in effect.
        for (int i = 0; i < 16; i++) {
            JSONObject pad = new JSONObject().put("title", tag + " " + i).put("User", pointer("_User", owner)).put("zip", zip)
                    .put("downloads", base + i).put("rankScore", base - i);
            rest("POST", "/classes/Pad", pad);
        }

        MainActivity main = PadScreenTest.startPadScreen();
        // Menu item 8 of the pad screen starts the browse screen.
        shadowOf(main).clickMenuItem(8);
        DownloadPadsActivity screen = Robolectric.buildActivity(DownloadPadsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_download_pads);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView_pads);
        // At least 15 pads shown means the first page has loaded, and on the default order pad 0
        // comes first.
        waitFor(() -> shownPads(fragment).size() >= 15);
        assertEquals(tag + " 0", shownPads(fragment).get(0).getTitle());
        settle(fragment);

        Spinner sort = (Spinner) fragment.getView().findViewById(R.id.spinner_filter);
        // One pick from the drop-down, as the user makes it (Robolectric's setSelection reports two).
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1);
        settle(fragment);
        // After choosing sort 1, pad 15 leads, as it does after sort 2 below.
        assertEquals(tag + " 15", shownPads(fragment).get(0).getTitle());
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 2, 2);
        settle(fragment);
        assertEquals(tag + " 15", shownPads(fragment).get(0).getTitle());

        MenuItem searchItem = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertEquals("Search", searchItem.getTitle().toString());
        SearchView search = (SearchView) searchItem.getActionView();
        // Submitting the query, the second argument, starts the search at once.
        search.setQuery(tag, true);
        settle(fragment);
        // To the end of the first page, where the footer shows its progress.
        list.scrollToPosition(15);
        settle(fragment);
        // After the scroll all 16 pads are listed, the first page plus the rest, and each title
        // carries the tag.
        assertEquals(16, shownPads(fragment).size());
        for (LocalPad pad : shownPads(fragment)) {
            assertTrue(pad.getTitle().startsWith(tag));
        }
        // A second search in a row lists just its own match.
        search.setQuery(tag + " 15", true);
        settle(fragment);
        assertEquals(1, shownPads(fragment).size());
        assertEquals(tag + " 15", shownPads(fragment).get(0).getTitle());
        // A search made while the page of a new sort still loads lists only its own match.
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1);
        search.setQuery(tag + " 15", true);
        settle(fragment);
        assertEquals(1, shownPads(fragment).size());
        assertEquals(tag + " 15", shownPads(fragment).get(0).getTitle());

        // Scrolling back makes row 0 laid out, since findViewHolderForAdapterPosition only finds
        // rows that have a view.
        list.scrollToPosition(0);
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The owner area of a row opens the owner's profile, apart from the row click that opens
        // the info screen.
        row.itemView.findViewById(R.id.layout_owner).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        ProfileActivity profileScreen = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        RecyclerView pads = (RecyclerView) profileScreen.findViewById(R.id.recyclerView_pads);
        // The profile lists 15 rows although the owner has 16 pads, and its name shows the display
        // name set at creation.
        waitFor(() -> pads.getAdapter() != null && pads.getAdapter().getItemCount() == 15);
        assertEquals("Browser " + tag, ((TextView) profileScreen.findViewById(R.id.textView_displayName)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myPadsRenamesEditsDemoDeletesChangesNameAndPictureAndLogsOut() throws Exception {
        ParseUser me = signIn("Me");
        // The pad is owned by the signed-in user, so it is the one row in my pads.
        String padId = createPad("Mine " + System.nanoTime(), me.getObjectId(), defaultKitZip(), null);
        ManageDrumPadsActivity screen = openMyPads();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_pads);
        assertEquals("Me", ((TextView) screen.findViewById(R.id.textView_displayName)).getText().toString());
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.button_edit).performClick();
        // Item 0 of the edit dialog renames the pad, and item 1 edits its demo link (see
        // enterDemoLink).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // A text field, so the keyboard types into it.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT,
                ((EditText) shadowOf(rename).getView()).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        ((EditText) shadowOf(rename).getView()).setText("Renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The rename reaches the backend asynchronously, so its title is polled.
        waitFor(() -> "Renamed".equals(rest("GET", "/classes/Pad/" + padId, (JSONObject) null).optString("title")));

        enterDemoLink(row.findViewById(R.id.button_edit), "www.youtube.com/watch?v=abc");
        waitFor(() -> "http://www.youtube.com/watch?v=abc".equals(rest("GET", "/classes/Pad/" + padId, (JSONObject) null).optString("demoLink")));

        row.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting marks the pad with deleteRequested on the backend instead of removing the
        // record, and the row leaves the list.
        waitFor(() -> rest("GET", "/classes/Pad/" + padId, (JSONObject) null).optBoolean("deleteRequested"));
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        screen.findViewById(R.id.button_editDisplayName).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("  New Name ");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView shownName = (TextView) screen.findViewById(R.id.textView_displayName);
        // The name typed with surrounding spaces is shown trimmed.
        waitFor(() -> "New Name".equals(shownName.getText().toString()));

        // A bundled drawable is copied to a file and handed back as the result of request code
        // 102, which is the path the screen takes for a picked picture.
        File photo = new File(screen.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        IOUtils.copy(screen.getResources().openRawResource(R.drawable.pads), out);
        out.close();
        Intent picked = new Intent().setData(Uri.fromFile(photo));
        screen.onActivityResult(102, android.app.Activity.RESULT_OK, picked);
        // That result starts UpdateProfileImageService, which Robolectric only records, so the
        // service is run here to do the upload.
        runStartedService(UpdateProfileImageService.class);
        waitFor(() -> rest("GET", "/users/" + me.getObjectId(), (JSONObject) null).has("picture"));
        // The screen fetches the user again once the picture is stored; a sign-out waits for that.
        waitFor(() -> ParseUser.getCurrentUser().has("picture"));

        screen.findViewById(R.id.button_logout).performClick();
        assertNull(ParseUser.getCurrentUser());
        assertTrue(screen.isFinishing());
        // The EventTracker log tag must contain logoutFromProfile, which shows the sign-out event
        // was recorded.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").toString().contains("logoutFromProfile"));
    }

    /** My pads, from the pad screen's menu, once its one pad is listed. */
    private static ManageDrumPadsActivity openMyPads() {
        // Menu item 9 of the pad screen opens my pads.
        MainActivity main = PadScreenTest.startPadScreen();
        shadowOf(main).clickMenuItem(9);
        ManageDrumPadsActivity screen = Robolectric.buildActivity(ManageDrumPadsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_pads);
        // Waits for exactly one row, so the signed-in user must own exactly one pad when this is
        // called.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return screen;
    }

    /** Edit, then "edit demo link", then the link typed and confirmed. */
    private static void enterDemoLink(View edit, String link) {
        edit.performClick();
        // Item 1 of the edit dialog is the demo link editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(demo).getView()).setText(link);
        demo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so that either the save or the refusal dialog happens before the caller
        // checks.
        idle();
    }

    @Test
    public void demoLinkMustBeAYouTubeLinkOrEmpty() throws Exception {
        ParseUser me = signIn("Linker");
        // The zip is a single byte because this test never downloads the pad. The existing link
        // lets the empty entry below show that it clears the field.
        String padId = createPad("Linked " + System.nanoTime(), me.getObjectId(), new byte[]{1},
                new JSONObject().put("demoLink", "http://www.youtube.com/watch?v=old"));
        ManageDrumPadsActivity screen = openMyPads();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_pads);
        View edit = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_edit);

        // The first entry has a host other than the allowed video host and gets the host-only
        // message. The second is not a valid URL. Both refusals show up as the latest dialog's
        // message.
        String[] refused = {"vimeo.com/watch?v=1", "youtube.com:port/x"};
        String[] messages = {screen.getString(R.string.demo_link_youtube_only), screen.getString(R.string.invalid_url)};
        for (int i = 0; i < refused.length; i++) {
            enterDemoLink(edit, refused[i]);
            assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        enterDemoLink(edit, "");
        // An empty link is accepted and stored as empty. The default "unset" tells an empty value
        // apart from a missing field.
        waitFor(() -> "".equals(rest("GET", "/classes/Pad/" + padId, (JSONObject) null).optString("demoLink", "unset")));
    }

    @Test
    public void uploadStoresTheKitWithItsColours() throws Exception {
        ParseUser me = signIn("Uploader");
        String title = "Upload " + System.nanoTime();
        MainActivity main = PadScreenTest.startPadScreen();
        // Menu item 10 asks for a title to upload the current kit under.
        shadowOf(main).clickMenuItem(10);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(title);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The upload service was only recorded as started, so it is run here to do the upload.
        runStartedService(UploadPadService.class);
        JSONObject where = new JSONObject().put("title", title);
        waitFor(() -> find("Pad", where).length() == 1);
        JSONObject pad = find("Pad", where).getJSONObject(0);
        assertEquals(me.getObjectId(), pad.getJSONObject("User").getString("objectId"));
        assertTrue(pad.getJSONObject("zip").getString("url").endsWith(".zip"));
        // padColors is hex of encrypted text. Decrypted, it is the colours joined by commas, so
        // the array's string form loses its brackets and spaces for the comparison, as [1, 2]
        // becomes 1,2.
        String colors = new String(Crypto.decrypt(HexUtils.hexToBytes(pad.getString("padColors"))), "utf-8");
        assertEquals(Arrays.toString(PadColorManager.INSTANCE.getColors()).replaceAll("[\\[\\] ]", ""), colors);
    }

    @Test
    public void sampleDownloadsIntoSamplesFolderAndGoesOntoAPad() throws Exception {
        String title = "Snap" + System.nanoTime();
        // The bytes of the bundled clap sample, uploaded as this sample's file and compared by
        // length later.
        byte[] wav = IOUtils.toByteArray(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.clap));
        rest("POST", "/classes/Sample", new JSONObject().put("title", title).put("author", "Ann").put("category", "clap")
                .put("file", uploadFile("snap.wav", wav)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSamplesActivity.class).putExtra("category", "clap");
        DownloadSamplesActivity screen = Robolectric.buildActivity(DownloadSamplesActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row is found by title because samples from other runs share the category. The last
        // match wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.zalvirix.mydrumpad.communication.PadInfo) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                row = i;
            }
        }
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.button_preview).performClick();
        // The preview's SoundPool is private in AudioPreview and is reached by reflection so its
        // shadow can be driven.
        java.lang.reflect.Field poolField = com.zalvirix.mydrumpad.lifecycle.AudioPreview.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        android.media.SoundPool pool = (android.media.SoundPool) poolField.get(com.zalvirix.mydrumpad.lifecycle.AudioPreview.INSTANCE);
        File[] cached = new File[1];
        // The preview downloads into the cache folder. A full length shows the file is complete
        // before the load is reported.
        waitFor(() -> (cached[0] = firstFile(screen.getCacheDir())) != null && cached[0].length() == wav.length);
        // Robolectric's SoundPool doesn't finish loads by itself, so the load is reported by hand,
        // and the play that follows is checked.
        shadowOf(pool).notifyPathLoaded(cached[0].getAbsolutePath(), true);
        assertTrue(shadowOf(pool).wasPathPlayed(cached[0].getAbsolutePath()));

        item.findViewById(R.id.button_download).performClick();
        // The download lands in a samples folder under the app's external folder when storage is
        // mounted, else under internal storage, named author, a dash, then the title with .wav.
        File saved = new File(new File(StorageUtils.isExternalStorageMounted() ? StorageUtils.getStorageDir(screen, true, null)
                : StorageUtils.getInternalDir(screen), "samples"), "Ann - " + title + ".wav");
        waitFor(() -> saved.length() == wav.length);

        MainActivity main = PadScreenTest.startPadScreen();
        ((com.zalvirix.mydrumpad.view.DrumPadLayout) main.findViewById(R.id.drumPadLayout)).setEditMode(true);
        main.onSettingsClicked(7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The sample is kept as a URI, so its name ends with the URL-encoded file name.
        assertTrue(DrumPadManager.INSTANCE.getDrumSample(7).getName().endsWith(Uri.encode("Ann - " + title + ".wav")));
        assertFalse(saved.getName().isEmpty());
        // The copy in the app's Sounds folder can go onto a pad again and keeps its sound.
        File copy = new File(Uri.parse(DrumPadManager.INSTANCE.getDrumSample(7).getName()).getPath());
        // Puts the copy on pad 7 again by its path, and the copy must keep the full sample length
        // afterwards.
        DrumPadManager.INSTANCE.replacePad(7, copy.getPath());
        assertEquals(wav.length, copy.length());
    }
}
