/*
 * Groups MIDI notes into two lists, the Nhac Dem notes and the main notes, so that both can be
 * passed around as one value.
 */
package com.zalveren.dantranh.guzhengsymbol.entity;

import com.midilibsheetmusic.MidiNote;

import java.util.ArrayList;

public class FullMidiNote {

    private ArrayList<MidiNote> midiNoteNhacDems;
    private ArrayList<MidiNote> midiNoteMains;

    /**
     * The lists are stored as given and are not copied, so later changes the caller makes to them
     * show through the getters.
     */
    public FullMidiNote(ArrayList<MidiNote> midiNoteNhacDems,
                        ArrayList<MidiNote> midiNoteMains) {
        this.midiNoteNhacDems = midiNoteNhacDems;
        this.midiNoteMains = midiNoteMains;
    }

    public ArrayList<MidiNote> getMidiNoteNhacDems() {
        return midiNoteNhacDems;
    }

    public void setMidiNoteNhacDems(ArrayList<MidiNote> midiNoteNhacDems) {
        this.midiNoteNhacDems = midiNoteNhacDems;
    }

    public ArrayList<MidiNote> getMidiNoteMains() {
        return midiNoteMains;
    }

    public void setMidiNoteMains(ArrayList<MidiNote> midiNoteMains) {
        this.midiNoteMains = midiNoteMains;
    }
}
