// A small stand-in for the outside MIDI library, written from the app's callers.
// One track of a MidiFile: its notes, sorted by start time.
package com.midilibsheetmusic;

import java.util.ArrayList;
import java.util.List;

public class MidiTrack {
    private final int trackNumber;
    private final List<MidiNote> notes;

    MidiTrack(int trackNumber, List<MidiNote> notes) {
        this.trackNumber = trackNumber;
        this.notes = new ArrayList<MidiNote>(notes);
        // List.sort is stable: notes starting together keep their file order.
        this.notes.sort((a, b) -> Integer.compare(a.getStartTime(), b.getStartTime()));
    }

    public int trackNumber() {
        return trackNumber;
    }

    /** The track's own list: changes to its notes are seen by the MidiFile. */
    public List<MidiNote> getNotes() {
        return notes;
    }
}
