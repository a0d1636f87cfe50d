/*
 * Covers the free-play guzhengs played outside a song: the single guzheng opened from the
 * launcher's third tab, and the double guzheng opened from the game menu or built directly. Tests
 * build each screen, wait out its loading, draw the window and then dispatch synthetic touches to
 * a guzheng view. Whether a string sounded is read from its SoundPool shadow through
 * GuzhengGameTest.played. The Streams shadow, used only by the bending test, gives each play its
 * own stream id and records setRate calls, so a pitch bend can be tied to the note it changes.
 * Touches with several fingers go through send, which builds a MotionEvent with one pointer per
 * (x, y) pair.
 */
package com.zalveren.dantranh.guzhengsymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi",
        shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Sandbox.class})
public class FreePlayTest {
    // The screens' AsyncTasks run in line, their results come through the main looper: no race with a thread.
    @Before
    public void runAsyncTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    // Same as GuzhengGameTest.pluck but for the upper guzheng's view type: x is string s's content
    // position times the zoom, minus the scroll.
    private static void pluck(View screen, GuzhengView2 guzheng, int s) {
        float scale = guzheng.getScaleZoomPiano();
        GuzhengGameTest.touch(screen, guzheng, guzheng.listSpaceHeight[s] * scale - guzheng.getScrollX(), guzheng.mHeight / 3 * scale);
    }

    /** Robolectric's SoundPool, but each play gets a stream id of its own and the rate last set on each stream is kept. */
    @Implements(SoundPool.class)
    public static class Streams extends ShadowSoundPool {
        /**
         * Stream ids start above 100: the first play returns 101, the next 102, so lastStream is
         * always the id of the most recent play.
         */
        int lastStream = 100;
        final Map<Integer, Float> rates = new HashMap<>();

        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            // The super call keeps the base shadow's record of played sounds, which played()
            // relies on; only the returned id differs.
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
            return ++lastStream;
        }

