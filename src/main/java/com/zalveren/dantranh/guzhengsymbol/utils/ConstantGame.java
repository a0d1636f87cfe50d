/*
 * Static holders for state shared across the game's screens: the play-mode and instrument-type
 * enums, intent extra keys, static references to the current activities, and mutable counters that
 * other classes read and change at run time.
 */
package com.zalveren.dantranh.guzhengsymbol.utils;

import com.zalveren.dantranh.guzhengsymbol.ChooseSongGameActivity;
import com.zalveren.dantranh.guzhengsymbol.MainActivity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.GameOverGZActivity;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoKey;

import java.util.ArrayList;

public class ConstantGame {
    /**
     * 88 is the key count of a standard full piano keyboard.
     */
    public static final int PIANO_COUNT = 88;


    public enum DanhMucChoosePlaying {DM_TILES, DM_TILES_CIRCLE, PLAYINGTILES}

    //LOAI DAN
    public enum DanhMucLoaiDan {NORMAL, DANDON, DANDOI}

    /**
     * Intent extra key under which the song title, the FileUri's toString, is passed to the
     * game-over screen.
     */
    public static final String MIDI_TITLE_ID = "MidiTitleID";

    public static String TITLE_SONG = "";
    public static final String CORRECTLY_SONG = "CORRECTLY_SONG";
    /**
     * A single mutable list held statically, so every user of it sees the same contents.
     */
    public static ArrayList<PianoKey> pressedView1Keys = new ArrayList<>();

    public static DanhMucChoosePlaying TypeSelectDanhMucChoosePlaying;
    public static DanhMucLoaiDan TypeSelectDanhMucLoaiDan;
    public static MainActivity instancePianoActivity = null;
    public static GameOverGZActivity instanceGameOverActivity = null;
    public static ChooseSongGameActivity instanceChooseSongGameActivity = null;
    public static boolean isLoadingSound = false;
    public static String PATH_ASSERT_DEFAULT = "file:///android_asset/";
    public static boolean isFirstLoadEffect = false;
    public static int TYPE_VIDEO_CHON_SONG_AND_FIND_ALL = -1;
    public static boolean IS_CHEDO_VOTAN = false;
    public static int COUNT_LOOP_CHEDO_VOTAN = -1;
    public static int STAR_SONG = 0;
    public static int SCORE_GAME = 0;
    public static int SPACE_TOTAL_SONG_GAME = 200;
    /**
     * Rewarded-video continues left; shown in the continue dialog and lowered by one per reward in
     * ViewDialogs.rewardContinewGame, never below zero there.
     */
    public static int NUMBER_WATCH_VIDEO = 3;
    public static double CURRENT_TIME_CONTINEW = 200;

    public static final String INFO_SONG = "INFO_SONG";

    public static String OTHER_SONG = "";
}
