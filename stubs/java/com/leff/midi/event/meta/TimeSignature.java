/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.event.meta;

/**
 * Time signature.
 */
public class TimeSignature extends MetaEvent {

    public static final int TYPE = 0x58;

    public TimeSignature() {
        super(0, TYPE, new byte[]{4, 2, 24, 8});
    }

    /**
     * numerator/denominator, clocks per metronome click, 32nd notes per quarter note.
     */
    public void setTimeSignature(int numerator, int denominator, int meter, int division) {
        data = new byte[]{(byte) numerator, (byte) (31 - Integer.numberOfLeadingZeros(denominator)),
                (byte) meter, (byte) division};
    }
}
