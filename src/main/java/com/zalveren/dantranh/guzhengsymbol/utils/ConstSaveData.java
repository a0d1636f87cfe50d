/*
 * Reads and writes the game's saved numbers, floats and strings, all in one private
 * SharedPreferences file and under the key names declared here. Each getter returns the given
 * default while its key has never been saved, and each save writes one key with apply().
 */
package com.zalveren.dantranh.guzhengsymbol.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's saved values (stars, gifts, spins, settings, best scores), kept in SharedPreferences.
 */
public class ConstSaveData {
    private static final String PREFS_NAME = "guzhengsymbol.gameData";

    public static final String CHECK_NOTIFICATION = "CHECK_NOTIFICATION";
    public static final String CHECK_SHOW_QUANGCAO_GAME = "CHECK_SHOW_QUANGCAO_GAME";
    public static final String DATA_STAR_GAME = "DATA_STAR_GAME";
    public static final String ADS_SUCCESS_GAME_ACTIVITY = "ADS_SUCCESS_GAME_ACTIVITY";
    /**
     * An int value, not a preference key, unlike the other constants here.
     */
    public static final int SOLANSHOWADS_SUCCESS_GAME_ACTIVITY = 3;
    public static final String SPEED_GAME = "SPEED_GAME";
    public static final String SELECT_EFFECT = "SELECT_EFFECT";
    public static final String DATA_INDEX_DAY_DAILY_GAME = "DATA_INDEX_DAY_DAILY_GAME";
    public static final String DATA_INDEX_DAY_GET_DAILY_GAME = "DATA_INDEX_DAY_GET_DAILY_GAME";
    public static final String DATA_SAVE_DAY_DAILY_GAME = "DATA_SAVE_DAY_DAILY_GAME";
    public static final String NUMBER_SPIN_WHEEL_GAME = "NUMBER_SPIN_WHEEL_GAME";
    public static final String DATA_TIME_WAIT_SPIN_LUCKY_GAME = "DATA_TIME_WAIT_SPIN_LUCKY_GAME";
    public static final String DATA_TIME_CURRENT_BEFORE_BACK_SPIN_GAME = "DATA_TIME_CURRENT_BEFORE_BACK_SPIN_GAME";
    public static final String DATA_GAME = "DATA_GAME";

    /**
     * Looks the file up on every call; the platform returns the same SharedPreferences object for
     * the same name, so all callers see each other's saves.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key saved with another type, such as a float under SPEED_GAME read here, makes
     * SharedPreferences throw ClassCastException.
     */
    public static int GetDataTypeNumberByName(Context context, String name, int defValue) {
        return prefs(context).getInt(name, defValue);
    }

    public static void SaveDataTypeNumberByName(Context context, String name, int value) {
        // apply() updates the in-memory values at once, so the next read sees the new value, and
        // writes to disk in the background without reporting failure.
        prefs(context).edit().putInt(name, value).apply();
    }

    public static float GetDataTypeFloatByName(Context context, String name, float defValue) {
        return prefs(context).getFloat(name, defValue);
    }

    public static void SaveDataTypeFloatByName(Context context, String name, float value) {
        prefs(context).edit().putFloat(name, value).apply();
    }

    public static String GetDataTypeStringByName(Context context, String name, String defValue) {
        return prefs(context).getString(name, defValue);
    }

    public static void SaveDataTypeStringByName(Context context, String name, String value) {
        prefs(context).edit().putString(name, value).apply();
    }
}
