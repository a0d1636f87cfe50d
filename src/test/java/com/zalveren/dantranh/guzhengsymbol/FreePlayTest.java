package com.zalveren.dantranh.guzhengsymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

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

    private static void pluck(View screen, GuzhengView2 guzheng, int s) {
        float scale = guzheng.getScaleZoomPiano();
        GuzhengGameTest.touch(screen, guzheng, guzheng.listSpaceHeight[s] * scale - guzheng.getScrollX(), guzheng.mHeight / 3 * scale);
    }

    private static <T extends Activity> T startNext(Activity caller, Class<T> type) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        GuzhengGameTest.idle(3500);
        return activity;
    }

    @Test
    public void singleGuzhengTabOpensAGuzhengWhoseStringsSound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseSongGameActivity launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        launcher.getTabHost().setCurrentTab(2);
        GuzhengGameTest.idle(100);
        assertEquals(0, launcher.getTabHost().getCurrentTab());
        SingleGuzhengActivity single = startNext(launcher, SingleGuzhengActivity.class);

        GuzhengView guzheng = single.findViewById(R.id.KeyboardGZView);
        View screen = single.getWindow().getDecorView();
        GuzhengGameTest.pluck(screen, guzheng, 7);
        assertTrue(GuzhengGameTest.played(guzheng, 7));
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
        assertTrue(game.isFinishing());
        DoubleGuzhengActivity twin = startNext(game, DoubleGuzhengActivity.class);

        View screen = twin.getWindow().getDecorView();
        GuzhengView lower = twin.findViewById(R.id.KeyboardPianoView);
        GuzhengView2 upper = twin.findViewById(R.id.KeyboardPianoView1);
        GuzhengGameTest.pluck(screen, lower, 4);
        pluck(screen, upper, 12);
        assertTrue(GuzhengGameTest.played(lower, 4));
        assertTrue(GuzhengGameTest.played(upper, 12));
        assertFalse(GuzhengGameTest.played(lower, 12));
    }
}
