/*
 * Keeps a drum kit of twenty pads loaded in one SoundPool and stores the kit as JSON under the
 * "drumKit" key of the "appPreferences" shared preferences. reload() rebuilds the pool and calls
 * loadSounds(), which maps each saved entry to a raw resource, a stored file or the pad's default
 * sound, and records it in the samples map keyed by pad index. loadDrumPadFromFile() reads a pad
 * package from disk, checks its sample paths and writes the new kit to preferences, so a later
 * reload() is what brings it into the pool; generateZipData() writes that same package format back
 * out. playSound() and the static handler work together to cut off a pad's previous stream 100 ms
 * after the pad is struck again. init() sets the context that almost every method reads, so it
 * must run first; most public entry points call it when no samples are loaded.
 */
package com.zalvirix.mydrumpad.pad;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.app.login.R;
import com.zalvirix.mydrumpad.AppContextHolder;
import com.zalvirix.mydrumpad.crypto.Crypto;
import com.zalvirix.mydrumpad.services.PreferenceStore;
import com.zalvirix.mydrumpad.utils.AesUtil;
import com.zalvirix.mydrumpad.utils.HexUtils;
import com.zalvirix.mydrumpad.utils.StorageUtils;
import com.zalvirix.mydrumpad.utils.ZipUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Enum singleton: all callers share INSTANCE, and with it one pool, one samples map and one
 * context.
 */
public enum DrumPadManager {

