/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a.a;

/**
 * Note off.
 */
public class f extends b_2 {
    public f(long tick, int channel, int note, int velocity) {
        super(0x8, tick, channel, note, velocity);
    }
}
