/*
 * Holds a MidiNote with an int count, an int key index and two floats named top and bottom. All of
 * them are set in the constructor and can each be changed through a getter and setter pair. No
 * field is validated.
 */
package com.zalveren.dantranh.guzhengsymbol.entity;

import com.midilibsheetmusic.MidiNote;

public class IndexKeyMidiNoteEntity {

    private int count;
    private int indexKey;
    private MidiNote  midiNote;
    private float mTop;
    private float mBottom;

    /**
     * count comes before indexKey and both are int, so swapping them at a call site still compiles
     * and gives no warning.
     */
    public IndexKeyMidiNoteEntity(int count,int indexKey, MidiNote midiNote, float mTop, float mBottom) {
        this.count = count;
        this.indexKey = indexKey;
        this.midiNote = midiNote;
        this.mTop = mTop;
        this.mBottom = mBottom;
    }

    public int getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(int indexKey) {
        this.indexKey = indexKey;
    }

    public MidiNote getMidiNote() {
        return midiNote;
    }

    public void setMidiNote(MidiNote midiNote) {
        this.midiNote = midiNote;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getmTop() {
        return mTop;
    }

    public void setmTop(float mTop) {
        this.mTop = mTop;
    }

    public float getmBottom() {
        return mBottom;
    }

    public void setmBottom(float mBottom) {
        this.mBottom = mBottom;
    }
}
