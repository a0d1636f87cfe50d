package com.zalveren.dantranh.guzhengsymbol.viewnew;

import android.graphics.Rect;

/**
 * A note position 0..28 of the guzheng and the area of the string it is played on, in unscaled
 * guzheng coordinates.
 */
public class GuzhengKey {
    private final int notePosition;
    private final Rect areaOfKey;

    /**
     * The Rect is kept as passed. Changing it afterwards changes this key's area.
     */
    public GuzhengKey(int notePosition, Rect areaOfKey) {
        this.notePosition = notePosition;
        this.areaOfKey = areaOfKey;
    }

    public Rect getAreaOfKey() {
        return areaOfKey;
    }
}
