/*
 * Runs a lucky wheel that pays out stars. Play is limited to two free spins, then to spins
 * unlocked by a rewarded video, with a three-minute cooldown between video spins. A stored spin
 * count decides the button label and what a tap does: spin directly, offer the video, or ask the
 * player to wait. A rewarded video spins the wheel, stores its start time and starts a countdown,
 * and onCreate works out the remaining wait from that stored time when the screen is reopened. The
 * wheel reports the segment it lands on through a listener, which adds that segment's stars to the
 * stored total and refreshes the label.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalveren.dantranh.guzhengsymbol.spinwheel.LuckyWheelView;
import com.zalveren.dantranh.guzhengsymbol.spinwheel.model.LuckyItem;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the rewarded-video listener, so onRewarded below is what grants each video
 * spin.
 */
public class SpinWheelActivity extends Activity implements RewardedVideoAdListener {

    /**
     * Kept so that onRewarded can close the video offer once the reward arrives.
     */
    PopupWindow mpopup;
    /**
     * Six segments in wheel order. getRandomIndex returns indices into this list, and each
     * segment's topText is both its label and its star prize, where "0" means no prize.
     */
    List<LuckyItem> data = new ArrayList<>();
    private LuckyWheelView luckyWheelView;
    private Button btnPlay;
    private TextView tvTime, tvStar;

    private RewardedVideoAd mRewardedVideoAd;
    private ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Picks "vi" for a Vietnamese device language and "en" for every other language, before
        // the layout is set.
        if (this.getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }

        setContentView(R.layout.activity_spin_wheel);
        btnPlay = (Button) findViewById(R.id.play);
        luckyWheelView = (LuckyWheelView) findViewById(R.id.luckyWheel);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvStar = (TextView) findViewById(R.id.tvStar);


        LuckyItem luckyItem1 = new LuckyItem();
        luckyItem1.topText = "1";
        luckyItem1.icon = R.drawable.ic_star;
        luckyItem1.color = Color.parseColor("#66EF9A");
        data.add(luckyItem1);

        LuckyItem luckyItem2 = new LuckyItem();
        luckyItem2.topText = "0";
        luckyItem2.icon = R.drawable.ic_star;
        luckyItem2.color = Color.parseColor("#E942D8");
        data.add(luckyItem2);

        LuckyItem luckyItem7 = new LuckyItem();

        luckyItem7.topText = "3";
        luckyItem7.icon = R.drawable.ic_star;
        luckyItem7.color = Color.parseColor("#EE494B");
        data.add(luckyItem7);

        LuckyItem luckyItem3 = new LuckyItem();
        luckyItem3.topText = "5";
        luckyItem3.icon = R.drawable.ic_star;
        luckyItem3.color = Color.parseColor("#66EF9A");
        data.add(luckyItem3);

        LuckyItem luckyItem4 = new LuckyItem();
        luckyItem4.topText = "0";
        luckyItem4.icon = R.drawable.ic_star;
        luckyItem4.color = Color.parseColor("#E942D8");
        data.add(luckyItem4);

        LuckyItem luckyItem5 = new LuckyItem();

        luckyItem5.topText = "10";
        luckyItem5.icon = R.drawable.ic_star;

        luckyItem5.color = Color.parseColor("#EE494B");
        data.add(luckyItem5);

        luckyWheelView.setData(data);
        luckyWheelView.setRound(5);

