/*
 * Drives the song search screen from the launcher. search() opens the screen through the
 * launcher's Search button, checks the full list and types a filter, and the tests then play rows
 * from the filtered list. The first test checks that each of two play buttons on a row opens its
 * own game screen with the same MIDI asset and title. The second checks that a hot song is gated
 * by a dialog that either spends one star or plays a rewarded video. The helpers play, rows,
 * started, stars and type are imported from BrowseSongsTest.
 */
package com.zalveren.dantranh.guzhengsymbol;

import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.LANTERN;
import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.assertOpens;
import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.idle;
import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.play;
import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.rows;
import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.started;
import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.stars;
import static com.zalveren.dantranh.guzhengsymbol.BrowseSongsTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PlayGuzhengTilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Sandbox.class})
public class FindSongTest {
    // Row title of the hot song that a search for "winter" finds; the ": hot" ending is part of
    // the title the list shows.
    private static final String WINTER = "Snowbell Choir: Winter Lantern: hot";

    /** Taps the launcher's Search button and starts the screen it asks for. */
    private ListView search(String name) throws InterruptedException {
        BrowseSongsTest.startLauncher().findViewById(R.id.btnSearch).performClick();
        // The click only records the request; the search activity is then built by hand from that
        // intent, so the test first checks that the intent names FindSongActivity.
        Intent intent = started();
        assertEquals(FindSongActivity.class.getName(), intent.getComponent().getClassName());
        FindSongActivity find = Robolectric.buildActivity(FindSongActivity.class, intent).setup().get();
        idle();
        ListView list = find.findViewById(android.R.id.list);
        // two songs in each of the 14 folders
        assertEquals(28, list.getAdapter().getCount());
        type(find, name);
        return list;
    }

    @Test
    public void searchListsAllSongsAndATypedNameNarrowsThem() throws Exception {
        ListView list = search("lantern");
        // Lowercase "lantern" matches titles spelled "Lantern" in two folders, and the rows come
        // in this order.
        assertEquals(Arrays.asList(LANTERN, WINTER), rows(list));

        play(list, LANTERN, R.id.ll_Tiles);
        assertOpens(MainActivity.class, "anime/Mika_Sorano__Lantern_Festival.mid", LANTERN, started());
        // Same row, other button: the circle tiles button opens a different activity for the same
        // file and title.
        play(list, LANTERN, R.id.ll_Tiles_Circle);
        assertOpens(PlayGuzhengTilesActivity.class, "anime/Mika_Sorano__Lantern_Festival.mid", LANTERN, started());
    }

    @Test
    public void foundHotSongTakesOneStarOrARewardedVideo() throws Exception {
        ListView list = search("winter");
        String hotFile = "nhacnoel/Snowbell_Choir__Winter_Lantern__hot.mid";

        // the first run's 4 stars: paying takes one
        play(list, WINTER, R.id.ll_Tiles);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("4", ((TextView) ask.findViewById(R.id.tvStar)).getText().toString());
        // Paying with the star button drops the count from 4 to 3 and opens the song at once.
        ask.findViewById(R.id.rl_ButtonSubStar).performClick();
        assertEquals(3, stars());
        assertOpens(MainActivity.class, hotFile, WINTER, started());

        // a rewarded video opens it, and so does a second one
        for (int video = 0; video < 2; video++) {
            play(list, WINTER, R.id.ll_Tiles);
            // Choosing the video leaves the balance at 3, and the song still opens once the posted
            // work has run.
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_ButtonVideo).performClick();
            idle();
            assertEquals(3, stars());
            assertOpens(MainActivity.class, hotFile, WINTER, started());
        }
    }
}
