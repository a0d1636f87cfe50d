/*
 * Pairs one MidiNote with a flag telling whether it is a Nhac Dem note, so a single list can hold
 * both kinds. Both fields can be replaced through the setters, and neither is checked for null.
 */
package com.zalveren.dantranh.guzhengsymbol.entity;

import com.midilibsheetmusic.MidiNote;

public class CheckMidiNote {

    private MidiNote midiNote;
    private boolean isNhacDem; // true: Nhac Dem

    public CheckMidiNote(MidiNote midiNote, boolean isNhacDem) {
        this.midiNote = midiNote;
        this.isNhacDem = isNhacDem;
    }

    public MidiNote getMidiNote() {
        return midiNote;
    }

    public void setMidiNote(MidiNote midiNote) {
        this.midiNote = midiNote;
    }

    public boolean isNhacDem() {
        return isNhacDem;
    }

    public void setNhacDem(boolean nhacDem) {
        isNhacDem = nhacDem;
    }
}
