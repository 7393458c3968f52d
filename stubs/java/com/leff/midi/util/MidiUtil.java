/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.util;

/**
 * Tick maths.
 */
public final class MidiUtil {

    private MidiUtil() {
    }

    /** Ticks in ms milliseconds at mpqn microseconds per quarter note and resolution ticks per quarter. */
    public static double msToTicks(long ms, int mpqn, int resolution) {
        return ms * 1000.0 / mpqn * resolution;
    }

    /** Milliseconds in ticks ticks at mpqn and resolution. */
    public static long ticksToMs(long ticks, int mpqn, int resolution) {
        return Math.round(ticks * (double) mpqn / resolution / 1000.0);
    }
}
