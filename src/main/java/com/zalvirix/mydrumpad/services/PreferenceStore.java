/*
 * Persists drum-pad settings in SharedPreferences through static methods. Per-pad volumes are
 * stored as one pipe-separated string in the "appPreferences" file. The current colors, the custom
 * colors and any named color presets share the "colorPreset" file. Each color list is
 * comma-joined, UTF-8 encoded, passed through Crypto.encrypt and hex-encoded with HexUtils, and
 * the read methods reverse those steps. Every public save or load delegates to a private store or
 * read method, and every write uses commit.
 */
package com.zalvirix.mydrumpad.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvirix.mydrumpad.crypto.Crypto;
import com.zalvirix.mydrumpad.utils.HexUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PreferenceStore {

        private static final String PREFERENCE_FILE = "appPreferences";
        /**
         * Key of the pipe-separated volume string inside PREFERENCE_FILE.
         */
        private static final String VOLUME_PREF = "individualPadVolume";
        /**
         * Shared file name for the current colors, the custom colors and all prefixed preset keys.
         */
        private static final String COLOR_PREFERENCE_FILE = "colorPreset";


        /**
         * Joins the volumes with "|"; for example, {100, 80, 55} is stored as "100|80|55". commit
         * writes synchronously on the calling thread.
         */
        public static void saveVolumes(Context context, int[] volumes) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < volumes.length; i++) {
                int volume = volumes[i];

                if (i == 0) {
                    sb.append(volume);
                } else {
                    sb.append("|"+volume);
                }
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(VOLUME_PREF, sb.toString());
            editor.commit();
        }

        /**
         * Fills the caller's array in place; the array's length is the pad count the stored data
         * must match.
         */
        public static void loadVolumes(Context context, int[] volumes) {

            //  Load
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            String rawVolumes = sharedPreferences.getString(VOLUME_PREF, null);

            //  If no volumes are present, use default full volume
            if (rawVolumes == null) {

                for (int i = 0; i < volumes.length; i++) {
                    // Nothing stored yet, so every pad starts at full volume, 100.
                    volumes[i] = 100;
                }

            //  Otherwise unpack and use stored volumes
            } else {

                // The pipe is escaped because split takes a regular expression, and a bare "|"
                // would be an empty alternation.
                String[] volumeStrings = rawVolumes.split("\\|");

                //  In case number of volumes restored doesn't match number of pads
                if (volumeStrings.length != volumes.length) {
                    for (int i = 0; i < volumes.length; i++) {
                        volumes[i] = 100;
                    }
                } else {
                    for (int i = 0; i < volumes.length; i++) {
                        // A part that is not an integer makes parseInt throw NumberFormatException
                        // out of loadVolumes.
                        volumes[i] = Integer.parseInt(volumeStrings[i]);
                    }
                }
            }
        }

        /**
         * After this, loadVolumes finds no value and sets every pad to 100.
         */
        public static void clearVolumes(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.remove(VOLUME_PREF);
            editor.commit();
        }

        /**
         * Marks preset keys so they can share COLOR_PREFERENCE_FILE with "colors" and
         * "customColors"; listing presets relies on this prefix to find them.
         */
        private static final String PRESET_PREFIX = "__localColorPreset__";

        /**
         * Saving under an existing name overwrites that preset.
         */
        public static void saveColorPreset(Context context, String name, int[] colors) throws UnsupportedEncodingException {
            storeColorPreset(context, name, colors);
        }

        /**
         * Stores the colors as comma-joined decimal ints; for example, {-16777216, 255} becomes
         * "-16777216,255" before it is encrypted and hex-encoded under the prefixed key.
         */
        private static void storeColorPreset(Context context, String name, int[] colors) throws UnsupportedEncodingException {
            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < colors.length; i++) {

                if (i != 0) {
                    sb.append("," + String.valueOf(colors[i]));
                } else {
                    sb.append(String.valueOf(colors[i]));
                }

            }

            // UTF-8 is always available on the Java platform, but getBytes(String) still declares
            // the checked UnsupportedEncodingException.
            byte[] data = sb.toString().getBytes("utf-8");

            data = Crypto.encrypt(data);

            // Hex turns the encrypted bytes into a string that SharedPreferences can store.
            editor.putString(PRESET_PREFIX + name, HexUtils.bytesToHex(data));
            editor.commit();
        }

        /**
         * Returns null when no preset with this name exists.
         */
        public static int[] loadColorPreset(String name, Context context) throws UnsupportedEncodingException {
            return readColorPreset(name, context);
        }

        private static int[] readColorPreset(String name, Context context) throws UnsupportedEncodingException {
            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);
            String hexData = sharedPreferences.getString(PRESET_PREFIX + name, null);

            int[] colors = null;

            if (hexData != null) {

                // Reverses storeColorPreset: hex to bytes, decrypt, decode UTF-8, split on commas,
                // then parse each int.
                byte[] bytes = Crypto.decrypt(HexUtils.hexToBytes(hexData));
                String colorString = new String(bytes, "utf-8");
                String[] colorStrings = colorString.split(",");
                colors = new int[colorStrings.length];

                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Integer.parseInt(colorStrings[i]);
                }
            }

            return colors;
        }

        public static String[] listColorPresetNames(Context context) {
            return queryColorPresetNames(context);
        }

        /**
         * Scans every key in the color file and returns the preset names with the prefix removed;
         * for example, "__localColorPreset__Sunset" yields "Sunset". The names are not sorted, and
         * with no presets the result is a zero-length array.
         */
        private static String[] queryColorPresetNames(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);

            Set<String> keys = sharedPreferences.getAll().keySet();
            List<String> filteredKeys = new ArrayList<>();

            int prefixLength = PRESET_PREFIX.length();

            for (String key : keys) {
                if (key.startsWith(PRESET_PREFIX)) {
                    filteredKeys.add(key.substring(prefixLength));
                }
            }



            return filteredKeys.toArray(new String[filteredKeys.size()]);
        }


        /**
         * The plain key for the current colors; it cannot clash with preset keys because it lacks
         * the prefix.
         */
        private static final String COLOR_PREF = "colors";

        public static void saveColors(Context context, int[] colors) throws UnsupportedEncodingException {
            storeColors(context,colors);
        }

        /**
         * Uses the same comma-joined, encrypted, hex format as the presets.
         */
        private static void storeColors(Context context, int[] colors) throws UnsupportedEncodingException {
            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < colors.length; i++) {

                if (i != 0) {
                    sb.append("," + String.valueOf(colors[i]));
                } else {
                    sb.append(String.valueOf(colors[i]));
                }

            }

            byte[] data = sb.toString().getBytes("utf-8");
            data = Crypto.encrypt(data);

            editor.putString(COLOR_PREF, HexUtils.bytesToHex(data));
            editor.commit();
        }


        public static int[] loadColors(Context context) throws UnsupportedEncodingException {
            return readColors(context);
        }

        /**
         * Returns null if colors were never saved or were removed by clearColors.
         */
        private static int[] readColors(Context context) throws UnsupportedEncodingException {
            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);
            String hexData = sharedPreferences.getString(COLOR_PREF, null);

            int[] colors = null;

            if (hexData != null) {

                byte[] bytes = Crypto.decrypt(HexUtils.hexToBytes(hexData));
                String colorString = new String(bytes, "utf-8");
                String[] colorStrings = colorString.split(",");
                colors = new int[colorStrings.length];

                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Integer.parseInt(colorStrings[i]);
                }
            }

            return colors;
        }

        /**
         * Removes only the current colors; the presets and custom colors in the same file are
         * kept.
         */
        public static void clearColors(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.remove(COLOR_PREF);
            editor.commit();
        }

        private static final String CUSTOM_COLOR_PREF = "customColors";

        public static void saveCustomColors(Context context, int[] colors) throws UnsupportedEncodingException {
            storeCustomColors(context,colors);
        }

        /**
         * An empty array is saved as an encrypted empty string, which readCustomColors turns back
         * into an empty array.
         */
        private static void storeCustomColors(Context context, final int[] colors) throws UnsupportedEncodingException {

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < colors.length; i++) {

                if (i != 0) {
                    sb.append("," + String.valueOf(colors[i]));
                } else {
                    sb.append(String.valueOf(colors[i]));
                }

            }

            byte[] data = sb.toString().getBytes("utf-8");
            data = Crypto.encrypt(data);

            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(CUSTOM_COLOR_PREF, HexUtils.bytesToHex(data));
            editor.commit();
        }

        public static int[] loadCustomColors(Context context) throws UnsupportedEncodingException {
            return readCustomColors(context);
        }

        /**
         * Returns null when nothing was ever saved, and a zero-length array when an empty list was
         * saved.
         */
        private static int[] readCustomColors(Context context) throws UnsupportedEncodingException {
            SharedPreferences sharedPreferences = context.getSharedPreferences(COLOR_PREFERENCE_FILE, Context.MODE_PRIVATE);
            String hexData = sharedPreferences.getString(CUSTOM_COLOR_PREF, null);

            int[] colors = null;

            if (hexData != null) {

                byte[] bytes = Crypto.decrypt(HexUtils.hexToBytes(hexData));
                String colorString = new String(bytes, "utf-8");
                // An empty list was saved as an empty string, which holds no colours.
                String[] colorStrings = colorString.isEmpty() ? new String[0] : colorString.split(",");
                colors = new int[colorStrings.length];

                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Integer.parseInt(colorStrings[i]);
                }
            }

            return colors;
        }
}
