/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.event.meta;

import com.leff.midi.MidiFile;
import com.leff.midi.event.MidiEvent;

import java.io.ByteArrayOutputStream;

/**
 * A meta event: FF, its type, a length and its data.
 */
public class MetaEvent extends MidiEvent {

    private final int type;
    protected byte[] data;

    public MetaEvent(long tick, int type, byte[] data) {
        super(tick);
        this.type = type;
        this.data = data;
    }

    @Override
    public void write(ByteArrayOutputStream out) {
        out.write(0xFF);
        out.write(type);
        MidiFile.writeVariableLength(out, data.length);
        out.write(data, 0, data.length);
    }

    @Override
    public String toString() {
        return "Meta[tick=" + tick + ", type=" + type + "]";
    }
}
