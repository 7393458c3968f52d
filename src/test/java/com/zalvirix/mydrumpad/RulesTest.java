/*
 * These tests call the helpers under the screens directly and check what they return, what they
 * throw, and what they leave in the app's preference files and files folder. Most tests read the
 * "appPreferences" or "colorPreset" preference files back through the shared context, so the
 * values checked are the ones the helper code actually wrote. Inside a test the steps depend on
 * each other. For example, the rating test first checks that the counter is absent, then sets it,
 * then clears it through the dialog.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zalvirix.mydrumpad.crypto.Crypto;
import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadColorManager;
import com.zalvirix.mydrumpad.services.PreferenceStore;
import com.zalvirix.mydrumpad.utils.AesUtil;
import com.zalvirix.mydrumpad.utils.FormatException;
import com.zalvirix.mydrumpad.utils.HexUtils;
import com.zalvirix.mydrumpad.utils.ParamMap;
import com.zalvirix.mydrumpad.utils.ZipUtils;
import com.zalvirix.mydrumpad.utils.ui.AppRater;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * The rules the screens rest on: parameter lists, encryption, stored preferences, zips, pad
 * descriptors, colours and the rating counter.
 */
public class RulesTest extends AppTestCase {

    /**
     * The Robolectric application context. Every preference file and the files folder used below
     * are reached through it, so a value written by one call can be read back by the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void paramMapReadsPairsAndRejectsMalformedLists() throws Exception {
        // The pairs are split on ",". The leading space before "dislikes" is dropped, because the
        // lookup by "dislikes" finds "1". "note=" yields an empty string, and a key that never
        // appears yields null.
        ParamMap map = ParamMap.parse("likes=3, dislikes=1,likeStatus=-1,note=", ",");
        assertEquals("3", map.get("likes"));
        assertEquals("1", map.get("dislikes"));
        assertEquals("-1", map.get("likeStatus"));
        assertEquals("", map.get("note"));
        assertNull(map.get("downloads"));
        // Three inputs that must be refused: a pair without "=", an empty pair between two commas,
        // and a pair with an empty key.
        for (String malformed : new String[]{"likes", "likes=3,,dislikes=1", "=3"}) {
            try {
                ParamMap.parse(malformed, ",");
                // The message is the input, so a failure shows which string was wrongly accepted.
                fail(malformed);
            } catch (FormatException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("key=value"));
            }
        }
    }

    @Test
    public void idsAndColoursSurviveEncryptionAndBadDataIsRefused() throws Exception {
        LocalPad pad = new LocalPad();
        pad.setId("Xy12AbCd");
        assertEquals("Xy12AbCd", pad.getId());
        byte[] colours = "-1754827,-16711936".getBytes("utf-8");
        byte[] encrypted = Crypto.encrypt(colours);
        // The hex of the plain bytes must not occur anywhere in the hex of the output, so the
        // plain text is not carried through unchanged.
        assertFalse(HexUtils.bytesToHex(encrypted).contains(HexUtils.bytesToHex(colours)));
        // The round trip goes through hex text as well, which checks that hexToBytes inverts
        // bytesToHex on the way to decrypt.
        assertArrayEquals(colours, Crypto.decrypt(HexUtils.hexToBytes(HexUtils.bytesToHex(encrypted))));

        // Flipping the lowest bit of the last byte must make decrypt throw CryptoException rather
        // than return altered bytes.
        encrypted[encrypted.length - 1] ^= 1;
        try {
            Crypto.decrypt(encrypted);
            fail("a changed ciphertext decrypted");
        } catch (AesUtil.CryptoException expected) {
            // refused
        }
        try {
            // Four zero bytes are too short to decrypt and must also be refused.
            Crypto.decrypt(new byte[4]);
            fail("a short ciphertext decrypted");
        } catch (AesUtil.CryptoException expected) {
            // refused
        }
        try {
            // Three hex digits cannot form whole bytes, so an odd length throws
            // IllegalArgumentException.
            HexUtils.hexToBytes("abc");
            fail("odd hex");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void preferenceStoreEncodingsDefaultsAndWrongLengths() throws Exception {
        // With nothing stored, each of the 20 slots loads as 100.
        int[] volumes = new int[20];
        PreferenceStore.loadVolumes(context, volumes);
        assertEquals(100, volumes[7]);
        volumes[7] = 30;
        PreferenceStore.saveVolumes(context, volumes);
        // Volumes are kept as one "|"-separated string under "individualPadVolume". Here the
        // eighth value is 30 and the rest are 100.
        assertTrue(context.getSharedPreferences("appPreferences", 0).getString("individualPadVolume", "")
                .startsWith("100|100|100|100|100|100|100|30|"));
        int[] loaded = new int[20];
        PreferenceStore.loadVolumes(context, loaded);
        assertArrayEquals(volumes, loaded);
        int[] otherCount = new int[12];
        // The stored list has 20 values but this array has 12. The list is not used, so slot 7
        // gets the default 100 rather than the saved 30.
        PreferenceStore.loadVolumes(context, otherCount);
        assertEquals(100, otherCount[7]);

        // Before anything is saved, both the current colours and an unknown preset come back as
        // null.
        assertNull(PreferenceStore.loadColors(context));
        assertNull(PreferenceStore.loadColorPreset("none", context));
        PreferenceStore.saveColors(context, new int[]{-1, 255});
        PreferenceStore.saveColorPreset(context, "Warm", new int[]{7, 8, 9});
        PreferenceStore.saveCustomColors(context, new int[]{5});
        assertArrayEquals(new int[]{-1, 255}, PreferenceStore.loadColors(context));
        assertArrayEquals(new int[]{7, 8, 9}, PreferenceStore.loadColorPreset("Warm", context));
        assertArrayEquals(new String[]{"Warm"}, PreferenceStore.listColorPresetNames(context));
        // Clearing removes only the current colours. The custom colours saved above are still
        // returned afterwards.
        PreferenceStore.clearColors(context);
        assertNull(PreferenceStore.loadColors(context));
        assertArrayEquals(new int[]{5}, PreferenceStore.loadCustomColors(context));
        // An empty custom list round-trips as an empty array, not as null.
        PreferenceStore.saveCustomColors(context, new int[0]);
        assertArrayEquals(new int[0], PreferenceStore.loadCustomColors(context));
    }

    @Test
    public void padColoursDefaultPadAndFallBack() throws Exception {
        // These are the defaults when no colours are stored. Slots 0 and 3 share a colour, and
        // slots 12 through 19 are checked only at their ends.
        int[] defaults = PadColorManager.INSTANCE.loadColors();
        assertEquals(defaults[0], defaults[3]);
        assertEquals(0xff888888, defaults[12]);
        assertEquals(0xff888888, defaults[19]);

        PreferenceStore.saveColors(context, new int[]{1, 2, 3});
        // Three stored colours are padded out to the full count. Slot 2 keeps 3, and slot 3
        // becomes 0xff888888 even though its default differs.
        int[] padded = PadColorManager.INSTANCE.loadColors();
        assertEquals(3, padded[2]);
        assertEquals(0xff888888, padded[3]);

        // An unreadable value is written straight into the "colors" key that loadColors reads.
        context.getSharedPreferences("colorPreset", 0).edit().putString("colors", "not hex").commit();
        // The unreadable value falls back to the defaults, and the bad key is removed, as the next
        // line checks.
        assertArrayEquals(defaults, PadColorManager.INSTANCE.loadColors());
        assertFalse(context.getSharedPreferences("colorPreset", 0).contains("colors"));

        // An array of only two colours is not taken: getColors still returns the defaults.
        PadColorManager.INSTANCE.setColors(new int[]{4, 5});
        assertArrayEquals(defaults, PadColorManager.INSTANCE.getColors());
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
        File target = new File(context.getFilesDir(), "out");
        target.mkdirs();
        HashMap<String, byte[]> entries = new HashMap<>();
        // The entry name "a%20b.wav" is written to disk as "a b.wav", so entry names are
        // percent-decoded.
        entries.put("a%20b.wav", new byte[]{1, 2});
        ZipUtils.unzip(new ByteArrayInputStream(ZipUtils.zip(entries)), target);
        assertArrayEquals(new byte[]{1, 2}, FileUtils.readFileToByteArray(new File(target, "a b.wav")));
        // Folders in the archive are made as their files need them.
        entries.put("kit/", new byte[0]);
        // The file lands in target/kit, and the "kit/" entry that comes with it does not stop the
        // unzip.
        entries.put("kit/c.wav", new byte[]{4});
        ZipUtils.unzip(new ByteArrayInputStream(ZipUtils.zip(entries)), target);
        assertArrayEquals(new byte[]{4}, FileUtils.readFileToByteArray(new File(target, "kit/c.wav")));

        // This name resolves to a folder beside the target. unzip must throw
        // ZipOperationException, and nothing may appear at out2/evil.wav.
        entries.put("../out2/evil.wav", new byte[]{3});
        try {
            ZipUtils.unzip(new ByteArrayInputStream(ZipUtils.zip(entries)), target);
            fail("an entry outside the target was written");
        } catch (ZipUtils.ZipOperationException expected) {
            assertFalse(new File(context.getFilesDir(), "out2/evil.wav").exists());
        }
    }

    @Test
    public void padDescriptorMustNameSamplesInsideThePadFolder() throws Exception {
        File pad = new File(context.getFilesDir(), "pad");
        pad.mkdirs();
        FileUtils.writeByteArrayToFile(new File(pad, "kick.wav"), new byte[]{1});
        File descriptor = new File(pad, "descriptor.pad");

        // The descriptor is a JSON array of samples. A name that climbs above the pad folder is
        // refused with an IOException that names the rule.
        FileUtils.writeStringToFile(descriptor, "[{\"name\":\"file:///../outside.wav\",\"padIndex\":0,\"mode\":1002}]", "utf-8");
        try {
            DrumPadManager.INSTANCE.loadDrumPadFromFile(pad);
            fail("a sample outside the pad folder was taken");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("not located in the pad folder"));
        }
        // A sample that does not exist throws FileNotFoundException, and no "drumKit" preference
        // is stored.
        FileUtils.writeStringToFile(descriptor, "[{\"name\":\"file:///missing.wav\",\"padIndex\":0,\"mode\":1002}]", "utf-8");
        try {
            DrumPadManager.INSTANCE.loadDrumPadFromFile(pad);
            fail("a missing sample was taken");
        } catch (FileNotFoundException expected) {
            assertNull(context.getSharedPreferences("appPreferences", 0).getString("drumKit", null));
        }
        // With a sample that exists, loading succeeds and the stored "drumKit" value contains that
        // file's URI.
        FileUtils.writeStringToFile(descriptor, "[{\"name\":\"file:///kick.wav\",\"padIndex\":0,\"mode\":1001}]", "utf-8");
        DrumPadManager.INSTANCE.loadDrumPadFromFile(pad);
        assertTrue(context.getSharedPreferences("appPreferences", 0).getString("drumKit", "")
                .contains(Uri.fromFile(new File(pad, "kick.wav")).toString()));
    }

    @Test
    public void ratingCounterCountsResetsAndStops() {
        SharedPreferences prefs = context.getSharedPreferences("appPreferences", 0);
        // Before installMarket runs, askForRating does not count the open, so "timesOpened" stays
        // absent.
        AppRater.askForRating(context);
        assertFalse(prefs.contains("timesOpened"));

        installMarket(context);
        // With the counter at 9, askForRating leaves it at 9 and shows the dialog that the next
        // lines fetch.
        prefs.edit().putInt("timesOpened", 9).commit();
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppRater.askForRating(activity);
        assertEquals(9, prefs.getInt("timesOpened", 0));
        // Pressing the neutral button, and then idle() to let the click's work finish, removes the
        // counter. The next call starts again at 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(prefs.contains("timesOpened"));
        AppRater.askForRating(activity);
        assertEquals(1, prefs.getInt("timesOpened", 0));

        // Once "finishedRating" is true, askForRating no longer counts, so the counter stays at 1.
        prefs.edit().putBoolean("finishedRating", true).commit();
        AppRater.askForRating(activity);
        assertEquals(1, prefs.getInt("timesOpened", 0));
    }
}
