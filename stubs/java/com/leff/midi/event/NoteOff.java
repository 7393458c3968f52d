/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.event;

/**
 * Note off.
 */
public class NoteOff extends ChannelEvent {
    public NoteOff(long tick, int channel, int note, int velocity) {
        super(0x8, tick, channel, note, velocity);
    }
}
