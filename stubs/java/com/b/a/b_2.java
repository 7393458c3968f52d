/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a;

import com.b.a.a.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A track: its events in tick order.
 */
public class b_2 {

    private final List<d_2> events = new ArrayList<>();

    /** Adds an event, keeping tick order; events at the same tick stay in the order added. */
    public synchronized void a(d_2 event) {
        int index = events.size();
        while (index > 0 && events.get(index - 1).getTick() > event.getTick()) {
            index--;
        }
        events.add(index, event);
    }

    public synchronized List<d_2> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
