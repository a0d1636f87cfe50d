package com.zalveren.dantranh.guzhengsymbol.guzhengtiles;

import android.app.Activity;
import android.content.Context;

import com.zalveren.dantranh.guzhengsymbol.GuzhengView;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager;

/**
 * The tiles game's accompaniment ("nhạc đệm") player. With no roll of its own every track is
 * accompaniment: on PLAYTAPDANH its timer sounds the song's notes softly on the guzheng at the
 * song's tempo, STOP stops it and goes back to the start.
 */
public class PianoManagerDemGZTiles extends PianoManager {

    /**
     * The null roll view and null activity make every track accompaniment and let the timer stop
     * by itself at the song's end. listPiano comes from the tiles roll instead.
     */
    public PianoManagerDemGZTiles(Context context, PianoRollViewGZTiles pianoRollView, GuzhengView guzhengView, PlayGuzhengTilesActivity activity) {
        super(null, guzhengView, null);
        listPiano = pianoRollView.listPiano;
    }

    /** Plays at the speed the player saved in the guzheng game. */
    public void initOptions(Activity activity) {
        // The speed is 1 when none has been saved.
        setPlaySpeed(ConstSaveData.GetDataTypeFloatByName(activity, ConstSaveData.SPEED_GAME, 1));
    }
}
