/*
 * Pairs a PianoKey with a pressed flag so that a key and its press state can be stored and passed
 * together. Both can be changed after construction.
 */
package com.zalveren.dantranh.guzhengsymbol.entity;

import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoKey;

public class StatusPressPianoKeyEntity {

    private boolean isPress;
    private PianoKey pianoKey;

    public StatusPressPianoKeyEntity(boolean isPress, PianoKey pianoKey) {
        this.isPress = isPress;
        this.pianoKey = pianoKey;
    }

    public boolean isPress() {
        return isPress;
    }

    public void setPress(boolean press) {
        isPress = press;
    }

    public PianoKey getPianoKey() {
        return pianoKey;
    }

    public void setPianoKey(PianoKey pianoKey) {
        this.pianoKey = pianoKey;
    }
}
