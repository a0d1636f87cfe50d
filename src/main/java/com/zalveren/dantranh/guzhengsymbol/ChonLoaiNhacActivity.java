/*
 * Hosts a tabbed song browser whose eight tabs each run a category activity, and sends a chosen
 * song file into one of two play modes. openFile shows a popup that picks tiles or circle tiles. A
 * tiles song whose title contains ": hot" first costs a star or a rewarded video; otherwise
 * doOpenFile splits the title and starts MainActivity. The static globalActivity lets other code
 * reach this instance, and the reward callback reads static ConstantGame flags to choose between
 * opening this screen's pending file, the find screen's file, or continuing a tiles game. The tabs
 * are built only once read-storage permission is held.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.AnimeSongActivity;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.NhacNuocNgoaiSongActivity;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.NhacVietSongActivity;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.NoelSongActivity;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.PhimSongActivity;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.Top100SongActivity;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.TrangChuSongActivity;
import com.zalveren.dantranh.guzhengsymbol.activityloainhac.VideoGameSongActivity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PlayGuzhengTilesActivity;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame.DanhMucChoosePlaying;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.midilibsheetmusic.FileUri;
import com.midilibsheetmusic.MidiFile;

/**
 * TabActivity and the BitmapDrawable(Bitmap) constructor are deprecated APIs, so deprecation
 * warnings are silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class ChonLoaiNhacActivity extends TabActivity {
    /**
     * Assigned only in loadDataExternal, so setCurrentTabFromIndex needs the tabs to have been
     * built first.
     */
    private TabHost tabHost;
    /**
     * Request code that onRequestPermissionsResult matches before it builds the tabs.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 111;
    /**
     * Static handle to the latest instance, set at the start of onCreate; the ad listener and the
     * play buttons call through it.
     */
    public static ChonLoaiNhacActivity globalActivity;
    /**
     * Song waiting on a reward when the video was chosen from this screen's star dialog;
     * onRewarded opens it when TYPE_VIDEO_CHON_SONG_AND_FIND_ALL is 0.
     */
    public FileUri currentFileUri;

    /**
     * One rewarded-ad instance, loaded here and reloaded after each close.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Kept in a field so showVideoAdmob can reattach this same listener before each show.
     */
    private RewardedVideoAdListener mRewardedVideoAdListener;
    /**
     * Video-offer popup; onRewarded dismisses it if it was ever shown.
     */
    PopupWindow mpopup;
    /**
     * Popup asking whether to play as tiles or circle tiles.
     */
    PopupWindow mpopupChoosePlay;
    /**
     * Stars taken per hot song: with 3 stored stars, paying leaves 2; with 0 the dialog shows the
     * not-enough message instead.
     */
    private int CONSTANT_STAR_SUB=1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        globalActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabhost_song);

        // Only a device language of "vi" keeps Vietnamese; every other locale is switched to
        // English.
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }

        // The tabs wait for the storage permission when it has to be requested first
        // (onRequestPermissionsResult builds them); the rewarded ad is set up either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_MEDIA);
        } else {
            loadDataExternal();
        }
        // The ads library is initialised before the shared rewarded-ad instance is fetched and
        // loaded below.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Loads the next ad once one closes, because showVideoAdmob does nothing unless an
                // ad is already loaded.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Closes the video offer, then uses the shared play-mode flag. In tiles mode, flag
                // value 1 opens the find screen's file and 0 opens this screen's pending file. In
                // playing-tiles mode the running game continues. Any other mode does nothing.
                // Exceptions, such as a screen handle that was never set, are caught and printed.
                try {
                    if (mpopup != null) {
                        mpopup.dismiss();
                    }
                    if (ConstantGame.TypeSelectDanhMucChoosePlaying == DanhMucChoosePlaying.DM_TILES) {
                        if (ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL == 1) {
                            if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                                globalActivity.doOpenFile(FindSongActivity.globalFindSongActivity.currentFileUri);
                            }
                        } else if (ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL == 0) {
                            if (currentFileUri != null) {
                                globalActivity.doOpenFile(currentFileUri);
                            }
                        }
                    } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == DanhMucChoosePlaying.PLAYINGTILES) {
                        PlayGuzhengTilesActivity.globalPlayTilesActivity.rewardVideoContinueNew();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        };
        mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
        loadRewardedVideoAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tabs are built only when the first result is a grant; a denial or an empty result
        // leaves the tab host without tabs.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_MEDIA
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadDataExternal();
        }
    }

    private void loadDataExternal() {
        Intent intent;
        // The icon is decoded once and wrapped in a new BitmapDrawable for each tab indicator.
        Bitmap tabIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_auto);
        tabHost = getTabHost();
        TabSpec tabSpec;

        // Tabs are added in a fixed order that gives their indices: 0 Home, 1 Top100, 2 Anime, 3
        // VideoGame, 4 Phim, 5 NhacNuocNgoai, 6 NhacViet, 7 NhacNoel; setCurrentTabFromIndex(1),
        // for example, selects Top100.
        tabSpec = tabHost.newTabSpec("Home")
                .setIndicator(getResources().getString(R.string.home), new BitmapDrawable(tabIcon))
                .setContent(new Intent(this, TrangChuSongActivity.class));

        tabHost.addTab(tabSpec);

        //TOP 100
        tabSpec = tabHost.newTabSpec("Top100").setIndicator(getResources().getString(R.string.top100), new BitmapDrawable(tabIcon))
                .setContent(new Intent(this, Top100SongActivity.class));

        tabHost.addTab(tabSpec);

        //ANIME
        tabSpec = tabHost.newTabSpec("Anime")
                .setIndicator(getResources().getString(R.string.anime), new BitmapDrawable(tabIcon))
                .setContent(new Intent(this, AnimeSongActivity.class));

        tabHost.addTab(tabSpec);

        //VIDEO GAME
        tabSpec = tabHost.newTabSpec("VideoGame")
                .setIndicator(getResources().getString(R.string.videogame), new BitmapDrawable(tabIcon))
                .setContent(new Intent(this, VideoGameSongActivity.class));

        tabHost.addTab(tabSpec);

        // PHIM
        tabSpec = tabHost.newTabSpec("Phim")
                .setIndicator(getResources().getString(R.string.phim), new BitmapDrawable(tabIcon))
                .setContent(new Intent(this, PhimSongActivity.class));

        tabHost.addTab(tabSpec);

        // NHAC NUOC NGOAI
        tabSpec = tabHost.newTabSpec("NhacNuocNgoai")
                .setIndicator(getResources().getString(R.string.nhacnuocngoai),
                        new BitmapDrawable(tabIcon))
                .setContent(new Intent(this, NhacNuocNgoaiSongActivity.class));

        tabHost.addTab(tabSpec);

        //NHAC VIET NAM
        tabSpec = tabHost.newTabSpec("NhacViet")
                .setIndicator(getResources().getString(R.string.nhacviet),
                        new BitmapDrawable(tabIcon))
                .setContent(new Intent(this, NhacVietSongActivity.class));

        tabHost.addTab(tabSpec);

        //NHAC NOEL
        intent = new Intent(this, NoelSongActivity.class);
        tabSpec = tabHost.newTabSpec("NhacNoel")
                .setIndicator(getResources().getString(R.string.nhacnoel),
                        new BitmapDrawable(tabIcon))
                .setContent(intent);
        tabHost.addTab(tabSpec);


        // Padding of 10 on the left, top and right, and none at the bottom.
        tabHost.getTabWidget().setPadding(10, 10, 10, 0);
        tabHost.setCurrentTab(0);
        // Every tab gets the plain background, a fixed height of 70 pixels and a white title.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_button_app);
            LinearLayout tView = (LinearLayout) tabHost.getTabWidget().getChildTabViewAt(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 70);
            tView.setLayoutParams(params);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        // The first tab is highlighted by hand because the change listener is attached only
        // afterwards, so selecting tab 0 above does not trigger it.
        tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.gradient_spinner);

        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                // Resets every tab to the plain background, then highlights only the current one,
                // so exactly one tab looks selected.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_button_app);
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.gradient_spinner);

            }
        });
    }

    /**
     * Selects a tab by its index in the order above and repaints the highlight directly, using the
     * same rule as the tab-change listener.
     */
    public void setCurrentTabFromIndex(int index) {
        tabHost.setCurrentTab(index);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_button_app);
        }
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.gradient_spinner);

    }

    /**
     * Full-screen focusable popup, kept in mpopupChoosePlay so each button can close it before
     * acting on the file.
     */
    private void showPanelChoosePlaying(final FileUri file) {
        LayoutInflater inflater = getLayoutInflater();
        final View customView = inflater.inflate(R.layout.item_panel_choose_playing, null);
        mpopupChoosePlay = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopupChoosePlay.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupChoosePlay.showAtLocation(customView, Gravity.CENTER, 0, 0);

        ImageView iv_Close = (ImageView) customView.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopupChoosePlay.dismiss();
            }
        });
        LinearLayout ll_Tiles = (LinearLayout) customView.findViewById(R.id.ll_Tiles);
        ll_Tiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantGame.TypeSelectDanhMucChoosePlaying = DanhMucChoosePlaying.DM_TILES;
                mpopupChoosePlay.dismiss();
                // Titles containing ": hot" must be paid for with a star or a video; any other
                // title opens straight away in tiles mode.
                if (file.toString().contains(": hot")) {
                    dialogSubStarPlaySong(file);
                } else {
                    doOpenFile(file);
                }
            }
        });

        LinearLayout ll_Tiles_Circle = (LinearLayout) customView.findViewById(R.id.ll_Tiles_Circle);
        ll_Tiles_Circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Circle mode skips the star check and opens the song through doOpenTilesCircle.
                ConstantGame.TypeSelectDanhMucChoosePlaying = DanhMucChoosePlaying.DM_TILES_CIRCLE;
                mpopupChoosePlay.dismiss();
                globalActivity.doOpenTilesCircle(file);
            }
        });
    }

    /**
     * Checks more strictly than doOpenFile: the data must be longer than six bytes and start with
     * a MIDI header before PlayGuzhengTilesActivity starts. The song's Uri and full title go in
     * the intent as "MidiTitleID".
     */
    public void doOpenTilesCircle(FileUri fileToOpen) {
        byte[] data = fileToOpen.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            ChooseSongGameActivity.showErrorDialog("Error: Unable to open song: " + fileToOpen.toString(), this);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, fileToOpen.getUri(),
                this, PlayGuzhengTilesActivity.class);
        intent.putExtra("MidiTitleID", fileToOpen.toString());
        startActivity(intent);
    }

    /**
     * Opens nothing by itself; it only shows the play-mode popup for the file.
     */
    public void openFile(FileUri fileToOpen) {
        showPanelChoosePlaying(fileToOpen);
    }

    /**
     * Full-screen dialog that cannot be cancelled, so it closes only through its two close
     * controls, a paid star or a successful play. The star text is read once when the dialog
     * opens, but the pay button reads the stored count again on each click.
     */
    public void dialogSubStarPlaySong(final FileUri file) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.item_panel_sub_star_play_song);
        final int starCount=  ConstSaveData.GetDataTypeNumberByName(this,ConstSaveData.DATA_STAR_GAME,0);
        final TextView tvStar=(TextView) dialog.findViewById(R.id.tvStar);
        tvStar.setText(""+starCount);

        final TextView tv_LoseEnoughStar=(TextView) dialog.findViewById(R.id.tv_LoseEnoughStar);
        RelativeLayout rl_ButtonSubStar=(RelativeLayout) dialog.findViewById(R.id.rl_ButtonSubStar);
        rl_ButtonSubStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read again here so a change made since the dialog opened is used
                // when deciding and saving.
                int currentStars=  ConstSaveData.GetDataTypeNumberByName(ChonLoaiNhacActivity.this,ConstSaveData.DATA_STAR_GAME,0);
                if(currentStars>=CONSTANT_STAR_SUB){
                    tv_LoseEnoughStar.setVisibility(View.GONE);
                    ConstSaveData.SaveDataTypeNumberByName(ChonLoaiNhacActivity.this,ConstSaveData.DATA_STAR_GAME,currentStars-CONSTANT_STAR_SUB);
                    Toast.makeText(ChonLoaiNhacActivity.this,getResources().getString(R.string.loading_play_song),Toast.LENGTH_SHORT).show();
                    globalActivity.playSongFile(file);
                    dialog.dismiss();
                }else{
                    tv_LoseEnoughStar.setVisibility(View.VISIBLE);
                }
            }
        });
        RelativeLayout rl_ButtonVideo=(RelativeLayout) dialog.findViewById(R.id.rl_ButtonVideo);
        rl_ButtonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending file and flag 0 are set before the ad is shown so that onRewarded
                // opens this file and not the find screen's file.
                currentFileUri = file;
                ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL = 0;
                showVideoAdmob();
            }
        });
        ImageView iv_Close = (ImageView) dialog.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the song in tiles mode through the static instance, with no star check.
     */
    public void playSongFile(FileUri file){
        globalActivity.doOpenFile(file);
    }

    /**
     * Video-offer popup stored in mpopup so a later reward can dismiss it.
     */
    private void showPanelXemVideo() {
        LayoutInflater inflater = getLayoutInflater();
        final View customView = inflater.inflate(R.layout.item_panel_showvideo, null);
        mpopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(customView, Gravity.CENTER, 0, 0);

        ImageView iv_Close = (ImageView) customView.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopup.dismiss();
            }
        });
        ImageView btnVideoAds = (ImageView) customView.findViewById(R.id.btnVideoAds);
        btnVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoAdmob();
            }
        });
        Button btnClose = (Button) customView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopup.dismiss();
            }
        });
    }

    /**
     * Does nothing when no ad has finished loading, so a click during loading has no effect.
     */
    private void showVideoAdmob() {
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            // The ad instance is shared by every screen: take its listener back from the screen
            // that used it last, so the reward opens this screen's song.
            mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
            mRewardedVideoAd.show();
        }
    }

    /**
     * The ad unit id comes from a string resource; the AdRequest carries no extra targeting.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.id_video_admob),
                new AdRequest.Builder().build());
    }

    // open song
    public void doOpenFile(FileUri fileToOpen) {
        // Only checks that the data exists and is longer than six bytes; MIDI header checking is
        // left to the player.
        byte[] data = fileToOpen.getData(this);
        if (data == null || data.length <= 6) {
            showErrorDialog("Error: Unable to open song: " + fileToOpen.toString(), this);
            return;
        }
        // The title is split on ':'. "Artist: Song" gives other name "Artist" and song name
        // "Song". "X: Y: hot" gives "X" and "Y". A title with no colon, such as "Song", fills both
        // names. A title made only of colons splits to an empty array, so both names stay empty.
        String[] arr = fileToOpen.toString().split("\\:");
        String songName = "";
        String otherName = arr.length > 0 ? arr[0].trim() : "";

        if (arr.length > 1) {
            songName = arr[1].trim();
        } else {
            songName = arr.length > 0 ? arr[0].trim() : "";
        }
        // The parsed names go into shared static fields, not into the intent; only the full title
        // travels as "MidiTitleID".
        ConstantGame.TITLE_SONG = songName;
        ConstantGame.OTHER_SONG = otherName;
        Intent intent = new Intent(Intent.ACTION_VIEW, fileToOpen.getUri(), this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so repeated
        // plays do not stack player screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MidiTitleID", fileToOpen.toString());
        startActivity(intent);
    }

    /**
     * Static so other screens can show the same error with their own activity. The dialog cannot
     * be cancelled, so it closes only through OK, whose empty handler relies on the dialog
     * dismissing itself after the click.
     */
    public static void showErrorDialog(String message, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
