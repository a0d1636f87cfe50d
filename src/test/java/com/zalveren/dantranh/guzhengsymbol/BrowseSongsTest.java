/*
 * Tests the song browser under Robolectric: the home list's category strips and their More button,
 * the category tabs with their name filter, the row popup that opens the Tiles or Tiles circle
 * game, and hot songs that cost a star or a rewarded video. The static helpers start the launcher,
 * read visible rows, tap rows and popup choices, and take the next started intent. assertOpens
 * checks that intent's screen, action, asset URI and title extra. Star counts go through
 * ConstSaveData, so each step sees the count the step before left.
 */
package com.zalveren.dantranh.guzhengsymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.activityloainhac.AnimeSongActivity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PlayGuzhengTilesActivity;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Sandbox.class})
public class BrowseSongsTest {
    // Display titles as the rows show them; the hot title comes from a file name ending in
    // "__hot".
    static final String LANTERN = "Mika Sorano: Lantern Festival";
    static final String HOT = "Studio Kumori: Sky Bridge Opening: hot";

    static void idle() {
        // Runs the main looper's queued tasks so posted UI work completes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher with the storage permission granted at its prompt; its All tab shows ChonLoaiNhacActivity. */
    static ChooseSongGameActivity startLauncher() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseSongGameActivity launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        idle();
        return launcher;
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the wanted rows must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Types into the filter box; the adapter filters off the main thread and posts the rows back. */
    static void type(Activity screen, String text) throws InterruptedException {
        ListView list = screen.findViewById(android.R.id.list);
        // The row count before typing, which the loop below waits to see change.
        int before = list.getAdapter().getCount();
        ((EditText) screen.findViewById(R.id.name_filter)).setText(text);
        // Polls up to 200 times at 10 ms each, about 2 seconds, idling the main looper every time.
        // If the filter leaves the count unchanged, the loop simply runs out.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == before; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    /** Taps the row showing name, then the popup's Tiles or Tiles circle choice. */
    static void play(ListView list, String name, int choice) {
        int row = rows(list).indexOf(name);
        assertTrue(name + " in " + rows(list), row >= 0);
        // Child index and adapter position differ once the list is scrolled, so the position adds
        // the first visible position.
        list.performItemClick(list.getChildAt(row), row + list.getFirstVisiblePosition(), row);
        // The choice is looked up in the latest popup, which is the one the row tap opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        idle();
    }

    static Intent started() {
        // Each call takes one intent from the started queue; null means nothing has started since
        // the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, String folderAndFile, String title, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file:///android_asset/" + folderAndFile), intent.getData());
        assertEquals(title, intent.getStringExtra("MidiTitleID"));
    }

    static int stars() {
        // Saved star count, 0 when nothing is stored.
        return ConstSaveData.GetDataTypeNumberByName(RuntimeEnvironment.getApplication(), ConstSaveData.DATA_STAR_GAME, 0);
    }

    private ListView animeTab(ChonLoaiNhacActivity all) {
        // Tab 2 of the All screen is the anime category.
        all.getTabHost().setCurrentTab(2);
        idle();
        return all.getCurrentActivity().findViewById(android.R.id.list);
    }

    @Test
    public void homeMoreJumpsToACategoryListFilteredByName() throws Exception {
        ChonLoaiNhacActivity all = (ChonLoaiNhacActivity) startLauncher().getCurrentActivity();
        assertEquals(8, all.getTabWidget().getTabCount());
        // Home: one strip per category; scroll to the Anime strip and tap its "More"
        ListView home = all.getCurrentActivity().findViewById(R.id.listview);
        assertEquals(14, home.getAdapter().getCount());
        // Selecting position 6 makes the anime strip's header child 0, which the next lines read.
        home.setSelection(6);
        idle();
        View header = home.getChildAt(0);
        assertEquals(all.getString(R.string.anime), ((TextView) header.findViewById(R.id.tv_header)).getText().toString());
        // More switches the All screen to the anime tab, index 2, instead of starting a new
        // screen.
        header.findViewById(R.id.btn_XemThem).performClick();
        idle();

        assertEquals(2, all.getTabHost().getCurrentTab());
        Activity anime = all.getCurrentActivity();
        assertTrue(anime instanceof AnimeSongActivity);
        ListView list = anime.findViewById(android.R.id.list);
        // animeimage songs first, then anime
        assertEquals(Arrays.asList("Hoshi Tanabe: Cloud Runner", HOT, LANTERN, "Ren Aoyagi: Wind Over Fields"), rows(list));

        // Only one title contains "Lan", so one row remains.
        type(anime, "Lan");
        assertEquals(Arrays.asList(LANTERN), rows(list));
    }

    @Test
    public void songRowOpensTilesOrTilesCircle() {
        ListView list = animeTab((ChonLoaiNhacActivity) startLauncher().getCurrentActivity());
        play(list, LANTERN, R.id.ll_Tiles);
        assertOpens(MainActivity.class, "anime/Mika_Sorano__Lantern_Festival.mid", LANTERN, started());

        // The same row with the circle choice opens the tiles game instead of MainActivity.
        play(list, LANTERN, R.id.ll_Tiles_Circle);
        assertOpens(PlayGuzhengTilesActivity.class, "anime/Mika_Sorano__Lantern_Festival.mid", LANTERN, started());
    }

    @Test
    public void hotSongTakesOneStarOrARewardedVideo() {
        ChooseSongGameActivity launcher = startLauncher();
        ListView list = animeTab((ChonLoaiNhacActivity) launcher.getCurrentActivity());
        // One saved star, so the first payment succeeds and the second is refused.
        ConstSaveData.SaveDataTypeNumberByName(launcher, ConstSaveData.DATA_STAR_GAME, 1);
        String hotFile = "animeimage/Studio_Kumori__Sky_Bridge_Opening__hot.mid";

        // 1 star: paying takes it and opens the song
        play(list, HOT, R.id.ll_Tiles);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) ask.findViewById(R.id.tvStar)).getText().toString());
        // The star dialog comes first, and no game starts until the player pays or watches.
        assertNull(started());
        ask.findViewById(R.id.rl_ButtonSubStar).performClick();
        assertEquals(0, stars());
        assertFalse(ask.isShowing());
        assertOpens(MainActivity.class, hotFile, HOT, started());

