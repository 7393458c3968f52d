/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.util;

import com.leff.midi.event.MidiEvent;

/**
 * Hears a processor play: each event at its time in milliseconds, then start and stop.
 */
public interface MidiEventListener {
    void onEvent(MidiEvent event, long ms);

    /** Playback started; fromBeginning is true for a fresh start. */
    void onStart(boolean fromBeginning);

    /** Playback stopped; finished is true when the end of the file was reached. */
    void onStop(boolean finished);
}
