package com.zalveren.dantranh.guzhengsymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class GuzhengGameTest {
    private static final Uri SONG = Uri.parse("file:///android_asset/anime/Mika_Sorano__Lantern_Festival.mid");

    private MainActivity startSong() {
        Intent intent = new Intent(Intent.ACTION_VIEW, SONG, RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("MidiTitleID", "Mika Sorano: Lantern Festival");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(4000);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Draws the screen once (the guzheng maps touches through its last drawn clip), then plucks string s.
    private static void pluck(View screen, GuzhengView guzheng, int s) {
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        float scale = guzheng.getScaleZoomPiano();
        float x = guzheng.listSpaceHeight[s] * scale - guzheng.getScrollX();
        float y = guzheng.mHeight / 3 * scale;
        long t = SystemClock.uptimeMillis();
        guzheng.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        guzheng.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int focusedString(MainActivity activity) {
        for (int s = 0; s < 21; s++) {
            if (activity.pianoRollView.listCheckFocusTouchs[s]) return s;
        }
        return -1;
    }

    private static boolean played(int rawSound) {
        return ((ShadowSoundPool) shadowOf(new SoundPool.Builder().build())).wasResourcePlayed(rawSound);
    }

    @Test
    public void songWaitsForThePlayerAndAPluckOnTheFocusedStringScores() {
        MainActivity activity = startSong();
        PianoManager manager = activity.pianoManager;
        assertEquals(PianoManager.PlayMode.FOLLOW_YOU, manager.getPlayMode());
        int s = focusedString(activity);
        assertTrue(s >= 0);
        double waiting = manager.getCurrentPulseTime();
        idle(1000);
        assertEquals(waiting, manager.getCurrentPulseTime(), 0);

        pluck(activity.getWindow().getDecorView(), activity.mGuzhengView, s);
        assertEquals(1, manager.pianoPlaying.correctNotes.size());
        idle(100);
        assertTrue(manager.getCurrentPulseTime() > waiting);
    }
}
