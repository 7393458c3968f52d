/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi.util;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.meta.Tempo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a file's events in time on a thread of its own, to the listeners registered for each
 * event class.
 */
public class MidiProcessor {

    private final MidiFile score;
    private final List<Object[]> listeners = new ArrayList<>();
    private volatile boolean running;
    private Thread thread;

    public MidiProcessor(MidiFile score) {
        this.score = score;
    }

    /** Registers a listener for events of the given class and its subclasses. */
    public void registerEventListener(MidiEventListener listener, Class<? extends MidiEvent> type) {
        listeners.add(new Object[]{listener, type});
    }

    /** Starts playing from the beginning. */
    public synchronized void start() {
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
    public void reset() {
        stop();
    }

    /** Stops. */
    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void play() {
        List<MidiEvent> events = new ArrayList<>();
        for (MidiTrack track : score.getTracks()) {
            events.addAll(track.getEvents());
        }
        Collections.sort(events);
        for (MidiEventListener listener : distinctListeners()) {
            listener.onStart(true);
        }
        long start = System.currentTimeMillis();
        long lastTick = 0;
        double ms = 0;
        int mpqn = 500000;
        boolean finished = true;
        for (MidiEvent event : events) {
            ms += MidiUtil.ticksToMs(event.getTick() - lastTick, mpqn, score.getResolution());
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
            if (event instanceof Tempo) {
                mpqn = ((Tempo) event).getMpqn();
            }
            for (Object[] entry : listeners) {
                if (((Class<?>) entry[1]).isInstance(event)) {
                    ((MidiEventListener) entry[0]).onEvent(event, (long) ms);
                }
            }
        }
        running = false;
        for (MidiEventListener listener : distinctListeners()) {
            listener.onStop(finished);
        }
    }

    private List<MidiEventListener> distinctListeners() {
        List<MidiEventListener> distinct = new ArrayList<>();
        for (Object[] entry : listeners) {
            if (!distinct.contains(entry[0])) {
                distinct.add((MidiEventListener) entry[0]);
            }
        }
        return distinct;
    }
}
