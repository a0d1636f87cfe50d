package com.zalveren.dantranh.guzhengsymbol.viewnew;

/**
 * One key of the 88-key piano list. Only white keys get a letter name ("A0".."C8"); a black key's
 * letter name stays null.
 */
public class PianoKey {
    private boolean isBlackKey;
    private int group;
    private int positionOfGroup;
    private boolean isPressed;
    private PianoKeyVoice pianoKeyVoice;
    private String letterName;

    public void setIsBlackKey(boolean isBlackKey) {
        this.isBlackKey = isBlackKey;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setPositionOfGroup(int positionOfGroup) {
        this.positionOfGroup = positionOfGroup;
    }

    public void setIsPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    public void setPianoKeyVoice(PianoKeyVoice pianoKeyVoice) {
        this.pianoKeyVoice = pianoKeyVoice;
    }

    /**
     * This is null for black keys. PianoManager also treats an empty name as missing.
     */
    public String getLetterName() {
        return letterName;
    }

    /**
     * Only white keys get a name. PianoManager uses a missing name to step down to the key below.
     */
    public void setLetterName(String letterName) {
        this.letterName = letterName;
    }
}
