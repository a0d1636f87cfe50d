package com.zalveren.dantranh.guzhengsymbol.viewnew;

/**
 * The solfege name of a piano key. Black keys take the name of the white key below them.
 */
public enum PianoKeyVoice {
    /**
     * The constants are in scale order, so ordinal() is 0 for DO and 6 for SI.
     */
    DO, RE, MI, FA, SO, LA, SI
}
