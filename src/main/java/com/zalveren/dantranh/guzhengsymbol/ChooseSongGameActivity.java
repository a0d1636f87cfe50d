/*
 * Hosts the main song-choosing screen as a three-tab host. On Android 6 and later it first asks
 * for read access to external storage. All setup runs in loadDataExternal, either straight from
 * onCreate or from onRequestPermissionsResult once access is granted: language, analytics, ads, a
 * one-time daily reminder, the tabs, the toolbar buttons and a one-time promo dialog. The static
 * openFile goes through globalActivity to show a popup offering two play modes, and each mode
 * checks the song's bytes before starting a playing screen. A falling-image effect is posted in
 * onStart while a static ConstantGame flag is unset, and is stopped in onStop.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalveren.dantranh.guzhengsymbol.effectgame.xfallview.views.EffectMusicBuild;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PlayGuzhengTilesActivity;
import com.zalveren.dantranh.guzhengsymbol.service.NotificationReceiver;
import com.zalveren.dantranh.guzhengsymbol.utils.AdsManager;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.zalveren.dantranh.guzhengsymbol.utils.ViewDialogs;
import com.midilibsheetmusic.FileUri;
import com.midilibsheetmusic.MidiFile;
import com.midilibsheetmusic.RecentSongsActivity;

import java.util.Calendar;

public class ChooseSongGameActivity extends TabActivity {
    Tracker sTracker;
    /**
     * Assigned only right before loadDataExternal runs, so it points at an activity whose tabs
     * were built; openFile and the tiles-circle choice both reach the activity through it.
     */
    static ChooseSongGameActivity globalActivity;
    protected Handler handler;
    /**
     * Milliseconds onStart waits before starting the falling-image animation.
     */
    private final static int DELAY_BEFORE_ANIMATION = 500;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission prompt.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 111;
    /**
     * Kept as a field so the popup's own click handlers can dismiss it.
     */
    PopupWindow mpopupChoosePlay;
    private EffectMusicBuild effectMusicBuild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabhost_choose_song);
        // From API 23 storage access is granted at run time, so without it setup waits for
        // onRequestPermissionsResult; older versions grant it at install and set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ChooseSongGameActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChooseSongGameActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_MEDIA);

            } else {
                globalActivity = this;
                ConstantGame.instanceChooseSongGameActivity=this;
                loadDataExternal();
            }

        } else {
            globalActivity = this;
            ConstantGame.instanceChooseSongGameActivity=this;
            loadDataExternal();
        }

    }

    private void loadDataExternal() {
        // Any device language other than Vietnamese falls back to English.
        if(getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        }else{
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        // The cast requires the app's Application class to be AnalyticsApplication, otherwise it
        // throws ClassCastException.
        sTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        sTracker.enableExceptionReporting(true);
        sTracker.enableAdvertisingIdCollection(true);
        sTracker.enableAutoActivityTracking(true);
        sTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Login")
                .build());
        // Ad setup failures are caught and printed so that the tabs and buttons below are still
        // built.
        try {
            AdsManager mAdsMan = new AdsManager();
            mAdsMan.createAds(ChooseSongGameActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // daily reminder notification, scheduled once
        if (ConstSaveData.GetDataTypeNumberByName(ChooseSongGameActivity.this, ConstSaveData.CHECK_NOTIFICATION, 0) == 0) {
            // Today at 19:30 local time, or tomorrow if that moment has already passed; the alarm
            // repeats every day from it.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 19);
            cal.set(Calendar.MINUTE, 30);
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means any later scheduling with the same
            // intent reuses and updates this PendingIntent instead of adding a second one.
            Intent intent1 = new Intent(getBaseContext(), NotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
            // Saved as 1 even when no AlarmManager came back, so the reminder is only attempted
            // while the stored flag is still 0.
            ConstSaveData.SaveDataTypeNumberByName(ChooseSongGameActivity.this, ConstSaveData.CHECK_NOTIFICATION, 1);
        }
        Bitmap icon_auto = BitmapFactory.decodeResource(getResources(), R.drawable.ic_auto);
        Bitmap icon_recent = BitmapFactory.decodeResource(getResources(), R.drawable.ic_auto);
        // Tabs are added in order, so index 0 is the category list, 1 the recent songs and 2 the
        // single guzheng entry; the listener below relies on index 2.
        final TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("All")
                .setIndicator(getResources().getString(R.string.home), new BitmapDrawable(icon_auto))
                .setContent(new Intent(ChooseSongGameActivity.this, ChonLoaiNhacActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("Recent")
                .setIndicator(getResources().getString(R.string.choose_recent), new BitmapDrawable(icon_recent))
                .setContent(new Intent(ChooseSongGameActivity.this, RecentSongsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

        tabHost.addTab(tabHost.newTabSpec("SingleGuzheng")
                .setIndicator(getResources().getString(R.string.choose_single_guzheng), new BitmapDrawable(icon_recent))
                .setContent(new Intent(ChooseSongGameActivity.this, LoadingGameActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

        // Every tab is first painted dark with white titles, then tab 0 gets the highlight colour
        // to match the selected tab.
        tabHost.setCurrentTab(0);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1C1925"));
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#9657B9"));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1C1925"));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#9657B9"));
                // Tab 2 never stays selected: switching back to tab 0 runs this listener again,
                // which re-highlights tab 0. SingleGuzhengActivity then opens as its own screen,
                // with the category set to DANDON and the piano instance cleared.
                if (tabHost.getCurrentTab() == 2) {
                    tabHost.setCurrentTab(0);
                    ConstantGame.TypeSelectDanhMucLoaiDan=ConstantGame.DanhMucLoaiDan.DANDON;
                    ConstantGame.instancePianoActivity=null;
                    Intent intent = new Intent(getApplicationContext(), SingleGuzhengActivity.class);
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        // effect
        effectMusicBuild = new EffectMusicBuild
                .Builder((ViewGroup) getWindow().getDecorView())
                .setSrcArrayImage().build();
        // Created only here, so onStart and onStop do nothing until setup has run, for example
        // while the permission prompt is still open.
        handler = new Handler();

        ImageView btnSearch=(ImageView)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FindSongActivity.class);
                startActivity(intent);
            }
        });
        ImageView btnGift=(ImageView)findViewById(R.id.btnGift);
        btnGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PanelGiftActivity.class);
                startActivity(intent);
            }
        });
        // show dialog quang cao
        if (ConstSaveData.GetDataTypeNumberByName(ChooseSongGameActivity.this, ConstSaveData.CHECK_SHOW_QUANGCAO_GAME, 0) == 0) {
            // Runs on the first completed setup only: it adds 4 to the stored star count, shows
            // the promo dialog, then sets the flag so later launches skip it.
            int valueStartGame = ConstSaveData.GetDataTypeNumberByName(ChooseSongGameActivity.this, ConstSaveData.DATA_STAR_GAME, 0);
            valueStartGame += 4;
            ConstSaveData.SaveDataTypeNumberByName(ChooseSongGameActivity.this, ConstSaveData.DATA_STAR_GAME, valueStartGame);
            ViewDialogs.showDialogQuangCaoGame(ChooseSongGameActivity.this);
            ConstSaveData.SaveDataTypeNumberByName(ChooseSongGameActivity.this, ConstSaveData.CHECK_SHOW_QUANGCAO_GAME, 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (handler != null) {
                // The flag becomes true only inside the runnable. If the activity stops within 500
                // ms, onStop removes the pending runnable, the flag stays false and the next
                // onStart posts it again.
                if (!ConstantGame.isFirstLoadEffect) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            effectMusicBuild = new EffectMusicBuild
                                    .Builder((ViewGroup) getWindow().getDecorView())
                                    .setSrcArrayImage()
                                    .startFall()
                                    .animate(1500, 1)
                                    .build();
                            ConstantGame.isFirstLoadEffect = true;
                        }
                    }, DELAY_BEFORE_ANIMATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // remove fall
        try {
            if (handler != null) {
                effectMusicBuild = new EffectMusicBuild
                        .Builder((ViewGroup) getWindow().getDecorView())
                        .setSrcArrayImage()
                        .stopFall().build();
                // Drops any fall start still pending from onStart.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_MEDIA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant this runs the same setup as onCreate; on denial or a cancelled
                    // prompt nothing runs, so no tabs are added.
                    globalActivity = this;
                    ConstantGame.instanceChooseSongGameActivity=this;
                    loadDataExternal();
                }
                break;
        }
    }

    /**
     * Shows a full-screen, focusable popup with two play modes; each choice closes the popup
     * before opening the song.
     */
    private void showPanelChoosePlaying(final FileUri file) {
        View vMenu = getLayoutInflater().inflate(R.layout.item_panel_choose_playing, null);
        mpopupChoosePlay = new PopupWindow(vMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopupChoosePlay.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupChoosePlay.showAtLocation(vMenu, Gravity.CENTER, 0, 0);
        ImageView iv_Close = (ImageView) vMenu.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
            }
        });
        // tiles
        LinearLayout ll_Tiles = (LinearLayout) vMenu.findViewById(R.id.ll_Tiles);
        ll_Tiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
                doOpenFile(file);
            }
        });
        // tiles circle
        LinearLayout ll_Tiles_Circle = (LinearLayout) vMenu.findViewById(R.id.ll_Tiles_Circle);
        ll_Tiles_Circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
                // Reached through the static reference; it is the same instance that opened this
                // popup.
                globalActivity.doOpenTilesCircle(file);
            }
        });
    }

    /**
     * Rejects a song whose data is null, 6 bytes or fewer, or lacks a MIDI header. Otherwise it
     * passes the file's URI as the intent data and its text form as "MidiTitleID".
     */
    public void doOpenTilesCircle(FileUri file) {
        byte[] data = file.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + file.toString(), this);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(),
                    this, PlayGuzhengTilesActivity.class);
            intent.putExtra("MidiTitleID", file.toString());
            startActivity(intent);
        }
    }

    /**
     * Relies on globalActivity having been set by a completed setup.
     */
    public static void openFile(FileUri file) {
        globalActivity.showPanelChoosePlaying(file);
    }

    /**
     * Unlike doOpenTilesCircle this checks only the length, not the MIDI header, before starting
     * MainActivity.
     */
    public void doOpenFile(FileUri file) {
        byte[] data = file.getData(this);
        if (data == null || data.length <= 6) {
            showErrorDialog("Error: Unable to open song: " + file.toString(), this);
        } else {
            String strNameFile = file.toString();
            // Splits the name on colons. "A: B" gives other "A" and title "B", "B" alone gives "B"
            // for both, and "A:B:C" gives "A" and "B".
            String arr[] = strNameFile.split("\\:");
            String Other_Song = "";
            String Title_Song = "";
            if (arr.length > 0) {
                Other_Song = arr[0].trim();
            }
            if (arr.length > 1) {
                Title_Song = arr[1].trim();
            } else {
                if (arr.length > 0) {
                    Title_Song = arr[0].trim();
                }
            }

            // Stored in static ConstantGame fields before MainActivity starts.
            ConstantGame.TITLE_SONG = Title_Song;
            ConstantGame.OTHER_SONG = Other_Song;

            Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("MidiTitleID", file.toString());
            startActivity(intent);
        }
    }

    /**
     * Show an error dialog with the given error message.
     */
    public static void showErrorDialog(String message, Activity activity) {
        // Not cancelable, so only the OK button closes it; that button's handler adds nothing
        // beyond the dialog's own dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
