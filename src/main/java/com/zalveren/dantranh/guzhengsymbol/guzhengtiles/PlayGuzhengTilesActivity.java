/*
 * Runs a falling-tile guzheng game for one MIDI song. The song comes from the launching intent's
 * data, or from a bundled asset when there is none, and is loaded into a PianoManagerGZTiles that
 * drives the PianoRollViewGZTiles and GuzhengView. The game is paused at once, and saved progress
 * for the song decides which dialog starts it: continue with the saved stars, or a plain
 * countdown. Rewarded video ads are loaded at creation and reloaded after each close. onRewarded
 * reads the shared ConstantGame state to decide whether to open a song in another screen or
 * continue this game.
 */
package com.zalveren.dantranh.guzhengsymbol.guzhengtiles;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalveren.dantranh.guzhengsymbol.ChonLoaiNhacActivity;
import com.zalveren.dantranh.guzhengsymbol.FindSongActivity;
import com.zalveren.dantranh.guzhengsymbol.GuzhengView;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.effectgame.xfallview.views.EffectMusicBuild;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.DataGameEntity;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.zalveren.dantranh.guzhengsymbol.utils.ViewDialogs;
import com.midilibsheetmusic.FileUri;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PlayGuzhengTilesActivity extends Activity implements RewardedVideoAdListener {
    public FileUri file = null;
    public PianoRollViewGZTiles pianoRollView;
    public PianoManagerGZTiles pianoManager;
    /**
     * Created on the first playSoundNhacDem call and reused after that; it plays along beside the
     * main pianoManager and shares its roll and guzheng views.
     */
    PianoManagerDemGZTiles pianoManagerNhacDem;
    private MediaPlayer mp;
    public static PlayGuzhengTilesActivity globalPlayTilesActivity;
    private RewardedVideoAd mRewardedVideoAd;
    private EffectMusicBuild effectMusicBuild;
    private int INDEX_ADS = 2;
    protected Handler handler ;
    /**
     * Delay in milliseconds between onStart and the start of the falling effect.
     */
    private static final int DELAY_BEFORE_ANIMATION =500;
    /**
     * Set back to false each time a rewarded continue is applied.
     */
    public boolean isCompleteVideo = false;
    public GuzhengView mGuzhengView;
    public ViewDialogs viewDialogs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only a Vietnamese device locale keeps Vietnamese, and every other language switches the
        // app to English.
        if(getResources().getConfiguration().locale.getLanguage().equals("vi")){
            Utils.changeLanguage(getApplicationContext(), "vi");
        }else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_pianotap);
        // This static reference lets other screens and the ad callback reach the current instance.
        // It is overwritten by each new instance and cleared when this one is destroyed.
        globalPlayTilesActivity = this;

        //--reset
        ConstantGame.CURRENT_TIME_CONTINEW=0d;
        // These static game values outlive the activity, so they are reset here so that a new
        // session does not inherit the time, video count or score of an earlier one.
        ConstantGame.NUMBER_WATCH_VIDEO=3;
        ConstantGame.SCORE_GAME=0;

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is attached before the first load so that the load and reward callbacks
        // reach this instance.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        this.loadRewardedVideoAd();
        // Build.
        effectMusicBuild = new EffectMusicBuild.Builder((ViewGroup) getWindow().getDecorView())
                        .setSrcArrayImage()
                        .build();

        // Created here because onStart posts the delayed effect to this handler.
        handler = new Handler();
        viewDialogs = new ViewDialogs();
        mGuzhengView = (GuzhengView)findViewById(R.id.GuzhengView);
        pianoRollView = (PianoRollViewGZTiles) findViewById(R.id.piano_roll_container);
        pianoRollView.setPlayTilesActivity(this);
        // The manager and the roll view hold references to each other, and both links must exist
        // before setFileUri loads the song below.
        pianoManager = new PianoManagerGZTiles(pianoRollView,mGuzhengView,this);
        pianoRollView.setPianoManager(pianoManager);

        Uri uri = getIntent().getData();
        String title = getIntent().getStringExtra("MidiTitleID");
        //Data from another software?
        if (uri == null) {
            // Fallback song bundled in the app's assets, used when the activity was started
            // without a data URI.
            uri = Uri.parse("file:///android_asset/Piano_Teacher__Nữ_Nhi_Tình__hot.mid");
            file = new FileUri(uri, title);//The mid file is saved in android asset folder
        } else{// Data from other software
            file = new FileUri(uri, title);
        }

        if (pianoManager != null) {
            pianoManager.setFileUri(file,this);
            // Extra pulses are added to the song's length, so the game's timeline runs past the
            // last note by ConstantGame.SPACE_TOTAL_SONG_GAME.
            pianoManager.midifile.setTotalPulses(pianoManager.midifile.getTotalPulses()+ ConstantGame.SPACE_TOTAL_SONG_GAME);
        }
        // The game stays paused until a start dialog below finishes its countdown.
        pianoManager.pauseGame();

        // Saved entries are "uri|star|score" separated by '$'
        ArrayList<DataGameEntity> listDataGame= new ArrayList<DataGameEntity>();
        // An empty stored string means no saved songs, and the list stays empty. For example,
        // "a|3|120$b|1|40" yields two entities: uri a with 3 stars and score 120, and uri b with 1
        // star and score 40.
        String dataGame = ConstSaveData.GetDataTypeStringByName(this, ConstSaveData.DATA_GAME,"");
        if(!dataGame.equals("")){
            // Pattern.quote is needed because '$' and '|' are regex metacharacters. Unquoted, "|"
            // would match the empty string and split the entry into single characters.
            String[] arrayGetData = dataGame.split(Pattern.quote("$"));
            for(int i=0;i<arrayGetData.length;i++){
                String[] arrayDataGame = arrayGetData[i].split(Pattern.quote("|"));
                // Each entry must have at least three fields, the second and third being integers,
                // or parsing throws inside onCreate.
                listDataGame.add(new DataGameEntity(arrayDataGame[0],Integer.parseInt(arrayDataGame[1]),Integer.parseInt(arrayDataGame[2])));
            }
        }

        int indexDataGame = this.getIndexDataGame(file.getUri(),listDataGame);

        // Saved progress is only offered when this song has an entry with 3 or more stars.
        // Otherwise stars are cleared and the base speed SPEED_GAME_CLONE is restored before the
        // countdown.
        if(indexDataGame!=-1) {
            if(listDataGame.get(indexDataGame).getStar()>=3) {
                viewDialogs.showDialogPanelContineCollectionStar(this,listDataGame,indexDataGame);
            }else{
                ConstantGame.STAR_SONG=0;
                pianoRollView.setSPEED_GAME(pianoRollView.SPEED_GAME_CLONE);
                viewDialogs.showDialogPanelCountDownTimer(this, true);//show countdown bat dau choi
            }
        }else{
            ConstantGame.STAR_SONG=0;
            pianoRollView.setSPEED_GAME(pianoRollView.SPEED_GAME_CLONE);
            viewDialogs.showDialogPanelCountDownTimer(this, true);//show countdown bat dau choi
        }
        // Clip played by playSoundWrong, which checks for null in case creation failed.
        mp = MediaPlayer.create(this, R.raw.wrong);//music error
    }

    /**
     * Restores the saved stars and score, then raises the current speed by (star - 2) * 0.5. For
     * example, 3 stars adds 0.5 and 5 stars adds 1.5.
     */
    public void pressCollectionStar(ArrayList<DataGameEntity> listDataGame,int indexDataGame){
        ConstantGame.STAR_SONG = listDataGame.get(indexDataGame).getStar();
        ConstantGame.SCORE_GAME = listDataGame.get(indexDataGame).getScore();
        pianoRollView.setSPEED_GAME(pianoRollView.getSPEED_GAME() + (listDataGame.get(indexDataGame).getStar()-2)*(0.5f));
        viewDialogs.showDialogPanelCountDownTimer(this, true);//show countdown bat dau choi
    }

    /**
     * Restarts with zero stars at the base speed. SCORE_GAME is not touched here, so it keeps the
     * value set in onCreate.
     */
    public void pressChoiLaiTuDau() {
        ConstantGame.STAR_SONG=0;
        pianoRollView.setSPEED_GAME(pianoRollView.SPEED_GAME_CLONE);
        viewDialogs.showDialogPanelCountDownTimer(this, true);//show countdown bat dau choi
    }

    /**
     * Linear scan comparing each stored uri string with uri.toString(). It returns the first
     * match, or -1 when nothing matches or the list is empty.
     */
    private int getIndexDataGame(Uri uri,ArrayList<DataGameEntity> listDataGame){
        int indexDataGame = -1;
        for(int i=0;i<listDataGame.size();i++){
            if(listDataGame.get(i).getUri().equals(uri.toString())){
                indexDataGame = i;
                break;
            }else {
                indexDataGame=-1;
            }
        }
        return indexDataGame;
    }

    /**- Phat nốt play along in dem tren mobile*/
    public void playSoundNhacDem(){
        // Does nothing without a loaded file. Options, file, state and mode are re-applied on
        // every call, even when the manager is reused.
        if (file != null) {
            if(pianoManagerNhacDem==null){
                pianoManagerNhacDem = new PianoManagerDemGZTiles(this, pianoRollView,mGuzhengView,this);
            }
            pianoManagerNhacDem.initOptions(this);
            pianoManagerNhacDem.setFileUri(file,this);
            pianoManagerNhacDem.setPlayState(PianoManagerDemGZTiles.PlayState.PLAYTAPDANH);
            pianoManagerNhacDem.setPlayMode(PianoManagerDemGZTiles.PlayMode.PLAY_ALONG);
        }
    }

    public void stopSoundNhacDem(){
        if(pianoManagerNhacDem!=null){
            // Only switches the state to STOP, so the manager can be reused by the next
            // playSoundNhacDem.
            pianoManagerNhacDem.setPlayState(PianoManagerDemGZTiles.PlayState.STOP);
        }
    }

    public void showVideoAdmob(){
        try {
            // Marks the game screen as the source so that onRewarded continues this game rather
            // than opening a song.
            ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.PLAYINGTILES;
            if (mRewardedVideoAd.isLoaded()) {
                // The continue countdown is cancelled before the ad shows, so it cannot run out
                // while the video plays. When no ad is loaded, nothing happens.
                viewDialogs.mHandlerCountDownContinew.removeCallbacks(viewDialogs.mCountDownContinewRunner);
                mRewardedVideoAd.show();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        try {
            // With the DM_TILES source, TYPE_VIDEO_CHON_SONG_AND_FIND_ALL picks the screen that
            // opens its pending song: 1 uses FindSongActivity and 0 uses ChonLoaiNhacActivity.
            // This depends on those screens' static instances, and a null one throws into the
            // catch below. Any other source value does nothing.
            if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES) {
                if (ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL == 1) {
                    if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                        FindSongActivity.globalFindSongActivity.doOpenFileNew(FindSongActivity.globalFindSongActivity.currentFileUri);
                    }
                } else if (ConstantGame.TYPE_VIDEO_CHON_SONG_AND_FIND_ALL == 0) {
                    if (ChonLoaiNhacActivity.globalActivity.currentFileUri != null) {
                        ChonLoaiNhacActivity.globalActivity.doOpenFile(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                    }

                }
            } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES) {
                //rewardContinewGame
                globalPlayTilesActivity.rewardVideoContinueNew();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next ad as soon as one closes, so a later showVideoAdmob can find it ready.
        this.loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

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
    public void onRewardedVideoCompleted() {

    }

    public void rewardVideoContinueNew(){
        // The dialog helper resumes the game before the completion flag is cleared.
        viewDialogs.rewardContinewGame(this);
        isCompleteVideo = false;
    }

    private void loadRewardedVideoAd() {
        // Skips the request when an ad is already waiting.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(this.getString(R.string.id_video_admob), new AdRequest.Builder().build());
        }
    }

    public void playSoundWrong(){
        if(mp!=null) {
            mp.start();
        }
    }

    @Override
    protected  void onStart() {
        super.onStart();
        try {
            getWindow().setFormat(PixelFormat.RGBA_8888);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER,
                    WindowManager.LayoutParams.FLAG_DITHER);
            // The falling effect starts 500 ms after onStart. onStop clears all of the handler's
            // pending posts, so stopping within that delay cancels the start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Build.
                    effectMusicBuild = new EffectMusicBuild.Builder((ViewGroup) PlayGuzhengTilesActivity.this.getWindow().getDecorView())
                            .startFall()
                            .animate(1500, 1.0f)
                            .build();
                }
            }, DELAY_BEFORE_ANIMATION);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    protected  void onStop() {
        try {
            // Stop.
            effectMusicBuild = new EffectMusicBuild.Builder((ViewGroup) getWindow().getDecorView())
                    .stopFall()
                    .build();
            // Runs after the stop effect is built, and drops every pending runnable, including the
            // delayed start from onStart.
            handler.removeCallbacksAndMessages(null);

        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onStop();

    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Removing the timer callback stops the main manager's playback loop once the window
        // detaches. onDestroy repeats this with null checks, so either order is handled.
        if(pianoManager!=null) {
            pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
        }
        pianoManager=null;
        pianoRollView=null;


        System.gc();
        System.runFinalization();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
        // The play-along manager is set to STOP before its timer callback is removed below.
        this.stopSoundNhacDem();
        // Clears pending countdown steps so they cannot fire on a destroyed activity.
        viewDialogs.mHandlerCountDownTimer.removeCallbacksAndMessages(null);
        if(pianoManager!=null) {
            pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
        }
        pianoManager=null;
        if(pianoManagerNhacDem!=null){
            pianoManagerNhacDem.timer.removeCallbacks(pianoManagerNhacDem.TimerCallback);
            pianoManagerNhacDem = null;
        }
        pianoRollView = null;
        // Clears the static reference only if it still points here, so a newer instance that
        // already replaced it keeps its reference.
        if (globalPlayTilesActivity == this) {
            globalPlayTilesActivity = null;
        }


        System.gc();
        System.runFinalization();

    }

    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
