/*
 * Three tests drive MainActivity and its DrumPadLayout: playing and editing pads, switching the
 * theme and colour presets, and recording, replaying and deleting a recording. startPadScreen is
 * static because ExtrasTest also uses it to launch the screen with the tutorial turned off.
 * DrumPadManager.INSTANCE, PadColorManager.INSTANCE and MidiRecorder.INSTANCE are singletons. The
 * tests check their state, and the values stored through PreferenceStore, after actions taken
 * through the UI. Options menu items are selected by number: 1 for edit mode, 2 for theme, 3 for
 * saving a preset, 4 for the preset list, 5 to start or stop recording, and 6 for recordings.
 * Played sounds are detected through Robolectric's SoundPool shadow.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.activities.RecordingsActivity;
import com.zalvirix.mydrumpad.midi.MidiRecorder;
import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.DrumSample;
import com.zalvirix.mydrumpad.pad.PadColorManager;
import com.zalvirix.mydrumpad.services.PreferenceStore;
import com.zalvirix.mydrumpad.utils.StorageUtils;
import com.zalvirix.mydrumpad.view.DrumPadLayout;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pad screen: playing and editing pads, theme and colour presets, recordings.
 */
public class PadScreenTest extends AppTestCase {

    /**
     * This field is set by open(), which each test calls first.
     */
    private MainActivity main;
    private DrumPadLayout pads;

    /**
     * The tutorial flag is committed synchronously, so it is stored before the activity is built
     * and set up.
     */
    static MainActivity startPadScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("appPreferences", 0).edit()
                .putBoolean("showTutorial", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void open() {
        main = startPadScreen();
        pads = (DrumPadLayout) main.findViewById(R.id.drumPadLayout);
    }

    /**
     * Reflection reads the private "soundPool" field of the manager singleton, and renaming that
     * field breaks every sound assertion here.
     */
    static SoundPool soundPool() throws Exception {
        Field field = DrumPadManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(DrumPadManager.INSTANCE);
    }

    /**
     * This returns the layout's top edge as a screen y coordinate, which is the y passed to every
     * simulated touch.
     */
    private int top() {
        int[] location = new int[2];
        pads.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Pads sit in rows of four. Index 6 resolves to row 1, column 2, and the view with the given
     * id is then looked up inside that cell.
     */
    private View pad(int index, int id) {
        ViewGroup row = (ViewGroup) pads.getChildAt(index / 4);
        return row.getChildAt(index % 4).findViewById(id);
    }

    @Test
    public void pressPlaysSoundAndEditsAreKept() throws Exception {
        open();
        pads.simulateTouchDown(0, top());
        pads.simulateTouchUp(0, top());
        idle();
        // Pressing pad 0 with the default kit plays the crash sample.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.crash));

        // A finger that slides off a pad and on outside all pads releases it once.
        List<Object> released = new ArrayList<>();
        // A dynamic proxy stands in for the listener. It records only the first argument of
        // onPadReleased and returns null from every method.
        pads.setDrumPadListener((DrumPadLayout.DrumPadListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DrumPadLayout.DrumPadListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPadReleased")) {
                        released.add(args[0]);
                    }
                    return null;
                }));
        pads.simulateTouchDown(0, top());
        idle();
        // Two moves to negative coordinates lie outside all pads, yet only one release of pad 0
        // may be reported.
        pads.dispatchTouchEvent(MotionEvent.obtain(1, 2, MotionEvent.ACTION_MOVE, -50, -50, 0));
        pads.dispatchTouchEvent(MotionEvent.obtain(1, 3, MotionEvent.ACTION_MOVE, -60, -60, 0));
        assertEquals(Collections.singletonList((Object) 0), released);
        // The activity is restored as the listener so that later presses reach the app again.
        pads.setDrumPadListener(main);

        shadowOf(main).clickMenuItem(1);
        assertTrue(pads.isEditMode());

        ((SeekBar) pad(3, R.id.seekbar_individualPadVolume)).setProgress(40);

        // In the mode list, item 1 is expected to become MODE_ONE_SHOT_MUTE for pad 2.
        pad(2, R.id.button_mode).performClick();
        ListView modes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.listView);
        shadowOf(modes).performItemClick(1);

