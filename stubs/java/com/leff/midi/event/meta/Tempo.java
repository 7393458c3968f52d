/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.event.meta;

/**
 * Tempo, stored as microseconds per quarter note.
 */
public class Tempo extends MetaEvent {

    public static final int TYPE = 0x51;

    public Tempo() {
        this(0, 500000);
    }

    public Tempo(long tick, int mpqn) {
        super(tick, TYPE, new byte[3]);
        setMpqn(mpqn);
    }

    /** Sets the tempo in beats per minute. */
    public void setBpm(float bpm) {
        setMpqn(Math.round(60000000 / bpm));
    }

    public int getMpqn() {
        return ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
    }

    private void setMpqn(int mpqn) {
        data = new byte[]{(byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn};
    }
}
