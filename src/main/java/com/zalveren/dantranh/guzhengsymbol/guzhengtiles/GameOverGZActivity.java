/*
 * Shows the result screen after a song. It reads the star and score just earned from static
 * ConstantGame fields, shows them beside the best result stored for the same MIDI uri, and saves
 * them if either number beats the stored one. onCreate and saveDataGame each parse the one saved
 * results string in the same way. The order matters: the best is shown before saveDataGame
 * overwrites it, and resetGame zeroes the static fields only after both have read them. Replay
 * finishes this screen and reopens PlayGuzhengTilesActivity for the same uri and title.
 */
package com.zalveren.dantranh.guzhengsymbol.guzhengtiles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.DataGameEntity;
import com.zalveren.dantranh.guzhengsymbol.utils.AdsManager;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.midilibsheetmusic.FileUri;

import java.util.ArrayList;

public class GameOverGZActivity extends Activity {

    private ImageView iv_Close;
    private Button btn_Replay;
    private ImageView iv_Star,iv_Score,iv_DiskMusic;
    private MediaPlayer mp;
    private TextView tv_NameSong,tv_NameTacGia;
    private TextView tv_Star,tv_Score;
    private TextView tv_Star_Max,tv_Score_Max;

    private int mStar, mScore;

    private FileUri file = null;

