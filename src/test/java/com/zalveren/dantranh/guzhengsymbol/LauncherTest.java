/*
 * Drives the song-picking launcher under Robolectric with native graphics and the RealTabs
 * shadows, so its tab activities really start. The helpers grant the storage permission, build the
 * activity through its full setup, drain the main looper, and read back the saved star count and
 * the alarms set on the AlarmManager. The tests cover the first start, a later start, the
 * permission prompt, the promo banner dialog, and the daily reminder that leads back to the
 * launcher. Robolectric gives each test a fresh application, but static fields such as
 * ConstantGame.instanceChooseSongGameActivity keep their values between tests.
 */
package com.zalveren.dantranh.guzhengsymbol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalveren.dantranh.guzhengsymbol.service.NotificationReceiver;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Sandbox.class})
public class LauncherTest {
    // This is the Application the activities run in, so a permission granted or a preference read
    // through it is what the launcher sees.
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs every task already queued on the main looper, so work the launcher posted during
        // setup has finished before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher with the storage permission granted at its prompt. */
    private ChooseSongGameActivity startLauncher() {
        // The grant must come before the build so the launcher's check passes in onCreate and it
        // builds the screen instead of asking; the permission test below covers the other branch.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseSongGameActivity launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        idle();
        return launcher;
    }

    private int stars() {
        // The launcher's saved star total, or 0 when nothing has been saved yet.
        return ConstSaveData.GetDataTypeNumberByName(app, ConstSaveData.DATA_STAR_GAME, 0);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void firstRunGivesFourStarsShowsThePromoAndSchedulesTheReminderOnce() {
        ChooseSongGameActivity launcher = startLauncher();
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((TextView) launcher.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
        }
        assertArrayEquals(new String[]{"Home", "Recent", "Guzheng"}, titles);
        assertTrue(launcher.findViewById(R.id.btnSearch).isShown());
        assertTrue(launcher.findViewById(R.id.btnGift).isShown());
        assertEquals(4, stars());
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        assertNotNull(promo.findViewById(R.id.btnCaiDat));

        // Only the first alarm is read here; the later start below checks that there is still
        // exactly one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // Calendar uses the default time zone, so the alarm is expected at 19:30 local time,
        // repeating every day and waking the device.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // a later start: no more stars, no promo, still one reminder
        promo.dismiss();
        startLauncher();
        assertEquals(4, stars());
        // ShadowDialog.getLatestDialog returns the last dialog shown; if the launcher shows none
        // this time, that is the promo dismissed above, so false means no new promo.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, alarms().size());
    }

    @Test
    public void withoutThePermissionTheLauncherAsksAndBuildsTheScreenWhenGranted() {
        // Cleared first, because another test may have left a launcher here; the null check after
        // the denial then shows that the denied path stored nothing.
        ConstantGame.instanceChooseSongGameActivity = null;
        ChooseSongGameActivity launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        // The shadow records the request code and permissions that the activity passed to
        // requestPermissions, so the test can answer with the same values.
        ShadowActivity.PermissionsRequest asked = ((ShadowActivity) Shadow.extract(launcher)).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, launcher.getTabWidget().getTabCount());

        // With a denial the screen stays empty and the launcher is not stored: still zero tabs.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, launcher.getTabWidget().getTabCount());
        assertNull(ConstantGame.instanceChooseSongGameActivity);

        // The grant is set on the app as well, so any check the launcher makes against the app's
        // permissions agrees with the granted result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(3, launcher.getTabWidget().getTabCount());
        // getCurrentActivity gives the activity of the selected tab, which is the first one here.
        assertTrue(launcher.getCurrentActivity() instanceof ChonLoaiNhacActivity);
        assertSame(launcher, ConstantGame.instanceChooseSongGameActivity);
        assertEquals(4, stars());
    }

    @Test
    public void promoBannerDialogPlaysTheClipOffersTheGameAndCloses() {
        ChooseSongGameActivity launcher = startLauncher();
        // Dismissed so that the next getLatestDialog gives the banner's dialog and not the
        // first-run promo.
        ShadowDialog.getLatestDialog().dismiss();
        ChonLoaiNhacActivity all = (ChonLoaiNhacActivity) launcher.getCurrentActivity();
        // The first tab's activity nests its own activity, and that inner screen holds the banner
        // view.
        all.getCurrentActivity().findViewById(R.id.iv_quangcao_game).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());

        VideoView video = promo.findViewById(R.id.videoView);
        ShadowVideoView clip = shadowOf(video);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.tileflappymusic, clip.getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // A fresh MediaPlayer is given to the dialog's prepared listener; the test expects the
        // listener to set looping and start the VideoView.
        clip.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(ShadowVideoView.START, clip.getCurrentVideoState());

        // The back key leaves the dialog open, so only its buttons close it.
        promo.onBackPressed();
        assertTrue(promo.isShowing());
        // btnCaiDat starts an ACTION_VIEW intent for another app's store page.
        promo.findViewById(R.id.btnCaiDat).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.zalveren.flappyhop"), store.getData());
        promo.findViewById(R.id.btnClose).performClick();
        assertFalse(promo.isShowing());

        // The banner is opened a second time to check that the other close control, iv_Close, also
        // dismisses the dialog.
        all.getCurrentActivity().findViewById(R.id.iv_quangcao_game).performClick();
        promo = ShadowDialog.getLatestDialog();
        promo.findViewById(R.id.iv_Close).performClick();
        assertFalse(promo.isShowing());
    }

    @Test
    public void reminderAlarmPostsTheNotificationThatOpensTheLauncher() throws Exception {
        startLauncher();
        // Sending the alarm's PendingIntent delivers the broadcast to NotificationReceiver; idling
        // lets the receiver run and post its notification.
        alarms().get(0).operation.send();
        idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        // Either of the two titles is accepted.
        assertTrue(Arrays.asList("Guzheng Symbol", "Đàn Tranh Ảo").contains(
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
        assertFalse(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().isEmpty());
        // The notification's channel must already exist on the manager, not only be named.
        assertNotNull(manager.getNotificationChannel(reminder.getChannelId()));

        // Firing the notification's content intent must start the launcher.
        reminder.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseSongGameActivity.class.getName(), opened.getComponent().getClassName());
    }
}
