package com.zalvirix.mydrumpad.midi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.b.a.a.a.n;
import com.b.a.a.a.q;
import com.b.a.a.f;
import com.b.a.a.g;
import com.b.a.b.d_2;

import java.util.ArrayList;

/**
 * A class for recording and generating MIDI tracks from Android events.
 */
public enum MidiRecorder {

    INSTANCE;

    public Handler handler;

    private com.b.a.b_2 metaTrack;

    private com.b.a.b_2 noteTrack;

    private volatile boolean recording;

    private double tickDelta;

    private volatile double currentTick;

    /**
     * The thread that advances currentTick for the current recording.
     */
    private volatile Thread tickThread;

    private long elapsedMillis;

    /**
     * handler is assigned on this looper thread, so recordNote must not be called before that
     * thread has run.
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

        // Each recording starts again from tick 0 with fresh tracks; tracks from an earlier
        // recording are dropped.
        elapsedMillis = 0;
        tickDelta = 0;
        currentTick = 0;
        metaTrack = new com.b.a.b_2();
        noteTrack = new com.b.a.b_2();
        q timeSig = new q();
        timeSig.a(4, 4, 24, 8);
        n tempo = new n();
        tempo.a(120.0F);
        metaTrack.a(timeSig);
        metaTrack.a(tempo);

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
                    tickDelta = d_2.a(nowDiff, 500000, 480);
                    // last is not moved here, so time worth less than one tick keeps adding up
                    // rather than being lost.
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
        // Note events are appended on the looper thread one at a time, in the order they were
        // posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The tick position is truncated, e.g. 12.7 becomes tick 12.
                com.b.a.a.b_2 event = noteOn ?
                        new g((long) currentTick, 0, note, 100)
                        : new f((long) currentTick, 0, note, 100);
                noteTrack.a(event);
            }
        });
    }

    public boolean isRecording() {
        return recording;
    }

    public com.b.a.a_2 stopRecording() {
        Log.i("MidiRecorder", "Recording stopped.");
        // Clearing the flag ends the tick loop; the meta track is listed before the note track.
        recording = false;
        ArrayList<com.b.a.b_2> trackList = new ArrayList<com.b.a.b_2>();
        trackList.add(metaTrack);
        trackList.add(noteTrack);
        return new com.b.a.a_2(480, trackList);
    }
}
