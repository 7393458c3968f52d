package com.zalvirix.mydrumpad.midi;

import android.util.Log;

import com.leff.midi.MidiFile;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.meta.MetaEvent;
import com.leff.midi.util.MidiEventListener;
import com.leff.midi.util.MidiProcessor;

import java.io.File;
import java.io.IOException;

/**
 * A conductor for playing MIDI files.
 */
public enum MidiConductor implements MidiEventListener {

    INSTANCE;

    private MidiProcessor conductor;

    private MidiListener listener;

    public void startFromFile(File dest) throws IOException {
        MidiFile score = new MidiFile(dest);
        start(score);
    }

    /**
     * Only one MidiProcessor is kept; the previous one is reset before a new one is built for the
     * given score.
     */
    public void start(MidiFile score) {
        if (conductor != null) {
            conductor.reset();
        }
        conductor = new MidiProcessor(score);
        // This instance is registered for NoteOn, NoteOff and MetaEvent; meta events reach onEvent
        // but are only logged.
        conductor.registerEventListener(this, NoteOn.class);
        conductor.registerEventListener(this, NoteOff.class);
        conductor.registerEventListener(this, MetaEvent.class);
        conductor.start();
    }

    public void stop() {
        if (conductor != null) {
            conductor.stop();
        }
    }

    public boolean isRunning() {
        // False until start has been called at least once.
        return conductor != null ? conductor.isRunning() : false;
    }

    @Override
    public void onEvent(MidiEvent e, long when) {
        Log.i("MidiConductor", "Event received:" + e.toString());
        if (e instanceof NoteOn) {
            NoteOn noteOn = (NoteOn) e;
            // A NoteOn event whose velocity is 0 is dispatched as note-off, not as note-on.
            if (noteOn.getVelocity() == 0) {
                dispatchNoteOff(noteOn.getNoteValue());
            } else {
                dispatchNoteOn(noteOn.getNoteValue());
            }
        } else if (e instanceof NoteOff) {
            NoteOff noteOff = (NoteOff) e;
            dispatchNoteOff(noteOff.getNoteValue());
        }
    }

    /**
     * setListener must be called before events arrive; neither dispatch method nor onStop
     * checks the listener for null.
     */
    private void dispatchNoteOn(int note) {
        listener.onNoteOn(note);
    }

    private void dispatchNoteOff(int note) {
        listener.onNoteOff(note);
    }

    @Override
    public void onStart(boolean hasNext) {
        Log.i("MidiConductor", "Conductor started");
    }

    @Override
    public void onStop(boolean isFinished) {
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
