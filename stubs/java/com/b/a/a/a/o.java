/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a.a.a;

import com.b.a.a.d_2;

import java.io.ByteArrayOutputStream;

/**
 * A meta event: FF, its type, a length and its data.
 */
public class o extends d_2 {

    private final int type;
    protected byte[] data;

    public o(long tick, int type, byte[] data) {
        super(tick);
        this.type = type;
        this.data = data;
    }

    @Override
    public void write(ByteArrayOutputStream out) {
        out.write(0xFF);
        out.write(type);
        com.b.a.a_2.writeVariableLength(out, data.length);
        out.write(data, 0, data.length);
    }

    @Override
    public String toString() {
        return "Meta[tick=" + tick + ", type=" + type + "]";
    }
}
