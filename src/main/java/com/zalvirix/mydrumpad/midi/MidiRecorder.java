/*
 * Records note presses as a MIDI file at a fixed 120 BPM, in 4/4, at 480 ticks per quarter note.
 * startRecording builds a meta track and a note track, and starts a thread that keeps a running
 * tick count from wall-clock time. recordNote posts each event to a looper thread made in the
 * constructor, where the event is stamped with the current tick count. stopRecording ends the
 * counter and bundles both tracks into a MidiFile.
 */
package com.zalvirix.mydrumpad.midi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.ChannelEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;
import com.leff.midi.util.MidiUtil;

import java.util.ArrayList;

/**
 * A class for recording and generating MIDI tracks from Android events.
 */
public enum MidiRecorder {

    INSTANCE;

    public Handler handler;

    private MidiTrack metaTrack;

    private MidiTrack noteTrack;

    private volatile boolean recording;

    private double tickDelta;

    private volatile double currentTick;

    /**
     * The thread that advances currentTick for the current recording.
     */
    private volatile Thread tickThread;

    private long elapsedMillis;

    /**
     * handler is assigned on the new looper thread, so it stays null until that thread has run;
     * recordNote needs it set.
     */
    MidiRecorder() {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            }
        }.start();
    }

    public void startRecording() {
        Log.i("MidiRecorder", "Recording started.");

        elapsedMillis = 0;
        tickDelta = 0;
        currentTick = 0;
        metaTrack = new MidiTrack();
        noteTrack = new MidiTrack();
        TimeSignature timeSig = new TimeSignature();
        // 4/4, with 24 MIDI clocks per metronome click and 8 thirty-second notes per quarter note.
        timeSig.setTimeSignature(4, 4, 24, 8);
        Tempo tempo = new Tempo();
        tempo.setBpm(120.0F);
        metaTrack.insertEvent(timeSig);
        metaTrack.insertEvent(tempo);

        // Set before the thread runs, so a stopRecording that comes first is not undone.
        recording = true;
        tickThread = new Thread() {
            @Override
            public void run() {
                long last = System.currentTimeMillis();
                // Advance the tick position in steps of at least 8 ms and one whole tick, until
                // recording stops or a newer recording has its own thread.
                while (recording && tickThread == this) {
                    long now = System.currentTimeMillis();
                    long nowDiff = now - last;
                    if (nowDiff < 8) {
                        try {
                            Thread.sleep(8 - nowDiff);
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    // 500000 microseconds per quarter note is the 120 BPM of the tempo event; at
                    // 480 ticks per quarter, one tick is about 1.04 ms, so the 8 ms minimum step
                    // gives about 7.68 ticks. currentTick keeps the fraction.
                    tickDelta = MidiUtil.msToTicks(nowDiff, 500000, 480);
                    if (tickDelta < 1) {
                        continue;
                    }
                    elapsedMillis = nowDiff + elapsedMillis;
                    currentTick = currentTick + tickDelta;
                    last = now;
                }
            }
        };
        tickThread.start();
    }

    public void recordNote(final int note, final boolean noteOn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The tick is read when the runnable runs on the looper thread, not when
                // recordNote was called, and is truncated to a whole tick; channel 0, velocity
                // 100.
                ChannelEvent event = noteOn ?
                        new NoteOn((long) currentTick, 0, note, 100)
                        : new NoteOff((long) currentTick, 0, note, 100);
                noteTrack.insertEvent(event);
            }
        });
    }

    public boolean isRecording() {
        return recording;
    }

    public MidiFile stopRecording() {
        Log.i("MidiRecorder", "Recording stopped.");
        recording = false;
        ArrayList<MidiTrack> trackList = new ArrayList<MidiTrack>();
        trackList.add(metaTrack);
        trackList.add(noteTrack);
        // Resolution 480 matches the tick rate used when converting elapsed milliseconds.
        return new MidiFile(480, trackList);
    }
}
