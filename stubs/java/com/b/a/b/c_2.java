/*
 * Stand-in for the MIDI file library the app calls under its shrunk names (not served from a
 * registry): written from MidiRecorder and MidiConductor, reading and writing Standard MIDI Files.
 */
package com.b.a.b;

import com.b.a.a_2;
import com.b.a.a.d_2;
import com.b.a.a.a.n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a file's events in time on a thread of its own, to the listeners registered for each
 * event class.
 */
public class c_2 {

    private final a_2 score;
    private final List<Object[]> listeners = new ArrayList<>();
    private volatile boolean running;
    private Thread thread;

    public c_2(a_2 score) {
        this.score = score;
    }

    /** Registers a listener for events of the given class and its subclasses. */
    public void a(b_2 listener, Class<? extends d_2> type) {
        listeners.add(new Object[]{listener, type});
    }

    /** Starts playing from the beginning. */
    public synchronized void a() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread() {
            @Override
            public void run() {
                play();
            }
        };
        thread.start();
    }

    /** Stops and forgets the position. */
    public void b() {
        c();
    }

    /** Stops. */
    public void c() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean d() {
        return running;
    }

    private void play() {
        List<d_2> events = new ArrayList<>();
        for (com.b.a.b_2 track : score.getTracks()) {
            events.addAll(track.getEvents());
        }
        Collections.sort(events);
        for (b_2 listener : distinctListeners()) {
            listener.a(true);
        }
        long start = System.currentTimeMillis();
        long lastTick = 0;
        double ms = 0;
        int mpqn = 500000;
        boolean finished = true;
        for (d_2 event : events) {
            ms += com.b.a.b.d_2.b(event.getTick() - lastTick, mpqn, score.getResolution());
            lastTick = event.getTick();
            long wait = start + (long) ms - System.currentTimeMillis();
            try {
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            } catch (InterruptedException e) {
                finished = false;
            }
            if (!running) {
                finished = false;
                break;
            }
            if (event instanceof n) {
                mpqn = ((n) event).getMpqn();
            }
            for (Object[] entry : listeners) {
                if (((Class<?>) entry[1]).isInstance(event)) {
                    ((b_2) entry[0]).a(event, (long) ms);
                }
            }
        }
        running = false;
        for (b_2 listener : distinctListeners()) {
            listener.b(finished);
        }
    }

    private List<b_2> distinctListeners() {
        List<b_2> distinct = new ArrayList<>();
        for (Object[] entry : listeners) {
            if (!distinct.contains(entry[0])) {
                distinct.add((b_2) entry[0]);
            }
        }
        return distinct;
    }
}
