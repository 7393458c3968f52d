/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a.a;

import java.io.ByteArrayOutputStream;

/**
 * A MIDI event at an absolute tick.
 */
public abstract class d_2 implements Comparable<d_2> {

    protected long tick;

    protected d_2(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }

    /**
     * Writes the event's bytes, without its delta time.
     */
    public abstract void write(ByteArrayOutputStream out);

    @Override
    public int compareTo(d_2 other) {
        return Long.compare(tick, other.tick);
    }
}
