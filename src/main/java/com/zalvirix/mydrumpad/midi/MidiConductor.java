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

    private MidiProcessor processor;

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
        if (processor != null) {
            processor.reset();
        }
        processor = new MidiProcessor(score);
        // This instance is registered for NoteOn, NoteOff and MetaEvent; meta events reach onEvent
        // but are only logged.
        processor.registerEventListener(this, NoteOn.class);
        processor.registerEventListener(this, NoteOff.class);
        processor.registerEventListener(this, MetaEvent.class);
        processor.start();
    }

    public void stop() {
        if (processor != null) {
            processor.stop();
        }
    }

    public boolean isRunning() {
        // False until start has been called at least once.
        return processor != null ? processor.isRunning() : false;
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
    public void onStart(boolean fromBeginning) {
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
