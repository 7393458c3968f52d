/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A track: its events in tick order.
 */
public class MidiTrack {

    private final List<MidiEvent> events = new ArrayList<>();

    /** Adds an event, keeping tick order; events at the same tick stay in the order added. */
    public synchronized void insertEvent(MidiEvent event) {
        int index = events.size();
        while (index > 0 && events.get(index - 1).getTick() > event.getTick()) {
            index--;
        }
        events.add(index, event);
    }

    public synchronized List<MidiEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
