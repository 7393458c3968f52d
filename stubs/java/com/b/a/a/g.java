/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a.a;

/**
 * Note on. A velocity of 0 means note off.
 */
public class g extends b_2 {
    public g(long tick, int channel, int note, int velocity) {
        super(0x9, tick, channel, note, velocity);
    }
}