        // 0 stars: refused with "not enough stars", nothing opens
        play(list, HOT, R.id.ll_Tiles);
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.rl_ButtonSubStar).performClick();
        // With 0 stars the "not enough" text shows, the count stays 0 and nothing starts.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.tv_LoseEnoughStar).getVisibility());
        assertEquals(0, stars());
        assertNull(started());

        // the rewarded video, watched to its end, opens it; the next ad is loaded, so a second video does too
        ask.findViewById(R.id.rl_ButtonVideo).performClick();
        idle();
        assertOpens(MainActivity.class, hotFile, HOT, started());
        play(list, HOT, R.id.ll_Tiles);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ButtonVideo).performClick();
        idle();
        assertOpens(MainActivity.class, hotFile, HOT, started());
    }

    @Test
    public void hotSongVideoWorksWhenTheStoragePermissionIsGrantedAtThePrompt() {
        // Built without the permission granted, so the first intent it starts is the permission
        // request.
        ChonLoaiNhacActivity all = Robolectric.buildActivity(ChonLoaiNhacActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = ((ShadowActivity) Shadow.extract(all)).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is delivered through onRequestPermissionsResult, the same path the prompt's
        // answer takes.
        all.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        play(animeTab(all), HOT, R.id.ll_Tiles);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ButtonVideo).performClick();
        idle();
        assertOpens(MainActivity.class, "animeimage/Studio_Kumori__Sky_Bridge_Opening__hot.mid", HOT, started());
    }

    @Test
    public void hotSongVideoStillOpensTheSongAfterTheResultScreensX2StarVideo() {
        ListView list = animeTab((ChonLoaiNhacActivity) startLauncher().getCurrentActivity());
        // a song's result screen: its x2-star video is watched, then "new song" goes back to the list
        Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///android_asset/anime/Mika_Sorano__Lantern_Festival.mid"),
                RuntimeEnvironment.getApplication(), WinLoseGameActivity.class);
        result.putExtra("INFO_SONG", LANTERN);
        // The result screen gets the song URI, its title and the correct count as a string.
        result.putExtra("CORRECTLY_SONG", "5");
        WinLoseGameActivity win = Robolectric.buildActivity(WinLoseGameActivity.class, result).setup().get();
        win.findViewById(R.id.rl_ButtonX2Star).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnVideoAds).performClick();
        idle();
        // After the x2 video the saved count is 11.
        assertEquals(11, stars());
        // Returns to the song list before the hot song is tried.
        win.findViewById(R.id.btnNewSong).performClick();

        play(list, HOT, R.id.ll_Tiles);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ButtonVideo).performClick();
        idle();
        // The count is still 11, so the hot song's video path charges no star, and the earlier x2
        // video does not stop it from opening the song.
        assertEquals(11, stars());
        assertOpens(MainActivity.class, "animeimage/Studio_Kumori__Sky_Bridge_Opening__hot.mid", HOT, started());
    }
}
