/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.event;

import java.io.ByteArrayOutputStream;

/**
 * A MIDI event at an absolute tick.
 */
public abstract class MidiEvent implements Comparable<MidiEvent> {

    protected long tick;

    protected MidiEvent(long tick) {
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
    public int compareTo(MidiEvent other) {
        return Long.compare(tick, other.tick);
    }
}
