/*
 * Lists the MIDI songs bundled in the app's asset folders in a filterable list and starts play of
 * the one the user taps. The asset scan fills songlist once, and onRetainNonConfigurationInstance
 * hands it to the next instance on a configuration change. Typing in the filter box narrows the
 * adapter's rows. A tap opens a full-screen panel where tiles mode goes to MainActivity through
 * doOpenFileNew and circle mode goes to PlayGuzhengTilesActivity. Titles containing ': hot' first
 * pass through a dialog where the user spends a saved star or watches a rewarded video, and the
 * reward listener built here also acts for ChonLoaiNhacActivity and PlayGuzhengTilesActivity
 * through the static ConstantGame fields.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PlayGuzhengTilesActivity;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.midilibsheetmusic.FileUri;
import com.midilibsheetmusic.IconArrayAdapter;
import com.midilibsheetmusic.MidiFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own TextWatcher, so edits in filterText reach onTextChanged without a
 * separate listener object.
 */
public class FindSongActivity extends ListActivity implements TextWatcher {

    /**
     * Every song entry shown. It is built once from the assets or handed back after a
     * configuration change, and the adapter wraps this same list.
     */
    ArrayList<FileUri> songlist;
    IconArrayAdapter<FileUri> adapter;
    EditText filterText;
    ImageView ivClose;
    /**
     * Set to the newest instance in onCreate, so anything reading it sees the most recently
     * created screen.
     */
    public static FindSongActivity globalFindSongActivity;
    /**
     * Stars taken for each hot-song play bought in the star dialog.
     */
    private int CONSTANT_STAR_SUB = 1;

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Passing the list to the next instance avoids rescanning all the asset folders on
        // rotation. onCreate reads it back with getLastNonConfigurationInstance.
        return songlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalFindSongActivity     = this;
        // Any locale language other than Vietnamese is switched to English.
        if(getResources().getConfiguration().locale.getLanguage().equals("vi")){
            Utils.changeLanguage(getApplicationContext(), "vi");
        }else{
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_find_songs);
        // This is non-null only after a configuration change. On a cold start it is null, and
        // loadDataListViewSongs builds the list.
        songlist = (ArrayList<FileUri>)getLastNonConfigurationInstance();
        if (songlist != null) {
            adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, songlist, null);
            setListAdapter(adapter);
        }

        // This runs after the restore step, so a restored non-empty list skips the asset scan and
        // only the filter box and close icon are wired.
        loadDataListViewSongs();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Get an instance of the RewardedVideoAd.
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
                // Reloading after every close means the next press of a video button can find an
                // ad ready. showVideoAdmob does nothing while isLoaded is false.
                loadRewardedVideoAd();
            }

            // Reward handling closes the watch-video popup if one is up, then routes by the menu
            // type. A value of 1 means the video was started
            // from this activity's star dialog, so currentFileUri is opened. A value of 0 means it
            // was started from ChonLoaiNhacActivity, so its file is opened. During play it
            // continues the tiles game instead. Any exception is printed and swallowed, so a
            // missing global activity just skips the reward.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                try {
                    if (mpopup != null)
                        mpopup.dismiss();
                    // Only the DM_TILES and PLAYINGTILES menu states act on a reward.
                    // DM_TILES_CIRCLE and any other value fall through with no effect.
                    if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES) {
                        if (ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL == 1) {
                            if (currentFileUri != null)
                                doOpenFileNew(currentFileUri);
                        } else if (ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL == 0) {
                            if (ChonLoaiNhacActivity.globalActivity.currentFileUri != null)
                                    doOpenFileNew(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                        }
                    } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES) {
                        PlayGuzhengTilesActivity.globalPlayTilesActivity.rewardVideoContinueNew();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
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
        // The listener is attached before the first load so load events reach it, and loading
        // starts at once so an ad may be ready before the user asks for one.
        mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
        loadRewardedVideoAd();
    }

    private void showVideoAdmob(){
        // When no ad has finished loading, the tap does nothing and the user gets no message.
        if (mRewardedVideoAd.isLoaded()) {
            // The ad instance is shared by every screen: take its listener back from the screen
            // that used it last, so the reward opens this screen's song.
            mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
            mRewardedVideoAd.show();
        }
    }

    private void loadRewardedVideoAd(){
        // The ad unit id comes from a string resource, and each call requests one new ad.
        mRewardedVideoAd.loadAd(getString(R.string.id_video_admob),
                new AdRequest.Builder().build());

    }
    private RewardedVideoAd mRewardedVideoAd;
    private RewardedVideoAdListener mRewardedVideoAdListener;

    private void loadDataListViewSongs() {  //load du lieu vao trong listview

        // The list is rebuilt only when nothing was restored. Folders are scanned in this fixed
        // order, which is also the order the list shows before any filter.
        if (songlist == null || songlist.size() == 0) {
            songlist = new ArrayList<FileUri>();
            loadAssetMidiFiles("top100image");
            loadAssetMidiFiles("top100new");
            loadAssetMidiFiles("top100");
            loadAssetMidiFiles("animeimage");
            loadAssetMidiFiles("anime");
            loadAssetMidiFiles("videogame");
            loadAssetMidiFiles("phimimage");
            loadAssetMidiFiles("phim");
            loadAssetMidiFiles("nhacnuocngoaiimage");
            loadAssetMidiFiles("nhacnuocngoai");
            loadAssetMidiFiles("nhacvietimage");
            loadAssetMidiFiles("nhacviet");
            loadAssetMidiFiles("nhacnoelimage");
            loadAssetMidiFiles("nhacnoel");

            // Drop entries that repeat the title directly before them
            ArrayList<FileUri> listTemp = songlist;
            songlist = new ArrayList<FileUri>();
            String prev = "";
            // Only adjacent repeats are dropped. Titles A, A, B, A become A, B, A, so the same
            // title loaded at two places that are not next to each other stays twice.
            for (FileUri fileUri : listTemp) {
                if(!fileUri.toString().equals(prev)){
                    songlist.add(fileUri);
                }
                prev = fileUri.toString();
            }
            // The adapter is built over the deduplicated list rather than listTemp, so filtering
            // and clicks see the same entries.
            adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, songlist, null);
            setListAdapter(adapter);
        }

        filterText = (EditText) findViewById(R.id.name_filter);
        filterText.addTextChangedListener(this);
        // A text field with suggestions off, so the filter reacts to the exact typed text.
        filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The keyboard stays hidden when the window takes focus, so the list is visible on entry
        // until the user taps the filter box.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon ends the screen directly, with nothing saved or reset.
                finish();
            }
        });



    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Search the given asset folder for all files ending in .mid or .MID. For each
     * midi file found, add an entry to the songlist array.
     */
    void loadAssetMidiFiles(String foderNahcId) {
        try {
            // list returns the entry names in the folder. An IOException is swallowed, so an
            // unreadable folder just adds no songs.
            String[] filenames = getResources().getAssets().list(foderNahcId);
            for (String midi : filenames) {
                // Only these two exact suffixes match. A name ending in .Mid is skipped.
                if (midi.endsWith(".mid") || midi.endsWith(".MID")) {
                    Uri uri = Uri.parse("file:///android_asset/"+foderNahcId+"/" + midi);
                    songlist.add(new FileUri(uri, midi));
                }
            }
        }
        catch(IOException e) {}
    }

    /** When a song title is clicked, show the panel for choosing how to play it. */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row is read from the adapter, not from songlist, because the position counts the
        // rows currently shown.
        FileUri f = (FileUri) getListAdapter().getItem(position);
        openFileNew(f);
    }

    /**
     * The play-mode panel is kept in a field so its own click handlers can dismiss it.
     */
    PopupWindow mpopupChoosePlay;

    /**
     * The panel fills the screen and offers a close icon and two play modes. Each mode records its
     * menu type in ConstantGame, closes the panel and then opens the song.
     */
    private void showPanelChoosePlaying(FileUri f) {
        View layout = getLayoutInflater().inflate(R.layout.item_panel_choose_playing, null);
        // Both sizes are MATCH_PARENT. Focusable true lets the popup take touches
        // and back presses.
        mpopupChoosePlay = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopupChoosePlay.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupChoosePlay.showAtLocation(layout, Gravity.CENTER, 0, 0);

        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_Close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
            }
        });

        LinearLayout llTilesNormal = (LinearLayout) layout.findViewById(R.id.ll_Tiles);
        llTilesNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu type is stored before anything opens, because onRewarded acts on a
                // video bought from the star dialog only when the type is DM_TILES.
                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_TILES;
                mpopupChoosePlay.dismiss();
                // Titles containing ': hot' cost a star or a video. All others open straight away.
                if(f.toString().contains(": hot")){
                    dialogSubStarPlaySong(f);
                }else{
                    doOpenFileNew(f);
                }

            }
        });

        LinearLayout llTilesCircle = (LinearLayout) layout.findViewById(R.id.ll_Tiles_Circle);
        llTilesCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE;
                mpopupChoosePlay.dismiss();
                // The circle mode has no star check, even for hot titles.
                doOpenTilesCircle(f);
            }
        });

    }

    public void doOpenTilesCircle(FileUri file) {
        byte[] data = file.getData(this);
        // Data that is missing, six bytes or fewer, or without a MIDI header is refused with an
        // error dialog, and nothing is started.
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            ChooseSongGameActivity.showErrorDialog("Error: Unable to open song: " + file.toString(), this);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), this, PlayGuzhengTilesActivity.class);
        // The full entry title travels with the intent under the key MidiTitleID.
        intent.putExtra("MidiTitleID", file.toString());
        startActivity(intent);
    }

    public void openFileNew(FileUri file) {
        showPanelChoosePlaying(file);
    }

    /**
     * This holds the song waiting on a rewarded video. It is set only by the star dialog's video
     * button and is read by onRewarded.
     */
    public FileUri currentFileUri;
    public void dialogSubStarPlaySong(final FileUri fileUri){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not cancelable, so back presses and outside taps leave it up. Only the
        // close controls or a successful spend dismiss it.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.item_panel_sub_star_play_song);

        // This count is shown when the dialog opens and is used for display only. The spend button
        // reads the stored value again.
        int countStar  = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_STAR_GAME, 0);

        final TextView tvStar = (TextView) dialog.findViewById(R.id.tvStar);
        tvStar.setText(countStar+"");
        final TextView tv_LoseEnoughStar = (TextView) dialog.findViewById(R.id.tv_LoseEnoughStar);
        RelativeLayout rl_ButtonSubStar = (RelativeLayout) dialog.findViewById(R.id.rl_ButtonSubStar);
        rl_ButtonSubStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is reread on each tap, so the check uses the stored value at that
                // moment rather than the one shown at open.
                int countStar  = ConstSaveData.GetDataTypeNumberByName(FindSongActivity.this, ConstSaveData.DATA_STAR_GAME, 0);
                // With CONSTANT_STAR_SUB at 1, a stored count of 3 saves 2 and plays the song. A
                // count of 0 shows the not-enough text and keeps the dialog open.
                if(countStar >= CONSTANT_STAR_SUB){
                    tv_LoseEnoughStar.setVisibility(View.GONE);
                    ConstSaveData.SaveDataTypeNumberByName(FindSongActivity.this, ConstSaveData.DATA_STAR_GAME, countStar-CONSTANT_STAR_SUB);
                    Toast.makeText(FindSongActivity.this,getResources().getString(R.string.loading_play_song),Toast.LENGTH_SHORT).show();
                    // A bought play goes through ChonLoaiNhacActivity's global instance, not
                    // through doOpenFileNew as the video path does.
                    ChonLoaiNhacActivity.globalActivity.playSongFile(fileUri);

                    dialog.dismiss();
                }else{
                    tv_LoseEnoughStar.setVisibility(View.VISIBLE);
                }
            }
        });
        RelativeLayout rl_ButtonVideo = (RelativeLayout) dialog.findViewById(R.id.rl_ButtonVideo);
        rl_ButtonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song and the value 1 are stored before the video is shown so onRewarded
                // opens this song. The star dialog itself stays open behind the ad.
                currentFileUri = fileUri;
                ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL = 1;
                showVideoAdmob();
            }
        });
        ImageView iv_Close = (ImageView) dialog.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * onRewarded dismisses this popup when a reward arrives, if it was ever created.
     */
    PopupWindow mpopup;
    /**
     * This builds a full-screen popup whose video button calls showVideoAdmob and whose two close
     * controls dismiss it.
     */
    private void showPanelXemVideo() {
        View layout = getLayoutInflater().inflate(R.layout.item_panel_showvideo, null);
        mpopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_Close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
        ImageView btnVideoAds = (ImageView) layout.findViewById(R.id.btnVideoAds);
        btnVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoAdmob();
            }
        });
        Button btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
    }

    /**
     * Open the given file in MainActivity. The title is split at ':' into
     * the artist part and the song title, which are stored in ConstantGame.
     *
     * @param file A valid midi file, with the file.data byte array filled in.
     */
    public void doOpenFileNew(FileUri file) {
        byte[] data = file.getData(this);
        // Only missing data or data of six bytes or fewer is refused here. Unlike
        // doOpenTilesCircle, there is no header check.
        if (data == null || data.length <= 6) {
            ChonLoaiNhacActivity.showErrorDialog("Error: Unable to open song: " + file.toString(), this);
            return;
        }
        // The title splits at each colon. "Artist: Song" gives otherSong "Artist" and titleSong
        // "Song". "Song" alone gives "Song" for both. "A: B: C" gives A and B, and C is dropped.
        String [] arrTemp = file.toString().split("\\:");
        String otherSong= "";
        String titleSong = "";

        if(arrTemp.length > 0)
            otherSong = arrTemp[0].trim();
        if(arrTemp.length > 1)
            titleSong = arrTemp[1].trim();
        else{
            if(arrTemp.length > 0)
                titleSong = arrTemp[0].trim();
        }

        // Both parts are written to the static ConstantGame fields before MainActivity starts.
        ConstantGame.TITLE_SONG = titleSong;
        ConstantGame.OTHER_SONG = otherSong;
        Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), this,
                MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished rather than
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MidiTitleID", file.toString());
        startActivity(intent);
    }

    /* Methods of the TextWatcher interface.
     * These take care of filtering the list based on the filter text.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** After the text has changed, perform the filtering. */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The filter text is lowercased with the device locale and passed to the adapter's filter
        // on every change, including when the box is cleared.
        if( filterText != null   ) {
            String filterString = filterText.getText().toString().toLowerCase(Locale.getDefault());
            adapter.getFilter().filter(filterString);
        }
    }
}
