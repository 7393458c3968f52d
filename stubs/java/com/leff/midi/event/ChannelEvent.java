/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.event;

import java.io.ByteArrayOutputStream;

/**
 * A channel event: a status nibble, a channel and two data bytes.
 */
public abstract class ChannelEvent extends MidiEvent {

    private final int status;
    private final int channel;
    private final int value1;
    private final int value2;

    protected ChannelEvent(int status, long tick, int channel, int value1, int value2) {
        super(tick);
        this.status = status;
        this.channel = channel;
        this.value1 = value1;
        this.value2 = value2;
    }

    /** The note. */
    public int getNoteValue() {
        return value1;
    }

    /** The velocity. */
    public int getVelocity() {
        return value2;
    }

    @Override
    public void write(ByteArrayOutputStream out) {
        out.write((status << 4) | channel);
        out.write(value1);
        out.write(value2);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[tick=" + tick + ", note=" + value1 + ", velocity=" + value2 + "]";
    }
}
