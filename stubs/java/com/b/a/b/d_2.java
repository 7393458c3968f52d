/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a.b;

/**
 * Tick maths.
 */
public final class d_2 {

    private d_2() {
    }

    /** Ticks in ms milliseconds at mpqn microseconds per quarter note and resolution ticks per quarter. */
    public static double a(long ms, int mpqn, int resolution) {
        return ms * 1000.0 / mpqn * resolution;
    }

    /** Milliseconds in ticks ticks at mpqn and resolution. */
    public static long b(long ticks, int mpqn, int resolution) {
        return Math.round(ticks * (double) mpqn / resolution / 1000.0);
    }
}
