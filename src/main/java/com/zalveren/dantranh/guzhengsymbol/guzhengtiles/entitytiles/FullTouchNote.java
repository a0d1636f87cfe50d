/*
 * Holds one index number together with a list of NoteTouchEntity objects and a flag that starts
 * false and changes only through its setter. The object keeps the list reference it was given, so
 * later changes made through that reference show up here.
 */
package com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles;

import java.util.ArrayList;

public class FullTouchNote {
    private int indexNote;
    /**
     * This may be null if null was passed in. Each NoteTouchEntity in the list also stores its own
     * indexNote, and nothing here keeps it equal to this object's indexNote.
     */
    private ArrayList<NoteTouchEntity> noteTouchEntities;
    private boolean checkAllTouch;

    public FullTouchNote(int indexNote, ArrayList<NoteTouchEntity> noteTouchEntities) {
        this.indexNote = indexNote;
        this.noteTouchEntities = noteTouchEntities;
        this.checkAllTouch = false;
    }

    public int getIndexNote() {
        return indexNote;
    }

    public void setIndexNote(int indexNote) {
        this.indexNote = indexNote;
    }

    public ArrayList<NoteTouchEntity> getNoteTouchEntities() {
        return noteTouchEntities;
    }

    public void setNoteTouchEntities(ArrayList<NoteTouchEntity> noteTouchEntities) {
        this.noteTouchEntities = noteTouchEntities;
    }

    public boolean isCheckAllTouch() {
        return checkAllTouch;
    }

    public void setCheckAllTouch(boolean checkAllTouch) {
        this.checkAllTouch = checkAllTouch;
    }
}