    private int INDEX_ADS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if they are
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only the "vi" locale keeps Vietnamese, and every other language falls back to English.
        // This runs before the layout is inflated.
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }

        setContentView(R.layout.activity_gameover);

        Typeface mTypeface = Typeface.createFromAsset(getAssets(),"fonts/utm_avo.ttf");

        // Publishes this instance through a static field so other screens can reach it until it is
        // destroyed.
        ConstantGame.instanceGameOverActivity = this;

        btn_Replay = (Button) findViewById(R.id.btn_Replay);
        btn_Replay.setTypeface(mTypeface);
        iv_Close = (ImageView) findViewById(R.id.iv_Close);
        iv_DiskMusic = (ImageView) findViewById(R.id.iv_DiskMusic);
        iv_Star = (ImageView) findViewById(R.id.iv_Star);
        iv_Score = (ImageView) findViewById(R.id.iv_Score);
        tv_NameSong = (TextView) findViewById(R.id.tv_NameSong);
        tv_NameSong.setTypeface(mTypeface);
        tv_NameTacGia = (TextView) findViewById(R.id.tv_NameTacGia);
        tv_NameTacGia.setTypeface(mTypeface);
        tv_Star = (TextView) findViewById(R.id.tv_Star);
        tv_Star.setTypeface(mTypeface);
        tv_Score = (TextView) findViewById(R.id.tv_Score);
        tv_Score.setTypeface(mTypeface);
        tv_Star_Max = (TextView) findViewById(R.id.tv_Star_Max);
        tv_Star_Max.setTypeface(mTypeface);
        tv_Score_Max = (TextView) findViewById(R.id.tv_Score_Max);
        tv_Score_Max.setTypeface(mTypeface);


        // The game screen left these static values. They must be read here, before resetGame at
        // the end of onCreate sets both to 0.
        mStar = ConstantGame.STAR_SONG;
        mScore = ConstantGame.SCORE_GAME;

        tv_Star.setText(mStar+"");
        tv_Score.setText(mScore+"");

        // Grows each icon from zero to full size around its own centre over 1.5 seconds. fillAfter
        // keeps it at full size afterwards, and one animation object drives both views.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0,1,0,1,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        mScaleAnimation.setDuration(1500);
        mScaleAnimation.setFillAfter(true);
        iv_Star.startAnimation(mScaleAnimation);
        iv_Score.startAnimation(mScaleAnimation);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        String midiTitle = getIntent().getStringExtra("MidiTitleID");
        // With no data uri, the screen falls back to a MIDI file bundled in the assets. The title
        // extra is passed through in either case and is null if the caller did not set it.
        if (uri == null) {
            uri = Uri.parse("file:///android_asset/Piano_Teacher__N\u1eef_Nhi_T\u00ecnh__hot.mid");
            file = new FileUri(uri, midiTitle);
        }else{
            file = new FileUri(uri, midiTitle);
        }

        // Title is "author: song name"
        String[] mTitleParts = file.toString().split("\\:");
        String name = "";
        // For example, "Author: Song" splits into ["Author", " Song"], giving song "Song" and
        // author "Author". A title with no colon is used for both. ":" alone splits into an empty
        // array, which the length checks turn into empty text.
        if (mTitleParts.length > 1) {
            name = mTitleParts[1].trim();
        } else {
            if (mTitleParts.length > 0) {
                name = mTitleParts[0].trim();
            }
        }

        tv_NameSong.setText(name);
        tv_NameTacGia.setText(mTitleParts.length > 0 ? mTitleParts[0].trim() : "");

        //show ADS
        try {
            // The ad is shown only if it has already loaded. Any exception from the ad code is
            // printed and ignored, so the result screen still opens.
            InterstitialAd mInterstitialAd = new AdsManager().getAds();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<DataGameEntity> mListDataGameTemps = new ArrayList<DataGameEntity>();
        // An empty string means nothing is stored yet. Each stored entry must split into three
        // parts with integer star and score; otherwise parseInt or the array index throws and
        // onCreate fails.
        String mDataLevelGameTemp = ConstSaveData.GetDataTypeStringByName(GameOverGZActivity.this, ConstSaveData.DATA_GAME, "");
        if (!mDataLevelGameTemp.equals("")) {
            String[] mArrayParam = mDataLevelGameTemp.split("\\$");
            for (int j = 0; j < mArrayParam.length; j++) {
                String[] mEntityParam = mArrayParam[j].split("\\|");
                mListDataGameTemps.add(new DataGameEntity(mEntityParam[0],
                        Integer.parseInt(mEntityParam[1]),
                        Integer.parseInt(mEntityParam[2])));
            }
        }
        // Each best is the larger of the stored and current values, chosen per field. For example,
        // stored 2 stars and 500 with current 3 stars and 300 shows 3 and 500.
        int mPositionDataTemp = getIndexDataGame(file.getUri(),mListDataGameTemps);
        if (mPositionDataTemp != -1) {
            if(mListDataGameTemps.get(mPositionDataTemp).getStar() > ConstantGame.STAR_SONG) {
                tv_Star_Max.setText(mListDataGameTemps.get(mPositionDataTemp).getStar()+"");
            }else{
                tv_Star_Max.setText(ConstantGame.STAR_SONG+"");
            }
            if(mListDataGameTemps.get(mPositionDataTemp).getScore() > ConstantGame.SCORE_GAME) {
                tv_Score_Max.setText(mListDataGameTemps.get(mPositionDataTemp).getScore()+"");
            }else{
                tv_Score_Max.setText(ConstantGame.SCORE_GAME+"");
            }
        }else{
            tv_Star_Max.setText(ConstantGame.STAR_SONG+"");
            tv_Score_Max.setText(ConstantGame.SCORE_GAME+"");
        }

        // MediaPlayer.create returns null if the sound cannot be prepared, which is why
        // playSoundGameOver and onDestroy check mp first.
        mp = MediaPlayer.create(GameOverGZActivity.this,R.raw.successgame);
        playSoundGameOver();
        // Saving comes after the best was shown, so the screen compares against the record from
        // before this game.
        saveDataGame(file);

        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_Replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit intent carries the same uri as its data, and the title under the
                // same extra key that onCreate reads.
                finish();

                Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), getApplicationContext(),
                        PlayGuzhengTilesActivity.class);
                intent.putExtra("MidiTitleID", file.toString());
                startActivity(intent);
            }
        });

        Animation diskAnimation = AnimationUtils.loadAnimation(GameOverGZActivity.this, R.anim.rotate_imageview);
        iv_DiskMusic.startAnimation(diskAnimation);

        // Clears the shared game state only after the display and the save above have used it.
        resetGame();
    }

    private void playSoundGameOver() {
        if (mp != null) {
            mp.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
        // The static reference is cleared only while it still points to this instance, so a newer
        // result screen that replaced it keeps its reference.
        if (ConstantGame.instanceGameOverActivity == this) {
            ConstantGame.instanceGameOverActivity = null;
        }
    }

    /**
     * Replaces a stored entry when either star or score is higher, and the new entry holds both
     * current values. For example, stored 3 stars and 900 against current 2 and 950 becomes 2 and
     * 950, moved to the end of the list. A uri with no entry is added only when star or score is
     * above 0. When neither case applies, nothing is written.
     */
    private void saveDataGame(FileUri fileUri) {
        if(fileUri == null) return;
        ArrayList<DataGameEntity> mListDataGameTemps = new ArrayList<DataGameEntity>();
        String mDataLevelGameTemp = ConstSaveData.GetDataTypeStringByName(GameOverGZActivity.this, ConstSaveData.DATA_GAME, "");
        if (!mDataLevelGameTemp.equals("")) {
            String[] mArrayParam = mDataLevelGameTemp.split("\\$");
            for (int j = 0; j < mArrayParam.length; j++) {
                String[] mEntityParam = mArrayParam[j].split("\\|");
                mListDataGameTemps.add(new DataGameEntity(mEntityParam[0],
                        Integer.parseInt(mEntityParam[1]),
                        Integer.parseInt(mEntityParam[2])));
            }
        }
        Uri mUriTemp = fileUri.getUri();
        int mPositionDataTemp = getIndexDataGame(mUriTemp,mListDataGameTemps);
        DataGameEntity temp = new DataGameEntity(mUriTemp.toString(),
                ConstantGame.STAR_SONG,
                ConstantGame.SCORE_GAME);
        if(mPositionDataTemp != -1){
            if(ConstantGame.STAR_SONG >
                    mListDataGameTemps.get(mPositionDataTemp).getStar() ||
                    ConstantGame.SCORE_GAME > mListDataGameTemps.get(mPositionDataTemp).getScore()) {
                mListDataGameTemps.remove(mPositionDataTemp);
                mListDataGameTemps.add(temp);
            }else{
                return;
            }
        }else{
            if(ConstantGame.STAR_SONG > 0 || ConstantGame.SCORE_GAME > 0){
                mListDataGameTemps.add(temp);
            }else{
                return;
            }
        }
        // Saved as "uri|star|score" entries joined by "$"
        String mDataSaveTemp = "";
        // "$" goes only between entries, so a single entry is saved with no separator.
        for(int i = 0 ; i < mListDataGameTemps.size() ; i++){
            DataGameEntity mTemp = mListDataGameTemps.get(i);
            mDataSaveTemp += (mTemp.getUri().toString() + "|" + mTemp.getStar() + "|" + mTemp.getScore());
            if(i != mListDataGameTemps.size() - 1){
                mDataSaveTemp +="$";
            }
        }
        ConstSaveData.SaveDataTypeStringByName(GameOverGZActivity.this,ConstSaveData.DATA_GAME,mDataSaveTemp);
    }

    /**
     * Scans the list in order and returns the position of the first entry whose stored uri equals
     * mUri.toString(). It returns -1 when nothing matches or the list is empty.
     */
    private int getIndexDataGame(Uri mUri, ArrayList<DataGameEntity> mList) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getUri().equals(mUri.toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Zeroes score and star, sets IS_CHEDO_VOTAN to false and sets COUNT_LOOP_CHEDO_VOTAN to -1.
     * After this, the values read at the start of onCreate can no longer be read.
     */
    public void resetGame() {
        ConstantGame.IS_CHEDO_VOTAN = false;
        ConstantGame.COUNT_LOOP_CHEDO_VOTAN = -1;
        ConstantGame.SCORE_GAME = 0;
        ConstantGame.STAR_SONG = 0;
    }
}
