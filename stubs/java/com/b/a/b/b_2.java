/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a.b;

import com.b.a.a.d_2;

/**
 * Hears a processor play: each event at its time in milliseconds, then start and stop.
 */
public interface b_2 {
    void a(d_2 event, long ms);

    /** Playback started; fromBeginning is true for a fresh start. */
    void a(boolean fromBeginning);

    /** Playback stopped; finished is true when the end of the file was reached. */
    void b(boolean finished);
}
