/*
 * Ties a PianoKey to an int blackOrWhite code. Nothing here limits the code's values, so the
 * meaning of each number is up to the code that creates these objects.
 */
package com.zalveren.dantranh.guzhengsymbol.entity;

import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoKey;

public class PianoKeyEntity {

    private int blackOrWhite;
    private PianoKey pianoKey;

    public PianoKeyEntity(int blackOrWhite, PianoKey pianoKey) {
        this.blackOrWhite = blackOrWhite;
        this.pianoKey = pianoKey;
    }

    public int getBlackOrWhite() {
        return blackOrWhite;
    }

    public void setBlackOrWhite(int blackOrWhite) {
        this.blackOrWhite = blackOrWhite;
    }

    public PianoKey getPianoKey() {
        return pianoKey;
    }

    public void setPianoKey(PianoKey pianoKey) {
        this.pianoKey = pianoKey;
    }
}
