/*
 * Plays the guzheng tiles screen on a landscape 800x480dp device. A countdown dialog comes first;
 * then the tiles move on the roll's own thread in real time, so the tests poll getCurrentPulseTime
 * with Thread.sleep instead of only idling the looper. Taps on the PianoRollViewGZTiles score
 * points or count as misses. The pause panel's Replay, the rewarded-video continue after a miss, a
 * song shorter than nine groups, leaving during the countdown, and the game-over screen's best
 * score are each checked. Score, stars and video count live in static ConstantGame fields shared
 * across screens, so tests set them before starting.
 */
package com.zalveren.dantranh.guzhengsymbol.guzhengtiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.NoteTouchEntity;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class TilesGameTest {
    private static final Uri SONG = Uri.parse("file:///android_asset/top100/Cass_Ember__Silver_Rain.mid");

    private Intent songIntent(Class<?> screen) {
        // The song URI is the intent's data, and "MidiTitleID" carries an already formatted name;
        // screen picks which activity the intent targets.
        Intent intent = new Intent(Intent.ACTION_VIEW, SONG, RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("MidiTitleID", "Artist: Title");
        return intent;
    }

    @Test
    public void countdownThenATapOnAFallingTileScores() throws Exception {
        // Reset because the score is static and may hold a value from another test.
        ConstantGame.SCORE_GAME = 0;
        ActivityController<PlayGuzhengTilesActivity> controller =
                Robolectric.buildActivity(PlayGuzhengTilesActivity.class, songIntent(PlayGuzhengTilesActivity.class)).setup();
        PlayGuzhengTilesActivity activity = controller.get();
        PianoManagerGZTiles manager = activity.pianoManager;
        PianoRollViewGZTiles roll = activity.pianoRollView;
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(100);
        // After 100 ms of real time with the countdown still open, the pulse time must still be 0,
        // so the song does not advance during the countdown.
        assertEquals(0, manager.getCurrentPulseTime(), 0);

        // Idling four seconds of looper time runs the countdown until its dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The tiles now fall on the roll's own tick: wait until the first tile is half-way down.
        NoteTouchEntity tile = roll.listNoteTouchs.get(0).getNoteTouchEntities().get(0);
        float y = halfWayDown(roll, manager, tile);
        // The touch lands at the tile's horizontal centre and at its current on-screen height.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (tile.getLeft() + tile.getRight()) / 2f, y, 0));

        assertEquals(1, ConstantGame.SCORE_GAME);
        assertTrue(tile.isCheckTouch());
        // the tapped group leaves the 9 live groups and the song's 10th group (index 9) comes in
        assertSame(roll.listNoteBanDau.get(9), roll.listNoteTouchs.get(8));

        // a new finger (id 0) lands beside the columns while the one finger left of three (id 2)
        // rests where the next tile has come: that tile is hit
        NoteTouchEntity next = roll.listNoteTouchs.get(0).getNoteTouchEntities().get(0);
        y = halfWayDown(roll, manager, next);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 2;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 5;
        at[0].y = y;
        at[1].x = (next.getLeft() + next.getRight()) / 2f;
        at[1].y = y;
        // No pointer-index bits are set in ACTION_POINTER_DOWN, so pointer 0 (id 0, x=5, beside
        // the columns) is the finger that lands; the score must still rise from the other pointer
        // that rests on the tile.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2, ConstantGame.SCORE_GAME);
        assertTrue(next.isCheckTouch());

        // the pause icon's panel: Replay starts the song again at score 0
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 25, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Replay).performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        // The old game is destroyed before the replay intent is built into a new one, so the score
        // checked is the one the new start sets.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(PlayGuzhengTilesActivity.class, replay).setup();
        assertEquals(0, ConstantGame.SCORE_GAME);
    }

    private static float halfWayDown(PianoRollViewGZTiles roll, PianoManagerGZTiles manager, NoteTouchEntity tile) throws InterruptedException {
        // A tile's on-screen y is its drawn middle plus pulse time times pixelsPerPulse. For
        // example, with middle -200, pixelsPerPulse 0.5 and height 480, the loop waits until the
        // pulse time reaches 880. If 10 s of real time pass first, it returns the position at that
        // moment.
        float middle = (tile.getTop() + tile.getBottom()) / 2f;
        long deadline = System.currentTimeMillis() + 10000;
        while (middle + manager.getCurrentPulseTime() * roll.pixelsPerPulse < roll.height / 2f
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(2);
        }
        return (float) (middle + manager.getCurrentPulseTime() * roll.pixelsPerPulse);
    }

    @Test
    public void aMissIsContinuedWithARewardedVideoTwice() throws Exception {
        ActivityController<PlayGuzhengTilesActivity> controller =
                Robolectric.buildActivity(PlayGuzhengTilesActivity.class, songIntent(PlayGuzhengTilesActivity.class)).setup();
        PianoRollViewGZTiles roll = controller.get().pianoRollView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Thread count taken after the countdown, as the baseline for the resumes below.
        int threads = Thread.activeCount();
        for (int video = 0; video < 2; video++) {
            // a tap beside the columns is a miss; a second later the continue offer opens
            roll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, roll.height / 2f, 0));
            // One second after the miss, the continue offer dialog is open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The ad stub posts the whole watched video to the main looper; the four-second idle
            // then runs it and the reward's countdown.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_AdsContinew).performClick();
            // the video is watched to its end; its reward counts down 3-2-1 and the game goes on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // The count is 2 after the first video and 1 after the second.
            assertEquals(2 - video, ConstantGame.NUMBER_WATCH_VIDEO);
            assertFalse(controller.get().isFinishing());
        }
        // each resume replaced the tick's thread instead of adding one
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 s of real time for replaced tick threads to end before comparing with the
        // baseline.
        while (Thread.activeCount() > threads && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(Thread.activeCount() <= threads);
    }

    @Test
    public void aSongOfFewerThanNineNotesIsPlayed() throws Exception {
        // one track of three quarter notes: C4, D4, E4
        File song = File.createTempFile("three", ".mid");
        Files.write(song.toPath(), new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 28,
                0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 0,
                0, (byte) 0x90, 62, 64, 96, (byte) 0x80, 62, 0,
                0, (byte) 0x90, 64, 64, 96, (byte) 0x80, 64, 0,
                0, (byte) 0xFF, 0x2F, 0});
        // A file URI, so the song is read from the temp file's path rather than from the assets.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(song), RuntimeEnvironment.getApplication(), PlayGuzhengTilesActivity.class);
        PlayGuzhengTilesActivity activity = Robolectric.buildActivity(PlayGuzhengTilesActivity.class, intent).setup().get();
        // All three groups are live at once, fewer than the nine a longer song keeps on the roll.
        assertEquals(3, activity.pianoRollView.listNoteTouchs.size());
    }

    @Test
    public void leavingDuringTheCountdownClosesTheGame() {
        ActivityController<PlayGuzhengTilesActivity> controller =
                Robolectric.buildActivity(PlayGuzhengTilesActivity.class, songIntent(PlayGuzhengTilesActivity.class)).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        // Idling for the countdown's length after destroy makes any work it had queued run; an
        // exception there would fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void gameOverShowsTheScoreAndSavesTheBest() {
        // Saved entries are separated by '$' with fields uri|stars|best, so SONG starts with 2
        // stars and a best of 5.
        ConstSaveData.SaveDataTypeStringByName(RuntimeEnvironment.getApplication(), ConstSaveData.DATA_GAME,
                "file:///android_asset/other.mid|4|40$" + SONG + "|2|5");
        ConstantGame.STAR_SONG = 3;
        ConstantGame.SCORE_GAME = 12;
        GameOverGZActivity activity = Robolectric.buildActivity(GameOverGZActivity.class, songIntent(GameOverGZActivity.class)).setup().get();

        assertEquals("12", ((TextView) activity.findViewById(R.id.tv_Score)).getText().toString());
        assertEquals("12", ((TextView) activity.findViewById(R.id.tv_Score_Max)).getText().toString());
        // Ending with score 12 and STAR_SONG 3 rewrites only SONG's entry to |3|12 and shows 12 as
        // both score and best; the other entry is kept as it was.
        assertEquals("file:///android_asset/other.mid|4|40$" + SONG + "|3|12",
                ConstSaveData.GetDataTypeStringByName(activity, ConstSaveData.DATA_GAME, ""));
        assertEquals(0, ConstantGame.SCORE_GAME);
    }
}
