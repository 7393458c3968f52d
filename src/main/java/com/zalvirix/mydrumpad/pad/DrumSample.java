/*
 * Describes one sample assigned to a pad slot: its name, slot index, playback mode, volume and
 * play and stop ids. The copy constructor duplicates everything except stopId.
 */
package com.zalvirix.mydrumpad.pad;

public class DrumSample {
    private String name;
    private int padIndex;
    private int mode;
    /**
     * Transient, so default serialization skips playId and stopId; both start at -1 until set.
     */
    private transient int playId = -1;
    private transient int stopId = -1;
    private float volume = 1;

    /**
     * resId is stored as the playId.
     */
    public DrumSample(int resId, int padIndex, String name, int mode) {
        this.playId = resId;
        this.padIndex = padIndex;
        this.name = name;
        this.mode = mode;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getStopId() {
        return stopId;
    }

    public int getPlayId() {
        return playId;
    }

    public String getName() {
        return name;
    }

    public int getPadIndex() {
        return padIndex;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * stopId is not copied and stays -1 in the new sample.
     */
    public DrumSample(DrumSample drumSample) {
        this.playId = drumSample.playId;
        this.padIndex = drumSample.padIndex;
        this.name = drumSample.name;
        this.mode = drumSample.mode;
        this.volume = drumSample.volume;
    }

    public static final int MODE_ONE_SHOT_MUTE = 1001;
    public static final int MODE_ONE_SHOT = 1002;
}
