/*
 * Holds the state of one note entry: a column index, four edge coordinates, the MidiNote it came
 * from, an index number, a second top/bottom pair, and a flag. Every field has a plain getter and
 * setter that do no checks.
 */
package com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles;

import com.midilibsheetmusic.MidiNote;

public class NoteTouchEntity {
    private int indexColumn;
    /**
     * These are set apart from topRectange and bottomRectange, so a caller can keep two separate
     * vertical ranges for one entry.
     */
    private float left, top, right, bottom;
    /**
     * Stored by reference as given. Nothing here checks for null.
     */
    private MidiNote midiNote;
    private int indexNote;
    /**
     * Nothing checks that top is above bottom or that left is less than right, in either pair.
     * Callers must keep the order they need.
     */
    private float topRectange, bottomRectange;
    /**
     * Always false when the object is built. It changes only when a caller uses setCheckTouch.
     */
    private boolean checkTouch;

    /**
     * Arguments map to fields in the order they are declared, apart from checkTouch. Because four
     * floats sit next to each other, swapping top and bottom (or left and right) still compiles
     * and gives no error.
     */
    public NoteTouchEntity(int indexColumn, float left, float top, float right, float bottom, MidiNote midiNote, int indexNote, float topRectange, float bottomRectange) {
        this.indexColumn = indexColumn;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.midiNote = midiNote;
        this.indexNote = indexNote;
        this.topRectange = topRectange;
        this.bottomRectange = bottomRectange;
        this.checkTouch = false;
    }

    public int getIndexColumn() {
        return indexColumn;
    }

    public void setIndexColumn(int indexColumn) {
        this.indexColumn = indexColumn;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public MidiNote getMidiNote() {
        return midiNote;
    }

    public void setMidiNote(MidiNote midiNote) {
        this.midiNote = midiNote;
    }

    public int getIndexNote() {
        return indexNote;
    }

    public void setIndexNote(int indexNote) {
        this.indexNote = indexNote;
    }

    public float getTopRectange() {
        return topRectange;
    }

    public void setTopRectange(float topRectange) {
        this.topRectange = topRectange;
    }

    public float getBottomRectange() {
        return bottomRectange;
    }

    public void setBottomRectange(float bottomRectange) {
        this.bottomRectange = bottomRectange;
    }

    public boolean isCheckTouch() {
        return checkTouch;
    }

    public void setCheckTouch(boolean checkTouch) {
        this.checkTouch = checkTouch;
    }
}
