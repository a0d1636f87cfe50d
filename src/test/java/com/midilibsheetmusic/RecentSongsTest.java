/*
 * Drives real activities under Robolectric to check the launcher's Recent tab. Each song is played
 * by starting the tiles game with the intent the song screens send, then the tab is read and its
 * rows are tapped. Rows must show newest first with each song once, and a row's popup must start
 * the chosen game with the song's URI and title.
 */
package com.midilibsheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.ChooseSongGameActivity;
import com.zalveren.dantranh.guzhengsymbol.MainActivity;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.RealTabs;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PlayGuzhengTilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Sandbox.class})
public class RecentSongsTest {
    private static final Uri LANTERN = Uri.parse("file:///android_asset/anime/Mika_Sorano__Lantern_Festival.mid");
    private static final Uri WIND = Uri.parse("file:///android_asset/anime/Ren_Aoyagi__Wind_Over_Fields.mid");
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs every task queued on the main looper so that posted work finishes before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ChooseSongGameActivity> startLauncher() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<ChooseSongGameActivity> launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup();
        idle();
        return launcher;
    }

    /** Plays a song in the tiles game, started with the intent the song screens send; leaves after the countdown. */
    private void playTiles(Uri song, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, song, app, PlayGuzhengTilesActivity.class);
        intent.putExtra("MidiTitleID", title);
        ActivityController<PlayGuzhengTilesActivity> game = Robolectric.buildActivity(PlayGuzhengTilesActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Pause, stop and destroy end the game before the next song starts, so only one game runs
        // at a time.
        game.pause().stop().destroy();
    }

    /** Shows the launcher's Recent tab and returns the names its rows show. */
    private List<String> recentRows(ChooseSongGameActivity launcher) {
        // Tab 1 is Recent; switching to it and idling lays out its rows.
        launcher.getTabHost().setCurrentTab(1);
        idle();
        ListView list = launcher.getCurrentActivity().findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Taps a row of the Recent tab, then the given choice of the popup that opens. */
    private Intent openRow(ChooseSongGameActivity launcher, int row, int choice) {
        ListView list = launcher.getCurrentActivity().findViewById(android.R.id.list);
        // The row index serves as both adapter position and id, which holds while the list is at
        // its top.
        list.performItemClick(list.getChildAt(row), row, row);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup must open on the tap and close once the choice is clicked.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        idle();
        assertFalse(popup.isShowing());
        // Returns null if the choice started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void playedSongsShowNewestFirstAndARowOpensTheSongAgain() {
        ChooseSongGameActivity launcher = startLauncher().get();
        playTiles(LANTERN, "Mika Sorano: Lantern Festival");
        playTiles(WIND, "Ren Aoyagi: Wind Over Fields");
        // WIND was played last, so it is row 0 and LANTERN is row 1.
        assertEquals(Arrays.asList("Ren Aoyagi: Wind Over Fields", "Mika Sorano: Lantern Festival"), recentRows(launcher));

        // The circle choice opens the tiles game again with the URI and title from the first play.
        Intent open = openRow(launcher, 1, R.id.ll_Tiles_Circle);
        assertEquals(PlayGuzhengTilesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(LANTERN, open.getData());
        assertEquals("Mika Sorano: Lantern Festival", open.getStringExtra("MidiTitleID"));
    }

    @Test
    public void aSongPlayedAgainInTheGuzhengGameStaysOnceAtTheTop() {
        ActivityController<ChooseSongGameActivity> launcher = startLauncher();
        playTiles(LANTERN, "Mika Sorano: Lantern Festival");
        playTiles(WIND, "Ren Aoyagi: Wind Over Fields");
        // Called only to switch to the Recent tab and lay out its rows before openRow reads them.
        recentRows(launcher.get());

        // The plain Tiles choice opens MainActivity rather than the tiles game.
        Intent open = openRow(launcher.get(), 1, R.id.ll_Tiles);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The launcher leaves the foreground while MainActivity runs its lifecycle with the row's
        // intent; afterwards the launcher is restarted and resumed before the tab is read again.
        launcher.pause().stop();
        Robolectric.buildActivity(MainActivity.class, open).setup().pause().stop().destroy();
        launcher.restart().resume();
        idle();
        // Playing the older song again moves it to the top without adding a second row.
        assertEquals(Arrays.asList("Mika Sorano: Lantern Festival", "Ren Aoyagi: Wind Over Fields"), recentRows(launcher.get()));
    }
}
