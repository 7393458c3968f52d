package com.zalvirix.mydrumpad.midi;

import android.util.Log;

import com.b.a.a.a.o;
import com.b.a.a.d_2;
import com.b.a.a.f;
import com.b.a.a.g;
import com.b.a.b.c_2;

import java.io.File;
import java.io.IOException;

/**
 * A conductor for playing MIDI files.
 */
public enum MidiConductor implements com.b.a.b.b_2 {

    INSTANCE;

    private c_2 conductor;

    private MidiListener listener;

    public void startFromFile(File dest) throws IOException {
        com.b.a.a_2 score = new com.b.a.a_2(dest);
        start(score);
    }

    /**
     * Only one c_2 is kept; the previous one receives b() before a new one is built for the given
     * score.
     */
    public void start(com.b.a.a_2 score) {
        if (conductor != null) {
            conductor.b();
        }
        conductor = new c_2(score);
        // This instance is registered for g, f and o; o events reach a(d_2, long) but are only
        // logged.
        conductor.a(this, g.class);
        conductor.a(this, f.class);
        conductor.a(this, o.class);
        conductor.a();
    }

    public void stop() {
        if (conductor != null) {
            conductor.c();
        }
    }

    public boolean isRunning() {
        // False until start has been called at least once.
        return conductor != null ? conductor.d() : false;
    }

    @Override
    public void a(d_2 e, long when) {
        Log.i("MidiConductor", "Event received:" + e.toString());
        if (e instanceof g) {
            g noteOn = (g) e;
            // A g event whose h() is 0 is dispatched as note-off, not as note-on.
            if (noteOn.h() == 0) {
                dispatchNoteOff(noteOn.g());
            } else {
                dispatchNoteOn(noteOn.g());
            }
        } else if (e instanceof f) {
            f noteOff = (f) e;
            dispatchNoteOff(noteOff.g());
        }
    }

    /**
     * setListener must be called before events arrive; neither dispatch method nor b(boolean)
     * checks the listener for null.
     */
    private void dispatchNoteOn(int note) {
        listener.onNoteOn(note);
    }

    private void dispatchNoteOff(int note) {
        listener.onNoteOff(note);
    }

    @Override
    public void a(boolean hasNext) {
        Log.i("MidiConductor", "Conductor started");
    }

    @Override
    public void b(boolean isFinished) {
        Log.i("MidiConductor", "Conductor stopped");
        listener.onStopped();
    }

    public void setListener(MidiListener listener) {
        this.listener = listener;
    }

    public interface MidiListener {
        void onNoteOn(int note);
        void onStopped();
        void onNoteOff(int note);
    }
}