        // The sample is written to the external storage directory when storage is mounted,
        // otherwise to the internal one. The tom resource is copied as kick.wav, and item 0 of pad
        // 1's settings dialog is expected to pick that file.
        File samples = new File(StorageUtils.isExternalStorageMounted()
                ? StorageUtils.getStorageDir(main, true, null) : StorageUtils.getInternalDir(main), "samples");
        samples.mkdirs();
        FileUtils.writeByteArrayToFile(new File(samples, "kick.wav"),
                IOUtils.toByteArray(main.getResources().openRawResource(R.raw.tom)));
        pad(1, R.id.button_settings).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The fourth swatch chosen in the "changeColor" dialog is expected to be pad_blue for pad
        // 4.
        pad(4, R.id.button_color).performClick();
        idle();
        DialogFragment colors = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("changeColor");
        ViewGroup grid = (ViewGroup) colors.getView().findViewById(R.id.color_grid);
        grid.getChildAt(3).performClick();
        colors.getView().findViewById(R.id.button_ok).performClick();

        // What the user set is stored: a fresh load of the kit and the preferences shows it.
        DrumPadManager.INSTANCE.reload();
        // Volumes are read into an array of twenty, one slot per pad.
        int[] volumes = new int[20];
        PreferenceStore.loadVolumes(main, volumes);
        assertEquals(40, volumes[3]);
        assertEquals(DrumSample.MODE_ONE_SHOT_MUTE, DrumPadManager.INSTANCE.getDrumSample(2).getMode());
        assertTrue(DrumPadManager.INSTANCE.getDrumSample(1).getName().endsWith("kick.wav"));
        assertEquals(main.getResources().getColor(R.color.pad_blue), PreferenceStore.loadColors(main)[4]);
    }

    @Test
    public void themeTogglesAndColorPresetLoadsBack() throws Exception {
        open();
        // Menu item 2 switches the theme, so only a change from the starting value is checked.
        int theme = pads.getCurrentTheme();
        shadowOf(main).clickMenuItem(2);
        assertNotEquals(theme, pads.getCurrentTheme());

        // These colours are saved under the name "Warm" and later restored after every pad has
        // been turned green.
        int[] saved = PadColorManager.INSTANCE.getColors();
        shadowOf(main).clickMenuItem(3);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Warm");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        PadColorManager.INSTANCE.setAllColors(Color.GREEN);
        shadowOf(main).clickMenuItem(4);
        idle();
        DialogFragment presets = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("colorPresets");
        ListView list = (ListView) presets.getView().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        // The row is shown as a map string, and the regex drops everything up to the last "=" as
        // well as the brace. For example, "{name=Warm}" becomes "Warm".
        assertEquals("Warm", list.getItemAtPosition(0).toString().replaceAll(".*=|}", ""));
        // The restored colour must appear both in memory and in the stored preferences.
        assertEquals(saved[0], PadColorManager.INSTANCE.getColors()[0]);
        assertEquals(saved[0], PreferenceStore.loadColors(main)[0]);
    }

    @Test
    public void recordingIsWrittenListedPlayedBackAndDeleted() throws Exception {
        open();
        shadowOf(main).clickMenuItem(5);
        // Recording starts asynchronously. The real-time sleeps put gaps between the start, press,
        // release and stop.
        waitFor(() -> MidiRecorder.INSTANCE.isRecording());
        Thread.sleep(50);
        pads.simulateTouchDown(5, top());
        idle();
        Thread.sleep(100);
        pads.simulateTouchUp(5, top());
        idle();
        Thread.sleep(100);
        shadowOf(main).clickMenuItem(5);
        assertFalse(MidiRecorder.INSTANCE.isRecording());

        shadowOf(main).clickMenuItem(6);
        // The recordings list is opened for a result, and its intent is reused to build that
        // activity.
        Intent listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class, listIntent).setup().get();
        ListView list = (ListView) recordings.findViewById(R.id.listView_recordings);
        // The single recording is listed as a File whose name ends in ".mdp".
        assertEquals(1, list.getAdapter().getCount());
        File file = (File) list.getAdapter().getItem(0);
        assertTrue(file.getName().endsWith(".mdp"));

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.button_play).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recordings).getResultCode());
        // Played sounds are cleared first, so finding ftom proves playback of the recorded press
        // on pad 5. The result is then delivered to main by hand.
        shadowOf(soundPool()).clearPlayed();
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(recordings).getResultIntent());
        waitFor(() -> shadowOf(soundPool()).wasResourcePlayed(R.raw.ftom));

        row.findViewById(R.id.button_delete).performClick();
        // Deletion asks for confirmation, then removes both the file and its row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());

        // A recording stopped right after its start stays stopped.
        MidiRecorder.INSTANCE.startRecording();
        MidiRecorder.INSTANCE.stopRecording();
        Thread.sleep(50);
        assertFalse(MidiRecorder.INSTANCE.isRecording());
    }
}
