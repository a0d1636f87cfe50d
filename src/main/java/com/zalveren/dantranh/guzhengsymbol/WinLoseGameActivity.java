/*
 * Shows the result of a played song, taking the song's uri, a title string and a score from the
 * launching intent. The title string is split on a colon into an artist part and a song-name part.
 * Replay closes this screen and reopens MainActivity on the same song, while the other buttons
 * just close it. A double-star button opens a video offer, and the video's reward stores a bonus,
 * reports it in a dialog and hides the button.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalveren.dantranh.guzhengsymbol.utils.AdsManager;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.zalveren.dantranh.guzhengsymbol.utils.ViewDialogs;
import com.midilibsheetmusic.FileUri;

/**
 * Result screen shown after a song: it adds one star when it opens and shows an
 * interstitial ad every SOLANSHOWADS_SUCCESS_GAME_ACTIVITY visits.
 */
public class WinLoseGameActivity extends Activity {

    private TextView tvScore, tvBaiHat, tvCaSi;
    private ImageView iv_Close;
    private Button btnNewSong, btnReplay;
    /**
     * Kept so that the popup's own buttons can dismiss it.
     */
    PopupWindow mpopup;
    /**
     * Base star amount; the video bonus is twice this, 6 stars.
     */
    private int CONSTANT_STAR = 3;
    private RelativeLayout rl_ButtonX2Star;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (this.getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }

        setContentView(R.layout.activity_success_game);

        // The star is awarded on the first creation only, not again when the activity is
        // recreated, for example on rotation.
        if (savedInstanceState == null) {
            // Defaults to 0 when no stars have been stored yet.
            int numberstarCoin = ConstSaveData.GetDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.DATA_STAR_GAME, 0);
            ConstSaveData.SaveDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.DATA_STAR_GAME, numberstarCoin + 1);
        }

        try {
            // Counts every creation, recreation included, unlike the star award above.
            int solantst = ConstSaveData.GetDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, 0);
            solantst++;
            ConstSaveData.SaveDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, solantst);

            if (ConstSaveData.GetDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, 0) >= ConstSaveData.SOLANSHOWADS_SUCCESS_GAME_ACTIVITY) {
                AdsManager adsManager = new AdsManager();
                InterstitialAd interstitialAd = adsManager.getAds();

                // If the ad has not loaded yet, this visit shows nothing.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // Reset whether or not the ad was shown, so a skipped ad waits for another full
                // cycle of visits.
                ConstSaveData.SaveDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        iv_Close = (ImageView) findViewById(R.id.iv_Close);
        tvBaiHat = (TextView) findViewById(R.id.tvBaiHat);
        tvCaSi = (TextView) findViewById(R.id.tvCaSi);
        tvScore = (TextView) findViewById(R.id.tvScore);
        btnReplay = (Button) findViewById(R.id.btnReplay);
        btnNewSong = (Button) findViewById(R.id.btnNewSong);
        rl_ButtonX2Star = (RelativeLayout) findViewById(R.id.rl_ButtonX2Star);


        Uri uriSong = getIntent().getData();
        String infoTitleSong = getIntent().getStringExtra("INFO_SONG");
        String correctlySong = getIntent().getStringExtra("CORRECTLY_SONG");
        final FileUri file = new FileUri(uriSong, infoTitleSong);
        String tenBaiHat = "";
        // The regex "\\:" matches a literal colon. For example, "Artist:Title" shows "Title" as
        // the song and "Artist" as the artist. With no colon, both views show the whole string,
        // and with "A:B:C" only "B" is used as the song.
        String[] nameParts = infoTitleSong.split("\\:");
        if (nameParts.length > 1) {
            tenBaiHat = nameParts[1];
        } else {
            if (nameParts.length > 0)
                tenBaiHat = nameParts[0];
        }
        tvBaiHat.setText(tenBaiHat);
        tvCaSi.setText(nameParts[0]);
        // The score text is shown exactly as passed in the intent.
        tvScore.setText(correctlySong);

        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finishes before launching, so this screen does not remain under the replayed
                // song.
                finish();
                Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(),
                        getApplicationContext(), MainActivity.class);
                // If MainActivity is already in the task, the activities above it are cleared and
                // it receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MidiTitleID", file.toString());
                startActivity(intent);
            }
        });

        btnNewSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the screen below this one in the task.
                finish();
            }
        });

        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rl_ButtonX2Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPanelXemVideoX2Star();
            }
        });


    }

    /**
     * Adds the CONSTANT_STAR * 2 stars that the dialog reports. The button is hidden so the bonus
     * can be claimed once per screen.
     */
    private void rewardX2StarGame() {
        int numberstarCoin = ConstSaveData.GetDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.DATA_STAR_GAME, 0);
        ConstSaveData.SaveDataTypeNumberByName(WinLoseGameActivity.this, ConstSaveData.DATA_STAR_GAME, numberstarCoin + CONSTANT_STAR * 2);
        // The stored amount and the amount the dialog reports use the same expression, so they
        // always match.
        ViewDialogs.showDialogGetGiftX2Star(WinLoseGameActivity.this, CONSTANT_STAR * 2);
        rl_ButtonX2Star.setVisibility(View.GONE);
    }

    private void showPanelXemVideoX2Star() {
        LayoutInflater layoutInflater = getLayoutInflater();
        final View popupView = layoutInflater.inflate(R.layout.item_panel_showvideo, null);
        // A focusable full-screen popup, so it takes input until it is dismissed.
        mpopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView tvTitleDialog = (TextView) popupView.findViewById(R.id.tvTitleDialog);
        tvTitleDialog.setText(getResources().getString(R.string.show_video_x2_star));

        ImageView iv_Close = (ImageView) popupView.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });

        ImageView btnVideoAds = (ImageView) popupView.findViewById(R.id.btnVideoAds);
        btnVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before loading starts, so the offer closes whether or not a video
                // arrives.
                mpopup.dismiss();
                showVideoAdmob();
            }
        });

        Button btnClose = (Button) popupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
    }

    /** Loads a rewarded video and shows it as soon as it is loaded; its reward doubles the stars. */
    private void showVideoAdmob() {
        // Gets the shared instance and attaches a listener that is used only for this offer.
        final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows the video the moment it finishes loading, with no separate tap needed.
                rewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The ad instance is shared by every screen: load the next video for them, with
                // this listener detached so it is not shown here again.
                rewardedVideoAd.setRewardedVideoAdListener(null);
                rewardedVideoAd.loadAd(getString(R.string.id_video_admob), new AdRequest.Builder().build());
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // The bonus is granted only on the reward callback, not merely when the video is
                // opened or closed.
                rewardX2StarGame();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            // If no video loads, nothing is shown and no stars are added, and the button stays so
            // the offer can be tried again.
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        // Loads after the listener is set, so the loaded callback reaches this listener.
        rewardedVideoAd.loadAd(getString(R.string.id_video_admob), new AdRequest.Builder().build());
    }


}
