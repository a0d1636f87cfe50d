/*
 * Exercises the gift panel's two tabs, the daily gift and the lucky wheel, and checks the star
 * balance saved under DATA_STAR_GAME after each claim or spin. The daily test moves the saved
 * claim time back by a day to unlock the next day's button. The wheel test lets the main looper
 * run until the wheel stops, then draws the wheel and matches the colour under the pointer against
 * the slice list to confirm the prize. The third spin, and the one after the cooldown, go through
 * the rewarded-video offer window.
 */
package com.zalveren.dantranh.guzhengsymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Sandbox.class})
public class GiftTest {

    /** Opens the Gift button's panel and returns the activity of the given tab. */
    private Activity openTab(int tab) {
        PanelGiftActivity panel = Robolectric.buildActivity(PanelGiftActivity.class).setup().get();
        assertEquals(2, panel.getTabWidget().getTabCount());
        panel.getTabHost().setCurrentTab(tab);
        // Runs the tab switch's posted work so that getCurrentActivity returns the chosen tab's
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return panel.getCurrentActivity();
    }

    private int stars() {
        // Reads the saved balance with 0 as the default, so a fresh test starts at 0 stars.
        return ConstSaveData.GetDataTypeNumberByName(RuntimeEnvironment.getApplication(), ConstSaveData.DATA_STAR_GAME, 0);
    }

    @Test
    public void dailyGiftIsClaimedOncePerDay() {
        Activity daily = openTab(0);
        Button day1 = daily.findViewById(R.id.btnGetDay1);
        assertTrue(day1.isEnabled());
        assertFalse(((Button) daily.findViewById(R.id.btnGetDay2)).isEnabled());
        day1.performClick();
        assertEquals(2, stars());
        assertEquals("2", ((TextView) daily.findViewById(R.id.tvStar)).getText().toString());
        assertFalse(day1.isEnabled());

        // A fresh panel reads the saved claim, so reopening the tab on the same day keeps both
        // buttons off.
        daily = openTab(0);
        assertFalse(((Button) daily.findViewById(R.id.btnGetDay1)).isEnabled());
        assertFalse(((Button) daily.findViewById(R.id.btnGetDay2)).isEnabled());

        // a full day after the claim, day 2 opens
        String dayBefore = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
        // The claim time is set 25 hours back rather than 24, which leaves an hour of margin past
        // a full day.
        ConstSaveData.SaveDataTypeStringByName(daily, ConstSaveData.DATA_SAVE_DAY_DAILY_GAME, dayBefore);
        daily = openTab(0);
        assertFalse(((Button) daily.findViewById(R.id.btnGetDay1)).isEnabled());
        Button day2 = daily.findViewById(R.id.btnGetDay2);
        assertTrue(day2.isEnabled());
        day2.performClick();
        // Day 2 adds 3 stars: 2 + 3 = 5.
        assertEquals(5, stars());
        assertFalse(day2.isEnabled());
    }

    /** Lets the wheel stop; checks that the prize added is the slice under the pointer. */
    private void checkSpin(SpinWheelActivity spin, int starsBefore) {
        // Ten seconds of looper time lets the spin animation finish and the prize be saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int prize = stars() - starsBefore;
        String text = prize == 0 ? spin.getString(R.string.better_lucky_next_time)
                : spin.getString(R.string.header_get_star_daily) + " " + prize + " " + spin.getString(R.string.footer_get_star_daily);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        View wheel = spin.findViewById(R.id.luckyWheel);
        Bitmap b = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(b));
        // Samples a point above the centre by a sixth of the wheel's smaller side; on a 600 by 600
        // wheel that is pixel (300, 200).
        int under = b.getPixel(b.getWidth() / 2, b.getHeight() / 2 - Math.min(b.getWidth(), b.getHeight()) / 6);
        boolean found = false;
        for (int i = 0; i < spin.data.size(); i++) {
            // A match needs both the slice colour and its top text, parsed as an integer, to equal
            // the prize; a non-numeric topText makes parseInt throw and fails the test.
            found |= spin.data.get(i).color == under && Integer.parseInt(spin.data.get(i).topText) == prize;
        }
        assertTrue("slice under the pointer gives " + prize, found);
    }

    @Test
    public void luckyWheelFreeSpinsThenVideoSpin() {
        SpinWheelActivity spin = (SpinWheelActivity) openTab(1);
        Button play = spin.findViewById(R.id.play);
        play.performClick();
        checkSpin(spin, 0);
        play.performClick();
        // stars() is read right after the click, before the looper lets the wheel stop, so it is
        // the balance before this spin's prize.
        checkSpin(spin, stars());
        // third spin: offered for a rewarded video, which the stand-in plays to its end
        play.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnVideoAds).performClick();
        checkSpin(spin, stars());
        // Read with a default of 1, the counter stands at 4 after three spins, and at 5 after the
        // spin below.
        assertEquals(4, ConstSaveData.GetDataTypeNumberByName(spin, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, 1));
        // A saved wait time and the please-wait label show the wheel is cooling down.
        assertNotEquals("", ConstSaveData.GetDataTypeStringByName(spin, ConstSaveData.DATA_TIME_WAIT_SPIN_LUCKY_GAME, ""));
        assertEquals(spin.getString(R.string.please_wait), play.getText().toString());

        // once the cooldown is over, the offer closed unwatched comes back, and a second video spins again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(spin.getString(R.string.watch_video_spin), play.getText().toString());
        play.performClick();
        PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Closing the offer without watching spins nothing; the next press shows the offer again.
        offer.getContentView().findViewById(R.id.btnClose).performClick();
        play.performClick();
        offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(offer.isShowing());
        offer.getContentView().findViewById(R.id.btnVideoAds).performClick();
        checkSpin(spin, stars());
        assertEquals(5, ConstSaveData.GetDataTypeNumberByName(spin, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, 1));
        assertEquals(spin.getString(R.string.please_wait), play.getText().toString());
    }
}
