/*
 * Stand-in for the MIDI file library (not served from a registry): written from MidiRecorder and
 * MidiConductor, reading and writing Standard MIDI Files.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.meta.MetaEvent;
import com.leff.midi.event.meta.Tempo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Standard MIDI File: its resolution (ticks per quarter note) and its tracks.
 */
public class MidiFile {

    private final int resolution;
    private final List<MidiTrack> tracks;

    public MidiFile(int resolution, ArrayList<MidiTrack> tracks) {
        this.resolution = resolution;
        this.tracks = tracks;
    }

    /** Reads a Standard MIDI File. */
    public MidiFile(File file) throws IOException {
        tracks = new ArrayList<>();
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            if (in.readInt() != 0x4D546864 || in.readInt() != 6) {
                throw new IOException("Not a MIDI file");
            }
            in.readShort();
            int trackCount = in.readShort();
            resolution = in.readShort();
            for (int i = 0; i < trackCount; i++) {
                if (in.readInt() != 0x4D54726B) {
                    throw new IOException("Track chunk expected");
                }
                byte[] chunk = new byte[in.readInt()];
                in.readFully(chunk);
                tracks.add(readTrack(chunk));
            }
        } finally {
            in.close();
        }
    }

    public int getResolution() {
        return resolution;
    }

    public List<MidiTrack> getTracks() {
        return tracks;
    }

    /** Writes the file as format 1, one chunk per track, each closed by an end-of-track event. */
    public void writeToFile(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, 0x4D546864);
            writeInt(header, 6);
            // Always writes format 1, even for a single track, whereas the library writes format 0
            // when there is only one track.
            writeShort(header, 1);
            writeShort(header, tracks.size());
            writeShort(header, resolution);
            out.write(header.toByteArray());
            for (MidiTrack track : tracks) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                long last = 0;
                for (MidiEvent event : track.getEvents()) {
                    writeVariableLength(body, (int) (event.getTick() - last));
                    event.write(body);
                    last = event.getTick();
                }
                body.write(new byte[]{0, (byte) 0xFF, 0x2F, 0}, 0, 4);
                ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                writeInt(chunk, 0x4D54726B);
                writeInt(chunk, body.size());
                out.write(chunk.toByteArray());
                body.writeTo(out);
            }
        } finally {
            out.close();
        }
    }

    private static MidiTrack readTrack(byte[] data) throws IOException {
        MidiTrack track = new MidiTrack();
        int[] pos = {0};
        long tick = 0;
        int running = 0;
        while (pos[0] < data.length) {
            tick += readVariableLength(data, pos);
            int status = data[pos[0]] & 0xff;
            if (status >= 0x80) {
                pos[0]++;
            } else {
                status = running;
            }
            if (status == 0xFF) {
                int type = data[pos[0]++] & 0xff;
                int length = readVariableLength(data, pos);
                byte[] meta = new byte[length];
                System.arraycopy(data, pos[0], meta, 0, length);
                pos[0] += length;
                if (type == 0x2F) {
                    break;
                }
                track.insertEvent(type == Tempo.TYPE ? new Tempo(tick, ((meta[0] & 0xff) << 16) | ((meta[1] & 0xff) << 8) | (meta[2] & 0xff))
                        : new MetaEvent(tick, type, meta));
            } else if (status == 0xF0 || status == 0xF7) {
                pos[0] += readVariableLength(data, pos);
            } else if (status >= 0x80) {
                running = status;
                int kind = status >> 4;
                int first = data[pos[0]++] & 0xff;
                int second = (kind == 0xC || kind == 0xD) ? 0 : data[pos[0]++] & 0xff;
                // Only note-on and note-off messages become events here. Other channel messages,
                // such as controllers and program changes, are read past and dropped, and
                // system-exclusive data is skipped. The library keeps all of these as events in
                // the track.
                if (kind == 0x9) {
                    track.insertEvent(new NoteOn(tick, status & 0xf, first, second));
                } else if (kind == 0x8) {
                    track.insertEvent(new NoteOff(tick, status & 0xf, first, second));
                }
            } else {
                throw new IOException("Event without status");
            }
        }
        return track;
    }

    private static int readVariableLength(byte[] data, int[] pos) {
        int value = 0;
        int b;
        do {
            b = data[pos[0]++] & 0xff;
            value = (value << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeVariableLength(ByteArrayOutputStream out, int value) {
        int buffer = value & 0x7f;
        while ((value >>= 7) > 0) {
            buffer = (buffer << 8) | 0x80 | (value & 0x7f);
        }
        while (true) {
            out.write(buffer & 0xff);
            if ((buffer & 0x80) == 0) {
                break;
            }
            buffer >>= 8;
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value >> 16);
        writeShort(out, value);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }
}
