// A small stand-in for the outside MIDI library, written from the app's callers.
// Parses a Standard MIDI File (format 0 or 1) into tracks of notes, all times in pulses (ticks).
package com.midilibsheetmusic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the MThd header, then walks the chunks, skipping any that are not MTrk, and parses each
 * track's events, pairing note-ons and note-offs by channel and key in first-in, first-out order.
 * Notes still held at the end of a track are ended at that track's last tick. Tracks without notes
 * are dropped. The tempo is the first tempo event found across tracks, or 500000 when there is
 * none. The total pulses are the latest note end, or the last event tick when the file has no
 * notes.
 */
public class MidiFile {
    private final byte[] data;
    private final String title;
    private int pos;
    private final List<MidiTrack> tracks = new ArrayList<MidiTrack>();
    private int totalPulses;
    private int quarterNote;
    private int tempo = -1;

    /** Parses the file; throws IllegalArgumentException when the data is not a MIDI file it can read. */
    public MidiFile(byte[] data, String title) {
        this.data = data;
        this.title = title;
        if (!hasMidiHeader(data)) {
            throw error("no MThd header");
        }
        pos = 4;
        int headerLength = readInt(4);
        int format = readInt(2);
        int trackCount = readInt(2);
        quarterNote = readInt(2);
        if (format > 1 || headerLength < 6) {
            throw error("unsupported MIDI format " + format);
        }
        if (quarterNote <= 0 || (quarterNote & 0x8000) != 0) {
            throw error("unsupported time division");
        }
        pos = 8 + headerLength;
        int lastTick = 0;
        int noteEnd = -1;
        int read = 0;
        while (read < trackCount && pos + 8 <= data.length) {
            boolean isTrack = data[pos] == 'M' && data[pos + 1] == 'T' && data[pos + 2] == 'r' && data[pos + 3] == 'k';
            pos += 4;
            int length = readInt(4);
            if (length < 0) {
                throw error("bad chunk length");
            }
            int end = pos + length;
            if (!isTrack) {
                pos = end;
                continue;
            }
            read++;
            List<MidiNote> notes = new ArrayList<MidiNote>();
            lastTick = Math.max(lastTick, readTrack(Math.min(end, data.length), notes));
            pos = end;
            for (MidiNote note : notes) {
                noteEnd = Math.max(noteEnd, note.getStartTime() + note.getDuration());
            }
            if (!notes.isEmpty()) {
                tracks.add(new MidiTrack(tracks.size(), notes));
            }
        }
        if (tempo < 0) {
            tempo = 500000;
        }
        totalPulses = noteEnd >= 0 ? noteEnd : lastTick;
    }

    /** Reads one MTrk body up to end, adds its notes and returns the tick of its last event. */
    private int readTrack(int end, List<MidiNote> notes) {
        Map<Integer, ArrayDeque<MidiNote>> open = new HashMap<Integer, ArrayDeque<MidiNote>>();
        int tick = 0;
        int status = 0;
        while (pos < end) {
            tick += readVarLen();
            int b = readInt(1);
            if (b == 0xFF) {
                int type = readInt(1);
                int length = readVarLen();
                if (type == 0x51 && length == 3 && tempo < 0) {
                    tempo = readInt(3);
                    length = 0;
                }
                pos += length;
                if (type == 0x2F) {
                    break;
                }
                continue;
            }
            if (b == 0xF0 || b == 0xF7) {
                int length = readVarLen();
                pos += length;
                continue;
            }
            if (b >= 0x80) {
                status = b;
            } else if (status == 0) {
                throw error("data byte without status");
            } else {
                pos--; // running status: b was the first data byte
            }
            int command = status & 0xF0;
            int channel = status & 0x0F;
            if (command >= 0xF0) {
                throw error("bad status byte");
            }
            int number = readInt(1);
            int velocity = (command == 0xC0 || command == 0xD0) ? 0 : readInt(1);
            Integer key = channel * 128 + number;
            if (command == 0x90 && velocity > 0) {
                MidiNote note = new MidiNote(tick, channel, number, 0);
                notes.add(note);
                open.computeIfAbsent(key, k -> new ArrayDeque<MidiNote>()).add(note);
            } else if (command == 0x80 || command == 0x90) {
                ArrayDeque<MidiNote> held = open.get(key);
                if (held != null && !held.isEmpty()) {
                    held.poll().NoteOff(tick);
                }
            }
        }
        for (ArrayDeque<MidiNote> held : open.values()) {
            for (MidiNote note : held) {
                note.NoteOff(tick);
            }
        }
        return tick;
    }

    private int readInt(int bytes) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            if (pos >= data.length) {
                throw error("unexpected end of data");
            }
            value = (value << 8) | (data[pos++] & 0xFF);
        }
        return value;
    }

    private int readVarLen() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = readInt(1);
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw error("bad variable-length number");
    }

    private IllegalArgumentException error(String why) {
        return new IllegalArgumentException("Cannot read MIDI file " + title + ": " + why);
    }

    /** True when the data starts with "MThd". */
    public static boolean hasMidiHeader(byte[] data) {
        return data != null && data.length >= 4
                && data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd';
    }

    /** The tracks that have notes, numbered 0..n-1 in file order; always the same list. */
    public List<MidiTrack> getTracks() {
        return tracks;
    }

    public int getTotalPulses() {
        return totalPulses;
    }

    public void setTotalPulses(int totalPulses) {
        this.totalPulses = totalPulses;
    }

    /** Pulses (ticks) per quarter note. */
    public int getQuarterNote() {
        return quarterNote;
    }

    /** The first tempo of the file in microseconds per quarter note (500000 when none is given). */
    public int getTempo() {
        return tempo;
    }
}
