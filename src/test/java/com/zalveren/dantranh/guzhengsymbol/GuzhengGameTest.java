/*
 * Plays MIDI songs from the assets in the main game screen and checks its three play modes, the
 * end-of-song result screen and its star rewards. Each test opens a song as an ACTION_VIEW intent,
 * waits past the loading delay, then plucks strings by drawing the window and dispatching a
 * down-up touch at a string's screen position. A pluck is detected through the Robolectric shadow
 * of the view's private SoundPool, using the string-to-sample table. The game's progress is read
 * from the manager's pulse time, its list of correct notes and the roll view's per-string focus
 * flags. FreePlayTest also uses the static helpers here.
 */
package com.zalveren.dantranh.guzhengsymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class GuzhengGameTest {
    private static final Uri SONG = Uri.parse("file:///android_asset/anime/Mika_Sorano__Lantern_Festival.mid");
    private static final Uri SHORT_SONG = Uri.parse("file:///android_asset/nhacnuocngoai/Pia_Lund__Salt_and_Honey.mid");
    // The string samples, string 0 (lowest) to 20.
    private static final int[] STRING_SOUNDS = {
            R.raw.guzheng_1_1, R.raw.guzheng_1_2, R.raw.guzheng_1_3, R.raw.guzheng_1_5, R.raw.guzheng_1_6,
            R.raw.guzheng_2_1, R.raw.guzheng_2_2, R.raw.guzheng_2_3, R.raw.guzheng_2_5, R.raw.guzheng_2_6,
            R.raw.guzheng_3_1, R.raw.guzheng_3_2, R.raw.guzheng_3_3, R.raw.guzheng_3_5, R.raw.guzheng_3_6,
            R.raw.guzheng_4_1, R.raw.guzheng_4_2, R.raw.guzheng_4_3, R.raw.guzheng_4_5, R.raw.guzheng_4_6,
            R.raw.guzheng_5_1};

    // The screens' AsyncTasks run in line, their results come through the main looper: no race with a thread.
    @Before
    public void runAsyncTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Opens the song as the song list does; the game waits 3 s for its sounds, then starts. */
    private MainActivity startSong(Uri song, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, song, RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("MidiTitleID", title);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 4 s is one second past the game's 3 s sound wait, so the song has started when this
        // returns.
        idle(4000);
        return activity;
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs each task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the screen (a guzheng maps touches through its last drawn clip), then touches (x, y) of the guzheng. */
    static void touch(View screen, View guzheng, float x, float y) {
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point and instant: a tap with no movement.
        guzheng.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        guzheng.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Plucks string s a third of the way down the guzheng. */
    static void pluck(View screen, GuzhengView guzheng, int s) {
        float scale = guzheng.getScaleZoomPiano();
        touch(screen, guzheng, guzheng.listSpaceHeight[s] * scale - guzheng.getScrollX(), guzheng.mHeight / 3 * scale);
    }

    /** Whether the guzheng view (GuzhengView or GuzhengView2) sounded string s's sample. */
    static boolean played(View guzheng, int s) {
        SoundPool pool = ReflectionHelpers.getField(guzheng, "soundPool");
        // Maps s to its sample through STRING_SOUNDS, so that table's order decides which string
        // is reported. The check is whether that resource was ever played on this pool, not
        // whether it was the latest sound.
        return shadowOf(pool).wasResourcePlayed(STRING_SOUNDS[s]);
    }

    private static int focusedString(MainActivity activity) {
        // Returns the lowest focused string, 0 to 20, or -1 when no string waits for a pluck.
        for (int s = 0; s < 21; s++) {
            if (activity.pianoRollView.listCheckFocusTouchs[s]) return s;
        }
        return -1;
    }

    private static void choosePlayMode(MainActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spinnerPlayMode)).setSelection(position);
        // The spinner's selection listener runs through the looper, so a short idle applies the
        // mode before it is read.
        idle(30);
    }

    private static int stars() {
        return ConstSaveData.GetDataTypeNumberByName(RuntimeEnvironment.getApplication(), ConstSaveData.DATA_STAR_GAME, 0);
    }

    @Test
    public void songWaitsForThePlayerAndOnlyAPluckOnTheFocusedStringScores() {
        MainActivity activity = startSong(SONG, "Mika Sorano: Lantern Festival");
        PianoManager manager = activity.pianoManager;
        View screen = activity.getWindow().getDecorView();
        assertEquals(PianoManager.PlayMode.FOLLOW_YOU, manager.getPlayMode());
        int s = focusedString(activity);
        assertTrue(s >= 0);
        double waiting = manager.getCurrentPulseTime();

        // Three strings away, wrapping past 20: a focus on 19 gives 1, so the wrong string always
        // differs from the focused one.
        int wrong = (s + 3) % 21;
        pluck(screen, activity.mGuzhengView, wrong);
        assertTrue(played(activity.mGuzhengView, wrong));
        idle(1000);
        assertEquals(0, manager.pianoPlaying.correctNotes.size());
        // Exact equality: in FOLLOW_YOU the song clock stays still while the wrong pluck is
        // ignored.
        assertEquals(waiting, manager.getCurrentPulseTime(), 0);

        pluck(screen, activity.mGuzhengView, s);
        // The score rises during the pluck itself, before any idle; the clock moves on only once
        // the looper runs.
        assertEquals(1, manager.pianoPlaying.correctNotes.size());
        idle(100);
        assertTrue(manager.getCurrentPulseTime() > waiting);
    }

    @Test
    public void rhythmTapMovesToTheNextNoteOnEachTap() {
        MainActivity activity = startSong(SONG, "Mika Sorano: Lantern Festival");
        PianoManager manager = activity.pianoManager;
        View screen = activity.getWindow().getDecorView();
        // Spinner position 1 is rhythm tap; position 2, used below, is play along.
        choosePlayMode(activity, 1);
        assertEquals(PianoManager.PlayMode.RYTHM_TAP, manager.getPlayMode());
        for (int tap = 1; tap <= 2; tap++) {
            double before = manager.getCurrentPulseTime();
            pluck(screen, activity.mGuzhengView, focusedString(activity));
            // the time jumps to the next note at once, which waits on its string
            assertTrue(manager.getCurrentPulseTime() > before);
            assertEquals(tap, manager.pianoPlaying.correctNotes.size());
            idle(30);
            // After 30 ms the next note's string is focused, ready for the next tap.
            assertTrue(focusedString(activity) >= 0);
        }
    }

    @Test
    public void playAlongPlaysTheMelodyByItselfAtTheMenusSpeed() {
        MainActivity activity = startSong(SONG, "Mika Sorano: Lantern Festival");
        PianoManager manager = activity.pianoManager;
        int first = focusedString(activity);
        choosePlayMode(activity, 2);
        assertEquals(PianoManager.PlayMode.PLAY_ALONG, manager.getPlayMode());
        double start = manager.getCurrentPulseTime();
        idle(1000);
        double normal = manager.getCurrentPulseTime() - start;
        assertTrue(normal > 0);
        assertTrue(played(activity.mGuzhengView, first));
        // In play along no string waits for the player, so none is focused.
        assertEquals(-1, focusedString(activity));

        // the menu's speed panel, slider dragged to its right end: 200%
        activity.findViewById(R.id.ll_Speed).performClick();
        SeekBar slider = activity.mpopup.getContentView().findViewById(R.id.seekBarSpeed);
        slider.setProgress(slider.getMax());
        // setProgress alone does not call onStopTrackingTouch, so the test calls it as a released
        // drag would; the new speed takes effect from there.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("Speed: 200%", ((TextView) activity.mpopup.getContentView().findViewById(R.id.textViewSpeed)).getText().toString());
        start = manager.getCurrentPulseTime();
        idle(1000);
        // Within 10%: if the first second moved 480 pulses, anything from 912 to 1008 pulses
        // passes.
        assertEquals(2 * normal, manager.getCurrentPulseTime() - start, normal * 0.1);
        assertEquals(0, manager.pianoPlaying.correctNotes.size());
    }

    @Test
    public void songEndOpensTheResultWithScoreAndStarsThenReplayOrNewSong() {
        MainActivity activity = startSong(SHORT_SONG, "Pia Lund: Salt and Honey");
        // The only pluck the player makes; play along then runs the rest of the song without
        // scoring.
        pluck(activity.getWindow().getDecorView(), activity.mGuzhengView, focusedString(activity));
        choosePlayMode(activity, 2);
        // 12 s is enough for this short song to reach its end in play along.
        idle(12000);

        // one star at a third of the song, one at two thirds
        assertEquals(2, stars());
        assertEquals(2, activity.pianoRollView.NUMBER_STAR);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(WinLoseGameActivity.class.getName(), result.getComponent().getClassName());

        WinLoseGameActivity win = Robolectric.buildActivity(WinLoseGameActivity.class, result).setup().get();
        // Building the result screen adds one more star to the two earned during the song.
        assertEquals(3, stars());
        // the song opens on a chord: plucking one of its strings plays and scores both
        assertEquals("2", ((TextView) win.findViewById(R.id.tvScore)).getText().toString());
        assertEquals("Salt and Honey", ((TextView) win.findViewById(R.id.tvBaiHat)).getText().toString().trim());
        assertEquals("Pia Lund", ((TextView) win.findViewById(R.id.tvCaSi)).getText().toString());

        win.findViewById(R.id.btnReplay).performClick();
        assertTrue(win.isFinishing());
        Intent replay = shadowOf(win).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(SHORT_SONG, replay.getData());
        assertEquals("Pia Lund: Salt and Honey", replay.getStringExtra("MidiTitleID"));

        // new song closes the result, back to the song list
        WinLoseGameActivity again = Robolectric.buildActivity(WinLoseGameActivity.class, result).setup().get();
        // The second result screen is built from the same intent because the first one finished on
        // replay.
        again.findViewById(R.id.btnNewSong).performClick();
        assertTrue(again.isFinishing());
        // New song finishes without starting another screen, so the song list below it takes over.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void resultsX2StarVideoAddsTheBonusOnce() {
        Intent result = new Intent(Intent.ACTION_VIEW, SHORT_SONG, RuntimeEnvironment.getApplication(), WinLoseGameActivity.class);
        result.putExtra("INFO_SONG", "Pia Lund: Salt and Honey");
        result.putExtra("CORRECTLY_SONG", "5");
        WinLoseGameActivity win = Robolectric.buildActivity(WinLoseGameActivity.class, result).setup().get();
        // Opening the result screen alone saves one star to a fresh balance.
        assertEquals(1, stars());

        win.findViewById(R.id.rl_ButtonX2Star).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnVideoAds).performClick();
        // Runs the posted reward step that follows the video's end.
        idle(100);
        // the rewarded video, watched to its end, adds the 6 stars its dialog announces
        assertEquals(7, stars());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The count text has a leading space, and it is matched exactly.
        assertEquals(" 6", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCountStar)).getText().toString());
        // The x2 button is hidden after the reward, so the bonus cannot be claimed twice.
        assertEquals(View.GONE, win.findViewById(R.id.rl_ButtonX2Star).getVisibility());
    }
}