        @Implementation
        protected void setRate(int streamID, float rate) {
            // Records the rate instead of applying it, so the test can read the last rate set for
            // a given stream; a stream never bent has no entry.
            rates.put(streamID, rate);
        }
    }

    /** Opens the two guzhengs as the game menu does. */
    private static ActivityController<DoubleGuzhengActivity> openDouble() {
        // Both settings are static, so they are set here before setup rather than inherited from
        // whatever an earlier screen or test stored.
        ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.DANDOI;
        ConstantGame.instancePianoActivity = null;
        return Robolectric.buildActivity(DoubleGuzhengActivity.class).setup();
    }

    /** Where content x of a guzheng (either view) shows on screen, at its zoom and scroll. */
    private static float screenX(View guzheng, float x) {
        float scale = ReflectionHelpers.getField(guzheng, "mScaleFactor");
        // Example: content x 100 at scale 1.5 with scroll 20 shows at 100 * 1.5 - 20 = 130.
        return x * scale - guzheng.getScrollX();
    }

    private static float stringX(View guzheng, int s) {
        // The string's content x is its entry in the view's listSpaceHeight array, read by
        // reflection so the same code serves both guzheng view types.
        return screenX(guzheng, ((int[]) ReflectionHelpers.getField(guzheng, "listSpaceHeight"))[s]);
    }

    /** Sends one touch event with a finger at each (x, y) pair; the screen is drawn first, as the guzheng maps touches through its last drawn clip. */
    private static void send(View screen, View guzheng, int action, float... xy) {
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // xy holds flat pairs, so n is the finger count; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal indices, so finger 0 keeps id 0 across the down, pointer-down,
            // move and up events a test sends.
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The two 1s are the x and y precision, and
        // the zeros leave meta state, buttons, device, edge flags, source and flags unset.
        guzheng.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static <T extends Activity> T startNext(Activity caller, Class<T> type) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        // 3.5 s covers the loading wait; the loading-dialog test expects the dialog to be closed
        // after the same span.
        GuzhengGameTest.idle(3500);
        return activity;
    }

    @Test
    public void singleGuzhengTabOpensAGuzhengWhoseStringsSound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseSongGameActivity launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        // Choosing the third tab does not stay on it: it starts the single guzheng screen, and the
        // host falls back to the first tab, as the next assertion checks.
        launcher.getTabHost().setCurrentTab(2);
        GuzhengGameTest.idle(100);
        assertEquals(0, launcher.getTabHost().getCurrentTab());
        SingleGuzhengActivity single = startNext(launcher, SingleGuzhengActivity.class);

        GuzhengView guzheng = single.findViewById(R.id.KeyboardGZView);
        View screen = single.getWindow().getDecorView();
        GuzhengGameTest.pluck(screen, guzheng, 7);
        assertTrue(GuzhengGameTest.played(guzheng, 7));
        // String 8, the neighbour, stays silent, so the touch hit only the string under it.
        assertFalse(GuzhengGameTest.played(guzheng, 8));
    }

    @Test
    public void doubleGuzhengFromTheGameMenuSoundsBothGuzhengs() {
        Intent song = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///android_asset/anime/Mika_Sorano__Lantern_Festival.mid"),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity game = Robolectric.buildActivity(MainActivity.class, song).setup().get();
        GuzhengGameTest.idle(100);
        game.findViewById(R.id.ll_LoaiDan).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.loaidandoi));
        // The menu choice closes the game screen and starts the double guzheng in its place.
        assertTrue(game.isFinishing());
        DoubleGuzhengActivity twin = startNext(game, DoubleGuzhengActivity.class);

        View screen = twin.getWindow().getDecorView();
        GuzhengView lower = twin.findViewById(R.id.KeyboardPianoView);
        GuzhengView2 upper = twin.findViewById(R.id.KeyboardPianoView1);
        GuzhengGameTest.pluck(screen, lower, 4);
        pluck(screen, upper, 12);
        assertTrue(GuzhengGameTest.played(lower, 4));
        assertTrue(GuzhengGameTest.played(upper, 12));
        // Lower string 12 stays silent: the pluck on the upper view does not sound through the
        // lower view's pool.
        assertFalse(GuzhengGameTest.played(lower, 12));
        // A new layout pass keeps the upper guzheng's sound pool and its loaded sounds.
        Object sounds = ReflectionHelpers.getField(upper, "soundPool");
        upper.requestLayout();
        GuzhengGameTest.idle(100);
        assertSame(sounds, ReflectionHelpers.getField(upper, "soundPool"));
    }

    @Test
    public void doubleGuzhengLoadingClosesAfterLeavingAndComingBackSoon() {
        ActivityController<DoubleGuzhengActivity> twin = openDouble();
        assertTrue(twin.get().dialog.isShowing());
        GuzhengGameTest.idle(1000);
        // Leaves and comes back while the loading wait is still running; the wait must still end
        // and close the dialog.
        twin.pause().stop().restart().start().resume();
        GuzhengGameTest.idle(3500);
        assertFalse(twin.get().dialog.isShowing());
    }

    @Test
    @Config(shadows = Streams.class)
    public void slidingUpFromAPluckedStringsHeadBendsItsSoundingNote() {
        DoubleGuzhengActivity twin = openDouble().get();
        GuzhengGameTest.idle(3500);
        View screen = twin.getWindow().getDecorView();
        for (View guzheng : new View[]{twin.findViewById(R.id.KeyboardPianoView), twin.findViewById(R.id.KeyboardPianoView1)}) {
            float x = stringX(guzheng, 9), h = guzheng.getHeight();
            GuzhengGameTest.touch(screen, guzheng, x, h / 2);
            Streams pool = Shadow.extract(ReflectionHelpers.getField(guzheng, "soundPool"));
            // The id of the stream the pluck above started; the bend must change this stream's
            // rate.
            int note = pool.lastStream;
            // The head is the bottom 120 px, and it grows as the string is bent: 40 px up, then 90.
            send(screen, guzheng, MotionEvent.ACTION_DOWN, x, h - 60);
            send(screen, guzheng, MotionEvent.ACTION_MOVE, x, h - 100);
            send(screen, guzheng, MotionEvent.ACTION_MOVE, x, h - 150);
            // Only the plucked note's stream carries the bend rate, and the value is compared
            // exactly as a Float.
            assertEquals(Float.valueOf(1.122462f), pool.rates.get(note));
            send(screen, guzheng, MotionEvent.ACTION_UP, x, h - 150);
        }
    }

    @Test
    public void twoFingersMovingOnTheirStringsPluckNothingUntilLifted() {
        DoubleGuzhengActivity twin = openDouble().get();
        GuzhengGameTest.idle(3500);
        View screen = twin.getWindow().getDecorView();
        // Pointer index 1 shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (View guzheng : new View[]{twin.findViewById(R.id.KeyboardPianoView), twin.findViewById(R.id.KeyboardPianoView1)}) {
            float a = stringX(guzheng, 3), b = stringX(guzheng, 10);
            // Near the top of the strings, far from the heads at the bottom.
            send(screen, guzheng, MotionEvent.ACTION_DOWN, a, 30);
            send(screen, guzheng, MotionEvent.ACTION_POINTER_DOWN | second, a, 30, b, 30);
            send(screen, guzheng, MotionEvent.ACTION_MOVE, a, 40, b, 40);
            // The wait shows the sound is not just late: nothing has played before the fingers
            // lift.
            GuzhengGameTest.idle(200);
            assertFalse(GuzhengGameTest.played(guzheng, 3));
            assertFalse(GuzhengGameTest.played(guzheng, 10));
            send(screen, guzheng, MotionEvent.ACTION_POINTER_UP | second, a, 40, b, 40);
            send(screen, guzheng, MotionEvent.ACTION_UP, a, 40);
            assertTrue(GuzhengGameTest.played(guzheng, 3));
            assertTrue(GuzhengGameTest.played(guzheng, 10));
        }
    }

    @Test
    public void cornerSquaresTurnOnTheStripsAndTheStringsStillSound() {
        DoubleGuzhengActivity twin = openDouble().get();
        GuzhengGameTest.idle(3500);
        View screen = twin.getWindow().getDecorView();
        View[] guzhengs = {twin.findViewById(R.id.KeyboardPianoView), twin.findViewById(R.id.KeyboardPianoView1)};
        SeekBar[] bars = {twin.findViewById(R.id.sb), twin.findViewById(R.id.sb1)};
        for (int i = 0; i < 2; i++) {
            View guzheng = guzhengs[i];
            float w = guzheng.getWidth(), h = guzheng.getHeight();
            // The press square (bottom right) turns on the size strip along the bottom; its box takes a drag.
            bars[i].setProgress(100);
            // Content point (w - 30, h - 30) is the bottom-right corner; screenX turns it into
            // screen space for the current zoom and scroll.
            GuzhengGameTest.touch(screen, guzheng, screenX(guzheng, w - 30), h - 30);
            send(screen, guzheng, MotionEvent.ACTION_DOWN, screenX(guzheng, w / 2), h - 30);
            // A press inside the strip's box at mid-width sets the view's checkSetValueSize flag,
            // which is read by reflection.
            assertTrue(ReflectionHelpers.<Boolean>getField(guzheng, "checkSetValueSize"));
            send(screen, guzheng, MotionEvent.ACTION_UP, screenX(guzheng, w / 2), h - 30);
            // The line square (bottom left) turns on the touch strip along the top.
            bars[i].setProgress(0);
            GuzhengGameTest.touch(screen, guzheng, screenX(guzheng, 30), h - 30);
            // With the touch strip on, a pluck at mid-height on string 12 still reaches that
            // string's sound.
            GuzhengGameTest.touch(screen, guzheng, stringX(guzheng, 12), h / 2);
            assertTrue(GuzhengGameTest.played(guzheng, 12));
        }
    }
}