    INSTANCE;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that initialises
     * the class. Each message carries the manager in obj and a SoundPool stream id in arg1, and
     * stops that stream when it is delivered.
     */
    private static Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ((DrumPadManager) msg.obj).stopSound(msg.arg1);
        }
    };

    /**
     * Default resources for pads 0 to 11; loadSounds gives pads 12 to 19 the openride sound.
     */
    private int[] defaultSoundIds = {
            R.raw.crash, R.raw.bongo0, R.raw.bongo1, R.raw.clap, R.raw.crash2,
            R.raw.ftom, R.raw.hihat, R.raw.oride, R.raw.rimshot, R.raw.openride,
            R.raw.opentom, R.raw.tom};
    /**
     * Pool id of the glass_ping sound that reload() loads; the load-complete listener compares
     * incoming ids against it.
     */
    private int previewSoundId;

    /**
     * Only reload() creates this pool; release() frees it but does not null it, so after release()
     * a reload() is needed before playing again.
     */
    private SoundPool soundPool;
    /**
     * Maps pad index to its DrumSample; loadSounds fills keys 0 to 19.
     */
    private SparseArray<DrumSample> samples;

    private Context context;

    private static final String TAG = DrumPadManager.class.getSimpleName();

    public void init() {
        Log.d(TAG, ".init");

        // Every method that reads context needs this to have run.
        context = AppContextHolder.getAppContext();

        // Replaces any existing map, so calling init() discards loaded samples without freeing
        // their pool ids.
        samples = new SparseArray<>();

        // if the stream volume is 0 we will initialize it
        // to 25% of the maximum volume.
        if (getVolume() == 0) {
            // With a maximum of 15, for example, 15 * 0.25 = 3.75 is truncated to 3.
            setStreamVolume((int) (getMaxVolume() * 0.25));
        }
    }

    /**
     * Full rebuild: clears the samples, replaces the pool, reloads the preview sound and then
     * every pad from preferences.
     */
    public void reload() {
        Log.d(TAG, ".reload");

        // init() must have set context and samples before samples.clear() and the pool loads
        // below.
        if (!hasSamples()) {
            init();
        }

        samples.clear();

        // The previous pool, with its looping preview, is released before it is replaced.
        if (soundPool != null) {
            soundPool.release();
        }
        // Load sound files
        soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);

        // The pool has one load-complete listener; oneShotPlay() replaces it, after which this
        // preview handling no longer runs.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == previewSoundId) {
                    // Plays the preview at volume 0 on both channels, priority 100, looping
                    // forever (-1) at normal rate, so it keeps running silently until the pool is
                    // released.
                    soundPool.play(previewSoundId, 0, 0, 100, -1, 1);
                }
            }
        });

        // Cache the preview sound
        previewSoundId = this.soundPool.load(context, R.raw.glass_ping, 1);

        // Runs after the listener and preview load are set up, so pad loads complete on a pool
        // that is already configured.
        loadSounds();
    }

    /**
     * Resolves a downloaded pad by title and writes its samples to preferences; the pool is
     * released here and rebuilt only by a later reload().
     */
    public void loadDrumPad(String title) throws IOException, SampleTooLongException {
        Log.d(TAG, ".loadDrumPad(String)");

        if (!hasSamples()) {
            init();
        }

        // Checked before the title is joined into a path, so "downloaded_pads/" alone is never
        // used.
        if (title == null || title.isEmpty()) {
            throw new IOException("Drum pad title can not be null/empty");
        }

        File padDir = null;

        // Get the sound storage location
        if (StorageUtils.isExternalStorageMounted()) {
            // Same folder layout as deleteDrumPad and isPadDownloaded: downloaded_pads/<title> on
            // external storage when it is mounted, or under the internal directory otherwise.
            padDir = StorageUtils.getStorageDir(AppContextHolder.getAppContext(), true, "downloaded_pads/" + title);
        } else {
            File internalStoragePath = StorageUtils.getInternalDir(AppContextHolder.getAppContext());
            padDir = new File(internalStoragePath, "downloaded_pads/" + title);
        }

        // Per-pad volumes saved for the previous kit are dropped so they do not carry over to the
        // new pad set.
        PreferenceStore.clearVolumes(context);

        // Needs a pool created by reload(); release() calls soundPool.release() without a null
        // check.
        release();
        loadDrumPadFromFile(padDir);
    }

    /**
     * Loads a pad from a base directory where descriptor.pad is located;
     */
    public void loadDrumPadFromFile(File base) throws IOException, SampleTooLongException {
        // Reads descriptor.pad in base as a JSON list of DrumSample, checks that every sample file
        // is inside base and exists, rewrites names to absolute file URIs and saves the list as
        // the current kit. Colours come from descriptor2.pad afterwards. Nothing is loaded into
        // the pool here.
        Log.d(TAG, ".loadDrumPad(File)");

        if (!hasSamples()) {
            init();
        }

        Log.d(TAG, "Loading drum pad from file");

        // parse the json file
        File descriptor = new File(base, "descriptor.pad");
        // Any line breaks are turned into the platform separator; Gson ignores them.
        BufferedReader reader = new BufferedReader(new FileReader(descriptor));
        StringBuilder sb = new StringBuilder();
        String line = null;
        String ls = System.getProperty("line.separator");

        while ((line = reader.readLine()) != null) {
            sb.append(line);
            sb.append(ls);
        }

        IOUtils.closeQuietly(reader);

        // json
        String json = sb.toString();

        Log.i(TAG, "JSON:" + json);

        Type type = new TypeToken<List<DrumSample>>() {
        }.getType();

        Log.d(TAG, "Parsing json");

        // Local list that shadows the samples field; the in-memory map is not touched here.
        List<DrumSample> samples = new Gson().fromJson(json, type);

        Log.d(TAG, "Samples Size:" + samples.size());

        // Any failing sample aborts the whole load before the preferences write, so the saved kit
        // changes only when all samples pass.
        for (DrumSample sample : samples) {
            Log.i(TAG, "name:" + sample.getName());
            Log.i(TAG, "index:" + sample.getPadIndex());

            // for each sample load corresponding wav file
            URI sampleUri = URI.create(sample.getName());
            File sampleFile = new File(sampleUri);

            File wavFile = new File(base, sampleFile.getPath());

            // Must run before the existence check so a name that resolves outside the pad folder
            // is rejected even when that file exists.
            if (!isInsideDirectory(base, wavFile)) {
                throw new IOException("Sample is not located in the pad folder");
            }

            validateAudioDuration(wavFile);

            if (wavFile.exists()) {
                // The stored name becomes a file URI that loadSounds later turns back into a path
                // with Uri.parse(...).getPath().
                sample.setName(Uri.fromFile(wavFile).toString());
            } else {
                throw new FileNotFoundException("Incomplete files");
            }
        }

        // update list to sounds in shared preferences
        String descriptorJson = new Gson().toJson(samples);
        Log.d(TAG, "Updating current descriptor:" + descriptorJson);
        // commit() is synchronous and returns false when the write fails, which is reported here
        // as an IOException.
        if (!saveDrumKitToPreferences(descriptorJson)) {
            throw new IOException("Failed to update current descriptor");
        }

        // Runs only after the kit has been saved, and failures inside loadColors are logged, not
        // thrown.
        loadColors(base);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The trailing separator stops a sibling with a shared prefix from matching: with dir
     * "/pads/a", "/pads/ab/x.wav" fails while "/pads/a/x.wav" passes.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Placeholder for validating the duration of the sample; currently only logs.
     */
    public static void validateAudioDuration(File sample) throws SampleTooLongException {
        // Declared to throw SampleTooLongException, so both callers handle that case:
        // loadDrumPadFromFile propagates it and loadSounds restores the default kit.
        Log.d(TAG, ".validateAudioDuration");
    }

    /**
     * Reads one pad's descriptor3.pad as hex text, decodes it to UTF-8 JSON and parses a LocalPad;
     * returns null when the file is missing or reading fails.
     */
    private LocalPad getPadDescriptor(File folderName) {
        Log.d(TAG, ".getPadDescriptor");

        try {
            // read descriptor3.pad
            File descriptorFile = new File(folderName, "descriptor3.pad");
            // Folders without this file are skipped by getDownloadedDrumPads, because null is
            // returned.
            if (descriptorFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(descriptorFile));
                String line = null;
                String ls = System.getProperty("line.separator");
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append(ls);
                }

                IOUtils.closeQuietly(reader);

                String result = sb.toString();
                // Trimmed first so the trailing line separator added above does not reach the hex
                // decoder.
                byte[] decoded = HexUtils.hexToBytes(result.trim());
                String descriptor = new String(decoded, "utf-8");

                Log.d(TAG, "Descriptor:" + descriptor);

                LocalPad pad = new Gson().fromJson(descriptor, LocalPad.class);
                return pad;
            } else {
                Log.d(TAG, "Descriptor 2 does not exist");
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to load descriptor2", e);
        }

        // Reached when the file is absent or an IOException was caught.
        return null;
    }

    /**
     * Reads the descriptor2.pad file which contains the colors.
     */
    private void loadColors(File folderName) {
        // Two layers: the file is hex of UTF-8 JSON for a PadLabel, and that label is hex of data
        // that Crypto.decrypt turns into a comma-separated list of integers saved as the pad
        // colours.
        Log.d(TAG, ".readDescriptor2");

        try {
            // read descriptor2.pad
            File descriptor2File = new File(folderName, "descriptor2.pad");
            if (descriptor2File.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(descriptor2File));
                String line = null;
                String ls = System.getProperty("line.separator");
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append(ls);
                }

                IOUtils.closeQuietly(reader);

                String result = sb.toString();
                // Trimmed first so the separator appended after the last line is not passed to the
                // hex decoder.
                byte[] decoded = HexUtils.hexToBytes(result.trim());
                String descriptor = new String(decoded, "utf-8");

                Type type = new TypeToken<PadLabel>() {
                }.getType();

                // Gson returns null for empty JSON, so padLabel is null when the decoded text is
                // empty.
                PadLabel padLabel = new Gson().fromJson(descriptor, type);

                String colorIndexes = padLabel.getLabel();

                try {
                    // Decryption errors are logged below and leave the stored colours unchanged.
                    byte[] decrypted = Crypto.decrypt(HexUtils.hexToBytes(colorIndexes));
                    // For example, decrypted text "3,7,1" yields {3, 7, 1}.
                    String[] elements = new String(decrypted, "utf-8").split(",");
                    int[] colors = new int[elements.length];

                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = Integer.parseInt(elements[i]);
                    }

                    // Saved as one array in pad order; PreferenceStore owns how it is stored.
                    PreferenceStore.saveColors(context, colors);

                } catch (AesUtil.CryptoException ce) {
                    Log.e(TAG, "Failed to load colors", ce);
                }

            } else {
                Log.d(TAG, "Descriptor 2 does not exist");
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to load descriptor2", e);
        }

    }

    /**
     * Load the sounds stored inside shared preferences.
     */
    private void loadSounds() {
        // Fills pads 0 to 19 in order. A saved resource name maps back to its resource, a saved
        // file URI that exists loads that file, and anything else falls back to the pad's default
        // resource.
        Log.d(TAG, ".loadSounds");

        List<DrumSample> fromPreference = getDrumKitFromPreferences();

        // Twenty pads, the fixed kit size used by every loop below.
        int[] defaultDrumSamples = new int[20];

        for (int i = 0; i < defaultDrumSamples.length; i++) {
            // Index 12 onwards has no entry in defaultSoundIds, so those pads share openride.
            if (i < 12) {
                defaultDrumSamples[i] = defaultSoundIds[i];
            } else {
                defaultDrumSamples[i] = R.raw.openride;
            }
        }

        // No saved kit, or unparsable JSON, gives twenty null entries, and each pad gets its
        // default one-shot sound below.
        if (fromPreference == null) {
            // set all to default drum samples
            fromPreference = new ArrayList<>();

            for (int i = 0; i < defaultDrumSamples.length; i++) {
                fromPreference.add(null);
            }

        } else {
            // A shorter saved list is padded with nulls up to 20; entries past index 19 are never
            // read, because the final loop stops at 20.
            if (fromPreference.size() != defaultDrumSamples.length) {

                List<DrumSample> temp = new ArrayList<>();

                for (int i = 0; i < defaultDrumSamples.length; i++) {

                    if (i < fromPreference.size()) {
                        temp.add(fromPreference.get(i));
                    } else {
                        fromPreference.add(null);
                    }
                }
            }
        }

        // Each pad ends up with exactly one setSound call; the catch block below also covers
        // failures inside the fallback paths.
        for (int i = 0; i < defaultDrumSamples.length; i++) {

            if (fromPreference.get(i) != null) {

                DrumSample sample = fromPreference.get(i);

                try {
                    // we will just try to get the id
                    int resId = context.getResources().getIdentifier(sample.getName(), null, null);

                    // resId will have a value if a sound maps
                    // to a file defined in the application
                    if (resId != 0) {
                        // Resource names stored by setSoundFromResource come from getResourceName,
                        // such as "com.app.login:raw/crash", which getIdentifier with null type
                        // and package resolves back to a non-zero id.
                        setSoundFromResource(i, resId, sample.getMode());
                    } else {
                        // Names that are not resources are treated as file URIs written by
                        // setSoundFromFile.
                        Uri r = Uri.parse(sample.getName());
                        File f = new File(r.getPath());
                        if (f.exists()) {
                            try {
                                validateAudioDuration(f);
                            } catch (SampleTooLongException ste) {
                                // Clears the saved kit and calls reload(), which rebuilds the pool
                                // and samples from defaults; this loop then continues with the
                                // replacement pool.
                                INSTANCE.restoreDefaultDrumKit();
                            }

                            // The file still loads here even after the SampleTooLongException
                            // branch above.
                            setSoundFromFile(i, f, sample.getMode());
                        } else {
                            // resId is 0 on this path, and looking up resource id 0 throws
                            // Resources.NotFoundException, which the catch below turns into the
                            // pad's default sound.
                            setSoundFromResource(i, resId, sample.getMode());
                        }
                    }

                } catch (Exception e) {
                    Log.i(TAG, "Exception thrown using default sound.");
                    // Keeps the saved play mode while switching to the default sound.
                    setSoundFromResource(i, defaultDrumSamples[i], sample.getMode());
                }
            } else {
                Log.i(TAG, "sample is empty, using default sound");
                // Pads with no saved entry always start as one-shot.
                setSoundFromResource(i, defaultDrumSamples[i], DrumSample.MODE_ONE_SHOT);
            }
        }

    }

    /**
     * Returns null both when no kit is stored and when the stored JSON cannot be parsed;
     * loadSounds treats these cases the same.
     */
    private List<DrumSample> getDrumKitFromPreferences() {
        Log.d(TAG, ".getDrumKitFromPreference");

        // Same file and key as saveDrumKitToPreferences and restoreDefaultDrumKit.
        SharedPreferences settings = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);

        String drumKitJson = settings.getString("drumKit", null);

        Log.d(TAG, "Saved descriptor:" + drumKitJson);

        if (drumKitJson == null) {
            return null;
        }

        Type type = new TypeToken<List<DrumSample>>() {
        }.getType();

        Gson gson = new Gson();

        List<DrumSample> savedSamples = null;

        try {
            savedSamples = gson.fromJson(drumKitJson, type);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse json.", e);
        }

        return savedSamples;
    }

    /**
     * Loads the sound to the sound array
     */
    private void setSoundFromResource(int index, int resourceId, int playMode) {
        // Loads a raw resource into the pool and records it under the pad index, replacing any
        // earlier entry for that index.
        Log.d(TAG, ".setSound");

        // load() returns the pool's sound id at once; decoding finishes later and fires the
        // load-complete listener.
        int playId = this.soundPool.load(this.context, resourceId, 1);

        // The full "package:type/name" string is stored so loadSounds can look it up again with
        // getIdentifier.
        String resourceName = context.getResources().getResourceName(resourceId);

        DrumSample sample = new DrumSample(playId, index, resourceName, playMode);
        this.samples.put(index, sample);
    }

    /**
     * Same as setSoundFromResource, but loads from a path and records a file URI as the name.
     */
    private void setSoundFromFile(int index, File soundFile, int playMode) {
        Log.d(TAG, ".setSound");

        // Priority 1, the value SoundPool documents for future compatibility.
        int playId = this.soundPool.load(soundFile.getPath(), 1);
        DrumSample sample = new DrumSample(playId, index, Uri.fromFile(soundFile).toString(), playMode);
        this.samples.put(index, sample);
    }

    /**
     * Plays the sound with the corresponding index.
     */
    public void playSound(int index) {
        // Single play with no looping.
        Log.d(TAG, ".playSound(int)");
        playSound(index, false);
    }

    /**
     * Plays the sound with the corresponding index and repeat option.
     */
    public void playSound(int index, boolean repeat) {
        // Retriggering a pad cuts its previous stream to half volume straight away and stops it
        // 100 ms later, then starts a new stream whose id becomes the pad's stop id.
        Log.d(TAG, ".playSound(int,boolean)");
        // Indexes with no loaded sample do nothing.
        DrumSample sound = this.samples.get(index);

        // A new Message is needed for each call because a queued message cannot be sent again.
        Message message = new Message();

        if (sound != null) {
            // stop the previous stream of this pad shortly after
            message.arg1 = sound.getStopId();
            // The handler casts obj back to DrumPadManager to call stopSound.
            message.obj = this;
            // Uses the old stop id read above, before setStopId replaces it; on the first play
            // that id comes from DrumSample, and SoundPool ignores stop calls for stream ids it
            // does not know.
            playHandler.sendMessageDelayed(message, 100L);

            // Sample volume is 0.0 to 1.0, so a sample at 0.8 fades its old stream to 0.4 while it
            // waits for the delayed stop.
            soundPool.setVolume(sound.getStopId(), sound.getVolume() / 2, sound.getVolume() / 2);
            if (repeat) {
                // Loop -1 repeats until the stream is stopped, either by the next trigger or by
                // stopAllSounds.
                sound.setStopId(this.soundPool.play(sound.getPlayId(), sound.getVolume(), sound.getVolume(), 1,
                        -1, 1f));
            } else {
                // Loop 0 plays once; SoundPool returns 0 as the stream id when play fails.
                sound.setStopId(this.soundPool.play(sound.getPlayId(), sound.getVolume(), sound.getVolume(), 1,
                        0, 1f));
            }
        }
    }

    /**
     * Stops the currently playing sound by the stream Id
     */
    public void stopSound(int streamId) {
        // Called from playHandler with the id of a superseded stream.
        Log.d(TAG, ".stopSound");
        try {
            // Any exception is logged, so a stale id cannot break the handler.
            this.soundPool.stop(streamId);
        } catch (Exception e) {
            Log.i(TAG, "Failed to stop.", e);
        }
    }

    /**
     * Stops all the sound samples.
     */
    public void stopAllSounds() {
        // Stops the current stream of every pad, including looping ones.
        Log.d(TAG, ".stopAllSounds");

        try {
            // Reads keys 0 to size-1 with get(), which matches the contiguous indexes 0 to 19 that
            // loadSounds fills. A missing key gives null, and the resulting exception ends the
            // loop at that point.
            for (int i = 0; i < this.samples.size(); i++) {
                DrumSample sound = this.samples.get(i);
                this.soundPool.stop(sound.getStopId());
            }
        } catch (Exception e) {
            Log.i(TAG, "Failed to stop.", e);
        }
    }

    /**
     * Gets the sound at the index.
     */
    public DrumSample getDrumSample(int index) {
        Log.d(TAG, ".getDrumSample:" + index);
        // Null before init() and for an index with no sample.
        return this.samples != null ? this.samples.get(index) : null;
    }

    /**
     * Saves current drum samples to shared preferences
     */
    public boolean saveCurrentDrumKit() {
        // Serialises the in-memory pads to the "drumKit" preference and returns whether the commit
        // succeeded; exceptions give false.
        Log.d(TAG, ".saveCurrentDrumKit");

        boolean result = false;

        try {
            List<DrumSample> drumKit = new ArrayList<>();

            // valueAt walks the map in ascending key order, so the saved list is ordered by pad
            // index, as loadSounds expects.
            for (int i = 0; i < samples.size(); i++) {
                drumKit.add(this.samples.valueAt(i));
            }

            String json = new Gson().toJson(drumKit);

            Log.d(TAG, "json:" + json);

            Log.i(TAG, "Drum kit successfully saved");

            // Saves to the same key that loadSounds reads on the next reload().
            result = saveDrumKitToPreferences(json);

        } catch (Exception e) {
            Log.i(TAG, "Failed to save drum kit", e);
        }

        return result;
    }

    /**
     * The given JSON replaces the whole saved kit.
     */
    private boolean saveDrumKitToPreferences(String drumKitJson) {
        Log.d(TAG, ".saveDrumKitToPreferences:" + drumKitJson);

        SharedPreferences settings = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("drumKit", drumKitJson);
        // commit() writes synchronously so the result can be checked; callers rely on that
        // boolean.
        return editor.commit();
    }

    /**
     * Returns to defaults by deleting the saved kit and per-pad volumes, then reloading:
     * loadSounds finds no kit and gives every pad its default one-shot sound.
     */
    public void restoreDefaultDrumKit() {
        Log.d(TAG, ".restoreDefaultDrumKit");

        SharedPreferences settings = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Removing the key, instead of writing an empty list, makes getDrumKitFromPreferences
        // return null.
        editor.remove("drumKit");

        PreferenceStore.clearVolumes(context);

        // Must commit before reload(), which reads preferences again.
        editor.commit();

        // Needs context from init(); reload() itself re-runs init() only when no samples are
        // loaded.
        reload();
    }

    /**
     * Unload all the samples from the drum kit.
     */
    public void release() {
        // Frees the pool's resources and empties the map; a later reload() creates a new pool.
        Log.d(TAG, ".release");
        // No null check: reload() must have created the pool first.
        soundPool.release();
        samples.clear();
    }

    /**
     * The old sample is unloaded and removed before the copy. If copying throws, the pad stays
     * empty in memory and preferences are not updated. The previous play mode carries over, or
     * MODE_ONE_SHOT when the pad had none.
     */
    public void replacePad(int index, String padPath) throws PadIOException {
        // Pad index is the samples key, 0 to 19 for a loaded kit.
        Log.d(TAG, ".replacePad");

        if (!hasSamples()) {
            init();
        }

        // get() returns null for an unused index.
        DrumSample sample = samples.get(index);

        int playMode = DrumSample.MODE_ONE_SHOT;

        // unload sample from sound pool
        if (sample != null) {
            playMode = sample.getMode();
            // Frees the pool entry so repeated replacements do not keep old sounds loaded.
            soundPool.unload(sample.getPlayId());
        }

        // Removing an absent key does nothing.
        samples.remove(index);

        // Throws PadIOException before the pad is reloaded, so a failed copy leaves the pad empty.
        File padFile = copyFileToStorage(new File(padPath));

        // Loads from the copied file, not padPath, so the saved URI points into the app's sound
        // folder.
        setSoundFromFile(index, padFile, playMode);

        // update preferences
        saveCurrentDrumKit();
    }

    /**
     * Plays an arbitrary file once without assigning it to a pad.
     */
    public void oneShotPlay(Context context, File soundFile) {
        Log.d(TAG, ".oneShotPlay");

        // The load is asynchronous, so playback waits for the load-complete callback below.
        final int soundId = this.soundPool.load(soundFile.getAbsolutePath(), 1);

        // Replaces the pool's only listener, including the preview handling set in reload(). The
        // new listener plays and unloads soundId whenever any load completes.
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Full volume on both channels, priority 1, no loop, normal rate; the sound is
                // unloaded right after play is started.
                soundPool.play(soundId, 1, 1, 1, 0, 1f);
                soundPool.unload(soundId);
            }
        });
    }

    /**
     * Copy the given file to the
     * sound storage location.
     */
    private File copyFileToStorage(File sourceFile) throws PadIOException {
        // Copies into the shared sound folder and keeps the source file name, so a file with the
        // same name already in the folder is overwritten.
        Log.d(TAG, ".copyFileToStorage");

        File dest = null;
        File destDir = null;

        Log.i(TAG, "Copying to " + context.getString(R.string.app_name) + " folder.");

        // Get the sound storage location
        if (StorageUtils.isExternalStorageMounted()) {
            // External target is <storage dir>/<app_name>/Sounds; internal target is the Music
            // subfolder of the internal directory.
            destDir = StorageUtils.getStorageDir(context, false, null);
            destDir = new File(destDir, context.getString(R.string.app_name) + "/Sounds");
        } else {
            File internalStoragePath = StorageUtils.getInternalDir(context);
            destDir = new File(internalStoragePath, Environment.DIRECTORY_MUSIC);
        }

        // The return value is ignored; if the folder cannot be created, opening the output stream
        // fails with FileNotFoundException.
        destDir.mkdirs();

        // Only the last path segment is kept, so the source's folder structure is not copied.
        dest = new File(destDir, sourceFile.getName());

        InputStream in = null;
        OutputStream out = null;

        try {
            // A file already in the folder is its own copy; opening it for writing would empty it.
            if (dest.getCanonicalPath().equals(sourceFile.getCanonicalPath())) {
                // The source is then used in place, and no copy or media scan happens.
                return dest;
            }
            in = new FileInputStream(sourceFile);
            // Opening the output truncates an existing file of the same name.
            out = new FileOutputStream(dest);

            while (true) {
                // Read data from the file and into the buffer
                byte[] buffer = new byte[1024];
                // read() returns -1 at end of stream, which ends the loop; a new 1024-byte buffer
                // is made on each pass.
                int count = in.read(buffer);
                if (count <= 0) {
                    break;
                }
                out.write(buffer, 0, count);
            }

            // Asks the media scanner to index the new file; the callback only logs its path and
            // URI.
            MediaScannerConnection.scanFile(context, new String[]{dest.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("Storage", "Scanned " + path + ":");
                    Log.i("Storage", "-> uri=" + uri);
                }
            });


        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException can come from either stream, so this message also covers a
            // destination that cannot be created.
            throw new PadIOException("File does not exist.", fnfe);
        } catch (IOException ioe) {
            throw new PadIOException(ioe.getMessage(), ioe);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "Failed to close stream. Ignoring error.", e);
            }
        }

        return dest;
    }

    /**
     * False before init() and after release() or clear(); used as the trigger for calling init().
     */
    public boolean hasSamples() {
        return samples != null && samples.size() != 0;
    }

    /**
     * Creates a zip file containing information
     * about the current drum kit.
     */
    public byte[] generateZipData() throws ZipUtils.ZipOperationException {
        Log.d(TAG, ".generateZipData");

        if (!hasSamples()) {
            init();
        }

        List<DrumSample> localSamples = new ArrayList<>();
        HashMap<String, byte[]> zipEntries = new HashMap<>();

        try {
            for (int i = 0; i < samples.size(); i++) {
                // Works on a copy so rewriting the name below does not change the loaded pad.
                DrumSample sample = new DrumSample(samples.get(i));

                String name = sample.getName();
                Uri uri = Uri.parse(name);
                String zipEntryName;
                byte[] zipEntryData;

                // Resource names such as "com.app.login:raw/crash" parse with the package as the
                // scheme, so they fall to the else branch; file URIs from setSoundFromFile go
                // here.
                if (uri.getScheme().equalsIgnoreCase("file")) {
                    File file = new File(uri.getPath());
                    // Get the input stream
                    FileInputStream inputStream = new FileInputStream(file);
                    BufferedInputStream bufferedIn = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

                    // Write data to output stream.
                    try {
                        IOUtils.copy(bufferedIn, byteOut);
                    } finally {
                        IOUtils.closeQuietly(bufferedIn);
                    }

                    zipEntryData = byteOut.toByteArray();

                    String[] split = name.split("/");
                    zipEntryName = split[split.length - 1];

                    Log.i(TAG, "Adding storage file " + zipEntryName + "to zip");
                } else {
                    Context context = AppContextHolder.getAppContext();

                    // Resolves the stored "package:type/name" string back to its raw resource id.
                    int rawSoundId = context.getResources().getIdentifier(name, null, null);

                    InputStream inputStream = context.getResources().openRawResource(rawSoundId);
                    BufferedInputStream bufferedIn = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

                    // Write data to output stream.
                    try {
                        IOUtils.copy(bufferedIn, byteOut);
                    } finally {
                        IOUtils.closeQuietly(bufferedIn);
                    }

                    zipEntryData = byteOut.toByteArray();

                    String[] split = name.split("/");
                    // "com.app.login:raw/crash" splits on "/" to "crash", giving entry
                    // "crash.wav".
                    zipEntryName = split[split.length - 1] + ".wav";

                    Log.i(TAG, "Adding raw file " + zipEntryName + "to zip");
                }

                // Pads that share a source, such as pads 11 to 19 on openride, map to the same
                // entry name, so the map holds that entry once.
                zipEntries.put(zipEntryName, zipEntryData);

                // Three slashes make an absolute file URI whose path is "/<entry>", which
                // loadDrumPadFromFile re-roots under the unpacked folder.
                sample.setName("file:///" + zipEntryName);
                localSamples.add(sample);
            }

            // use gson to serialize local samples
            String json = new Gson().toJson(localSamples);

            Log.i(TAG, "result:" + json);

            // Written last, under the file name loadDrumPadFromFile reads.
            zipEntries.put("descriptor.pad", json.getBytes());

            // IOExceptions from reading samples are wrapped as ZipOperationException below.
            byte[] zipData = ZipUtils.zip(zipEntries);

            return zipData;
        } catch (IOException ioe) {
            throw new ZipUtils.ZipOperationException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Gets the list of downloaded pads.
     */
    public List<LocalPad> getDownloadedDrumPads() {
        // Lists every subfolder of downloaded_pads that has a readable descriptor3.pad; the result
        // is empty when the folder is absent.
        Log.d(TAG, ".getDownloadedDrumPads");

        if (!hasSamples()) {
            init();
        }

        List<LocalPad> res = new ArrayList<>();

        File downloadedPadsDir;

        // Get the sound storage location
        if (StorageUtils.isExternalStorageMounted()) {
            downloadedPadsDir = StorageUtils.getStorageDir(AppContextHolder.getAppContext(), true, "downloaded_pads");
        } else {
            File internalStoragePath = StorageUtils.getInternalDir(AppContextHolder.getAppContext());
            downloadedPadsDir = new File(internalStoragePath, "downloaded_pads");
        }

        // A missing folder falls through to the empty list.
        if (downloadedPadsDir == null || !downloadedPadsDir.exists()) {
            // return an empty list
        } else {
            File[] dirs = downloadedPadsDir.listFiles();

            // Plain files in downloaded_pads are skipped; only folders are treated as pads.
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    // Folders without a valid descriptor3.pad give null and are left out.
                    LocalPad descriptor = getPadDescriptor(dir);
                    if (descriptor != null) {
                        res.add(descriptor);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Deletes a drum pad by title
     */
    public void deleteDrumPad(String title) throws java.io.IOException {
        // Deletes the downloaded_pads/<title> folder recursively; a missing folder is not an
        // error.
        Log.d(TAG, ".deleteDrumPad");

        if (!hasSamples()) {
            init();
        }

        File padDir = null;

        // Get the sound storage location
        if (StorageUtils.isExternalStorageMounted()) {
            padDir = StorageUtils.getStorageDir(AppContextHolder.getAppContext(), true, "downloaded_pads/" + title);
        } else {
            File internalStoragePath = StorageUtils.getInternalDir(AppContextHolder.getAppContext());
            padDir = new File(internalStoragePath, "downloaded_pads/" + title);
        }

        if (padDir.exists()) {
            // Removes the folder and everything in it.
            FileUtils.deleteDirectory(padDir);
        }
    }

    /**
     * Gets the maximum volume for the stream
     */
    public int getMaxVolume() {
        // Every volume method here works on STREAM_MUSIC, the stream the pool plays on.
        AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Gets the current volume for the stream
     */
    public int getVolume() {
        // Read by init() to detect a muted stream.
        AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the current volume for the stream
     */
    public void setStreamVolume(int value) {
        AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 apply the change without showing a volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    /**
     * Sets the volume for an individual drum sample.
     */
    public void setSampleVolume(int index, int volume) {
        // Indexes with no loaded sample are ignored.
        DrumSample sample = samples.get(index);

        if (sample != null) {
            // Converts a percentage to SoundPool's 0.0 to 1.0 range: 75 becomes 0.75.
            float newVolume = (float) (volume * 0.01);
            sample.setVolume(newVolume);
            // Also changes the pad's current stream, so a looping pad changes volume while it
            // plays.
            soundPool.setVolume(sample.getStopId(), newVolume, newVolume);
        }
    }

    /**
     * Changes the mode in memory only; it is saved the next time saveCurrentDrumKit runs.
     */
    public void setSampleMode(int index, int playMode) {
        DrumSample sample = samples.get(index);

        if (sample != null) {
            sample.setMode(playMode);
        }
    }

    /**
     * Uses the same downloaded_pads/<title> resolution as loadDrumPad and deleteDrumPad.
     */
    public boolean isPadDownloaded(LocalPad selectedPad) {
        String title = selectedPad.getTitle();

        File padDir = null;

        // Get the sound storage location
        if (StorageUtils.isExternalStorageMounted()) {
            padDir = StorageUtils.getStorageDir(AppContextHolder.getAppContext(), true, "downloaded_pads/" + title);
        } else {
            File internalStoragePath = StorageUtils.getInternalDir(AppContextHolder.getAppContext());
            padDir = new File(internalStoragePath, "downloaded_pads/" + title);
        }

        // Only checks that the folder exists, not that its descriptor files are present.
        return padDir.exists();
    }
}