        // Defaults to 0 stars when nothing has been stored yet.
        int numberstarCoin = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_STAR_GAME, 0);
        tvStar.setText(numberstarCoin + "");

        // Defaults to 1, so counts 1 and 2 are the two free spins, 3 means the video offer comes
        // next, and anything above 3 means a video spin has been used and the cooldown applies.
        int soLanQuaySpinWheel = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, 1);
        if (soLanQuaySpinWheel <= 2) {
            btnPlay.setText(getResources().getString(R.string.spin));
        } else if (soLanQuaySpinWheel == 3) {
            btnPlay.setText(getResources().getString(R.string.watch_video_spin));
        } else if (waitSpinSuccess) {
            btnPlay.setText(getResources().getString(R.string.watch_video_spin));
        } else if (soLanQuaySpinWheel > 3) {
            btnPlay.setText(getResources().getString(R.string.please_wait));
        }

        // check time Play Spin

        String saveTimeWaitSpinLucky = ConstSaveData.GetDataTypeStringByName(this, ConstSaveData.DATA_TIME_WAIT_SPIN_LUCKY_GAME, "");
        Date currentTime = new Date();
        // Uses the same pattern as the writers in rewardQuaySpinWheel and saveDateCurrentSpin. A
        // stored string in any other form makes parse throw, which is caught below, so no
        // countdown starts.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Empty means no video spin has stored a start time yet.
            if (!saveTimeWaitSpinLucky.equals("")) {
                //parse save
                Date parseSaveTimeWaitSpinLucky = formatter.parse(saveTimeWaitSpinLucky);
                long elapsedMillis = (currentTime.getTime() - parseSaveTimeWaitSpinLucky.getTime());

                // Neu khoang cach thoi gian giua thoi diem quay va thoi diem hien tai > TIME_MINUTES_WAIT
                //Thi cho quay tiep
                if ((elapsedMillis >= TIME_MINUTES_WAIT * 60 * 1000)) {
                    // The limit is 3 * 60 * 1000 = 180000 ms. For example, a spin stored at
                    // 10:00:00 and a reopen at 10:03:00 give exactly 180000, which unlocks the
                    // next video spin here.
                    waitSpinSuccess = true;
                    tvTime.setVisibility(View.GONE);
                    btnPlay.setText(getResources().getString(R.string.watch_video_spin));
                } else if (elapsedMillis > 0) {
                    // The time stored when the screen was left only decides whether the countdown
                    // resumes; its value is not used in the arithmetic below.
                    String saveTimeBeforeBack = ConstSaveData.GetDataTypeStringByName(this, ConstSaveData.DATA_TIME_CURRENT_BEFORE_BACK_SPIN_GAME, "");
                    if (!saveTimeBeforeBack.equals("")) {
                        // The remaining wait is measured up to now, time away included. Example: a
                        // spin at 10:00:00 and a return at 10:02:00 leave 3*60000-120000 = 60000 ms.
                        long millisWaitLucky = (long) (TIME_MINUTES_WAIT * 60 * 1000 - elapsedMillis);
                        if (millisWaitLucky > 0) {
                            tvTime.setVisibility(View.VISIBLE);
                            myCountDownTimer = new CountDownTimer(millisWaitLucky, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Shows minutes within the hour and seconds within the minute.
                                    // For example, 125000 ms gives 2 minutes and 125 - 120 = 5
                                    // seconds, shown as "02:05".
                                    tvTime.setText(getResources().getString(R.string.spin_after) + " " + String.format(FORMAT,
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                                }

                                @Override
                                public void onFinish() {
                                    // From now on a tap opens the video offer instead of the wait
                                    // message.
                                    waitSpinSuccess = true;
                                    tvTime.setVisibility(View.GONE);
                                    btnPlay.setText(getResources().getString(R.string.watch_video_spin));
                                }
                            }.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches the parse failure of a malformed stored time.
            e.printStackTrace();
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on every tap, because spins and rewards change the count after onCreate.
                int soLanQuaySpinWheel = ConstSaveData.GetDataTypeNumberByName(SpinWheelActivity.this, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, 1);
                if (soLanQuaySpinWheel <= 2) {
                    // Counted when the spin starts; a tap while the wheel still turns is ignored
                    // and uses up no free spin.
                    if (!isSpinning) {
                        isSpinning = true;
                        int randomIndex = getRandomIndex();
                        luckyWheelView.startLuckyWheelWithTargetIndex(randomIndex);
                        // The count rises before the wheel stops, so leaving mid-spin still uses
                        // up the free spin.
                        ConstSaveData.SaveDataTypeNumberByName(SpinWheelActivity.this, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, soLanQuaySpinWheel + 1);
                    }
                } else if (soLanQuaySpinWheel == 3) {
                    showPanelXemVideoQuaySpinWheel();
                } else if (waitSpinSuccess) {
                    // Stays set until the video's reward starts a new cooldown, so an offer closed
                    // unwatched (or with no video loaded) can be opened again.
                    showPanelXemVideoQuaySpinWheel();
                } else {
                    // Reached when the count is above 3 and the cooldown is still running.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wait_enough_spin), Toast.LENGTH_SHORT).show();
                }

            }
        });

        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                // Cleared when the wheel stops, so the next tap can start a free spin.
                isSpinning = false;

                // Read after the spin has raised the count, so finishing the second free spin
                // (count now 3) switches the label to the video offer.
                int soLanQuaySpinWheel = ConstSaveData.GetDataTypeNumberByName(SpinWheelActivity.this, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, 1);
                if (soLanQuaySpinWheel <= 2) {
                    btnPlay.setText(getResources().getString(R.string.spin));
                } else if (soLanQuaySpinWheel == 3) {
                    btnPlay.setText(getResources().getString(R.string.watch_video_spin));
                } else if (waitSpinSuccess) {
                    btnPlay.setText(getResources().getString(R.string.watch_video_spin));
                } else if (soLanQuaySpinWheel > 3) {
                    btnPlay.setText(getResources().getString(R.string.please_wait));
                }

                if (data.get(index).topText.equals("0")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.better_lucky_next_time), Toast.LENGTH_SHORT).show();
                } else {
                    // Every other label is a whole number, so parseInt gives the prize. For
                    // example, landing on index 5 adds 10 stars.
                    int reward = Integer.parseInt(data.get(index).topText);
                    setGiftStarGame(reward);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily) + " " + data.get(index).topText + " " + getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No leave time is saved here directly; onDestroy records it when the activity is
                // destroyed.
                finish();
            }
        });

        //admob

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before the first load so that the load and reward callbacks reach
        // this activity.
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Preloads a video so it can be shown at once when the offer is opened.
        loadRewardedVideoAd();
    }

    private void showVideoAdmob() {
        // If no video has loaded yet, the tap does nothing and the offer stays open.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        try {

            // The offer popup may never have been opened, so it is dismissed only when it exists.
            if (mpopup != null)
                mpopup.dismiss();

            rewardQuaySpinWheel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A shown video is used up, so the next one is requested as soon as the ad closes.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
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

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.id_video_admob), new AdRequest.Builder().build());
    }


    /**
     * Reads the stored total rather than tvStar. For example, 12 stored plus a prize of 5 saves
     * and shows 17.
     */
    private void setGiftStarGame(int stars) {
        int numberstarCoin = ConstSaveData.GetDataTypeNumberByName(SpinWheelActivity.this, ConstSaveData.DATA_STAR_GAME, 0);
        ConstSaveData.SaveDataTypeNumberByName(this, ConstSaveData.DATA_STAR_GAME, numberstarCoin + stars);
        tvStar.setText((numberstarCoin + stars) + "");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Records the leave time on back. onDestroy records it again, overwriting it with a moment
        // that is at most slightly later.
        saveDateCurrentSpin();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveDateCurrentSpin();
        // Stops the ticks so the countdown no longer updates the views of a destroyed screen.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Records the moment the screen is left while a cooldown is still running, which means the
     * count is past 3 and the wait has not finished. onCreate resumes the countdown once this
     * moment is recorded.
     */
    private void saveDateCurrentSpin() {
        int soLanQuaySpinWheel = ConstSaveData.GetDataTypeNumberByName(SpinWheelActivity.this, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, 1);
        if (!waitSpinSuccess) {
            if (soLanQuaySpinWheel > 3) {
                //Save Time Current of Lucky
                Date currentTimeBeforeBack = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String dateBeforeBack = formatter.format(currentTimeBeforeBack);
                ConstSaveData.SaveDataTypeStringByName(this, ConstSaveData.DATA_TIME_CURRENT_BEFORE_BACK_SPIN_GAME, dateBeforeBack);
            }
        }
    }

    private void showPanelXemVideoQuaySpinWheel() {

        LayoutInflater layoutInflater = getLayoutInflater();
        final View popupView = layoutInflater.inflate(R.layout.item_panel_showvideo, null);
        // A focusable full-screen popup, so it takes input until it is dismissed.
        mpopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView tvTitleDialog = (TextView) popupView.findViewById(R.id.tvTitleDialog);
        tvTitleDialog.setText(getResources().getString(R.string.panel_watch_video_spin_luck));


        ImageView iv_Close = (ImageView) popupView.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the offer; no state changes, so the offer can be opened again.
                mpopup.dismiss();
            }
        });

        ImageView btnVideoAds = (ImageView) popupView.findViewById(R.id.btnVideoAds);
        btnVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays open here; onRewarded dismisses it once the video pays out.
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

    private void rewardQuaySpinWheel() {
        // Cleared first, so the button falls back to the wait message while the new cooldown runs.
        waitSpinSuccess = false;
        int randomIndex = getRandomIndex();
        // The landed segment pays out through the same listener as a free spin.
        luckyWheelView.startLuckyWheelWithTargetIndex(randomIndex);


        Date currentTime = new Date();
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString2 = formatter2.format(currentTime);

        // This stored start time is what onCreate measures the cooldown from after a reopen.
        ConstSaveData.SaveDataTypeStringByName(SpinWheelActivity.this, ConstSaveData.DATA_TIME_WAIT_SPIN_LUCKY_GAME, dateString2);

        tvTime.setVisibility(View.VISIBLE);
        try {

            // The full wait, 3 * 60 * 1000 = 180000 ms.
            long millisWaitLucky = (long) (TIME_MINUTES_WAIT * 60 * 1000);
            myCountDownTimer = new CountDownTimer(millisWaitLucky, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvTime.setText(getResources().getString(R.string.spin_after) + " " + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    waitSpinSuccess = true;
                    tvTime.setVisibility(View.GONE);
                    btnPlay.setText(getResources().getString(R.string.watch_video_spin));
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int soLanQuaySpinWheel = ConstSaveData.GetDataTypeNumberByName(SpinWheelActivity.this, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, 1);
        // The first video spin takes the count from 3 to 4; later ones keep it above 3, so the
        // cooldown rules keep applying.
        ConstSaveData.SaveDataTypeNumberByName(this, ConstSaveData.NUMBER_SPIN_WHEEL_GAME, soLanQuaySpinWheel + 1);
    }

    /**
     * Draws 0 to 99 and maps the ranges to segments: 0-29 gives index 0 (1 star, 30%), 30-54 gives
     * 1 (none, 25%), 55-68 gives 2 (3 stars, 14%), 69-73 gives 3 (5 stars, 5%), 74-98 gives 4
     * (none, 25%) and 99 gives 5 (10 stars, 1%). Half of all spins win nothing.
     */
    private int getRandomIndex() {
        Random r = new Random();
        int randomNumber = r.nextInt(100);
        if (randomNumber < 30) {
            return 0;
        } else if (randomNumber < 55) {
            return 1;
        } else if (randomNumber < 69) {
            return 2;
        } else if (randomNumber < 74) {
            return 3;
        } else if (randomNumber < 99) {
            return 4;
        } else {
            return 5;
        }
    }

    private int getRandomRound() {
        Random r = new Random();
        return r.nextInt(10) + 15;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also cancels the timer here, in case the window is detached before onDestroy runs.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Holds the countdown that is currently shown, whether started in onCreate or after a reward.
     */
    private CountDownTimer myCountDownTimer;

    /**
     * True once the cooldown after the last video spin has ended. It is not stored but worked out
     * again in onCreate from the stored spin time.
     */
    private boolean waitSpinSuccess = false;

    /** True while a free spin's wheel is still turning. */
    private boolean isSpinning = false;

    /**
     * Minutes and seconds, zero-padded. The tick code drops whole hours, which matters only for
     * waits of an hour or more.
     */
    private static final String FORMAT = "%02d:%02d";

    /**
     * Cooldown length in minutes. It is multiplied as a float, so 3f gives 180000 ms.
     */
    private float TIME_MINUTES_WAIT = 3f;
}
