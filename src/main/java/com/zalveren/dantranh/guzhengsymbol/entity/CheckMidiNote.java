package com.zalveren.dantranh.guzhengsymbol.entity;

import com.midilibsheetmusic.MidiNote;

/**
 * Pairs one MidiNote with a flag telling whether it belongs to the Nhac Dem part; both fields are
 * mutable and unchecked.
 */
public class CheckMidiNote {

    private MidiNote midiNotes;
    private boolean isNhacDem; // true: Nhac Dem

    public CheckMidiNote(MidiNote midiNotes, boolean isNhacDem) {
        this.midiNotes = midiNotes;
        this.isNhacDem = isNhacDem;
    }

    public MidiNote getMidiNotes() {
        return midiNotes;
    }

    public void setMidiNotes(MidiNote midiNotes) {
        this.midiNotes = midiNotes;
    }

    public boolean isNhacDem() {
        return isNhacDem;
    }

    public void setNhacDem(boolean nhacDem) {
        isNhacDem = nhacDem;
    }
}
