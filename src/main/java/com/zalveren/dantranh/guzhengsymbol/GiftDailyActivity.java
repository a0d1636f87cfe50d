/*
 * Shows an eight-day daily reward screen where the player claims a fixed star bonus for each day,
 * with the claim state kept through ConstSaveData. On create, it reads the star total, the
 * unlocked day and the last claimed day. Once at least one full day has passed since the saved
 * claim time, it moves the unlocked day to one past the last claimed day. Clicking a day's button
 * adds that day's stars, stores the claim time, shows a toast and locks that day. Locking a day
 * also records it as the last claimed day. enableDailyByIndexDay and disableDailyByIndexDay change
 * the look and enabled state of one day's panel and button.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The layout must contain tvStar, ivClose, btnGetDay1..8 and ll_bg_day1..8, because onCreate calls
 * methods on each view it finds without a null check.
 */
public class GiftDailyActivity extends Activity {

    /**
     * These are the claim buttons for days one to eight. Each is styled together with the
     * ll_bg_day panel of the same number.
     */
    private Button btnGetDay1, btnGetDay2, btnGetDay3, btnGetDay4, btnGetDay5, btnGetDay6, btnGetDay7, btnGetDay8;

    /**
     * Star reward for each day, filled in onCreate. Index 0 is day 1 (2 stars) and index 7 is day
     * 8 (30 stars), so the handlers read day N at N - 1.
     */
    ArrayList<Integer> listGiftStar = new ArrayList<>();
    /**
     * Shows the saved star total, and setGiftStarGame refreshes it after each claim.
     */
    private TextView tvStar;
    private LinearLayout ll_bg_day1, ll_bg_day2, ll_bg_day3, ll_bg_day4, ll_bg_day5, ll_bg_day6, ll_bg_day7, ll_bg_day8;
    private ImageView ivClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any device language other than Vietnamese falls back to English, and the choice goes to
        // Utils.changeLanguage before the layout is set.
        String languageToLoad = "en";
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            languageToLoad = "vi";
            Utils.changeLanguage(getApplicationContext(), languageToLoad);
        } else {
            languageToLoad = "en";
            Utils.changeLanguage(getApplicationContext(), languageToLoad);
        }
        setContentView(R.layout.activity_gift_daily);


        // Rewards for days 1 to 8 in order, adding up to 81 stars over all eight days.
        listGiftStar.add(2);
        listGiftStar.add(3);
        listGiftStar.add(4);
        listGiftStar.add(5);
        listGiftStar.add(10);
        listGiftStar.add(12);
        listGiftStar.add(15);
        listGiftStar.add(30);

        tvStar = (TextView) findViewById(R.id.tvStar);
        // Defaults to 0 when no star total has been saved yet.
        int currentStar = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_STAR_GAME, 0);
        tvStar.setText(currentStar+"");

        btnGetDay1 = (Button) findViewById(R.id.btnGetDay1);
        btnGetDay2 = (Button) findViewById(R.id.btnGetDay2);
        btnGetDay3 = (Button) findViewById(R.id.btnGetDay3);
        btnGetDay4 = (Button) findViewById(R.id.btnGetDay4);
        btnGetDay5 = (Button) findViewById(R.id.btnGetDay5);
        btnGetDay6 = (Button) findViewById(R.id.btnGetDay6);
        btnGetDay7 = (Button) findViewById(R.id.btnGetDay7);
        btnGetDay8 = (Button) findViewById(R.id.btnGetDay8);

        ll_bg_day1 = (LinearLayout) findViewById(R.id.ll_bg_day1);
        ll_bg_day2 = (LinearLayout) findViewById(R.id.ll_bg_day2);
        ll_bg_day3 = (LinearLayout) findViewById(R.id.ll_bg_day3);
        ll_bg_day4 = (LinearLayout) findViewById(R.id.ll_bg_day4);
        ll_bg_day5 = (LinearLayout) findViewById(R.id.ll_bg_day5);
        ll_bg_day6 = (LinearLayout) findViewById(R.id.ll_bg_day6);
        ll_bg_day7 = (LinearLayout) findViewById(R.id.ll_bg_day7);
        ll_bg_day8 = (LinearLayout) findViewById(R.id.ll_bg_day8);

        // Every handler runs the same three steps for its day N: add listGiftStar.get(N - 1)
        // stars, show the amount between the header and footer strings, then lock day N.
        btnGetDay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(0));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(0))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                // Locking also saves 1 as the last claimed day, so a later onCreate unlocks day 2
                // once a full day has passed.
                disableDailyByIndexDay(1);
            }
        });

        btnGetDay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(1));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(1))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                disableDailyByIndexDay(2);
            }
        });

        btnGetDay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(2));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(2))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                disableDailyByIndexDay(3);
            }
        });

        btnGetDay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(3));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(3))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                disableDailyByIndexDay(4);
            }
        });

        btnGetDay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(4));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(4))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                disableDailyByIndexDay(5);
            }
        });

        btnGetDay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(5));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(5))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                disableDailyByIndexDay(6);
            }
        });

        btnGetDay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(6));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(6))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                disableDailyByIndexDay(7);
            }
        });

        btnGetDay8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiftStarGame(listGiftStar.get(7));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.header_get_star_daily)+" "+String.valueOf(listGiftStar.get(7))+" "+getResources().getString(R.string.footer_get_star_daily), Toast.LENGTH_SHORT).show();
                // After day 8 is claimed, onCreate keeps 8 as the unlocked day and the restore
                // loop locks all eight days.
                disableDailyByIndexDay(8);
            }
        });

        // The day currently open for claiming, which is 1 on first run.
        int indexGetDaily = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_INDEX_DAY_DAILY_GAME, 1);
        // The last day claimed, which is 0 before any claim.
        int indexGetCheckDaily = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_INDEX_DAY_GET_DAILY_GAME, 0);

        // The advance runs only while the unlocked day is 1 to 7, so once day 8 is unlocked it
        // stays unlocked.
        if (indexGetDaily > 0 && indexGetDaily < 8 ) {
            String dataSaveDayDaily = ConstSaveData.GetDataTypeStringByName(this, ConstSaveData.DATA_SAVE_DAY_DAILY_GAME, "");
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // An empty saved time means nothing has been claimed yet, so the unlocked day
                // stays as read.
                if (!dataSaveDayDaily.equals("")) {
                    Date dateGetDailyOld = dateFormat.parse(dataSaveDayDaily);
                    long diff = date.getTime() - dateGetDailyOld.getTime();
                    // The conversion truncates, so 23 hours gives 0 and 25 hours gives 1. A clock
                    // set back gives a negative result that never passes the check below.
                    long dayDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    // The new day is one past the last claimed day, not one past the stored
                    // unlocked day, so waiting several days does not skip a reward. For example,
                    // with day 1 claimed and 30 hours passed, both the local value and the saved
                    // value become 2.
                    if (dayDiff >= 1) {
                        ConstSaveData.SaveDataTypeNumberByName(this, ConstSaveData.DATA_INDEX_DAY_DAILY_GAME, indexGetCheckDaily+1);
                        indexGetDaily = indexGetCheckDaily+1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This must run before the lock loop. If the unlocked day was already claimed, such as on
        // a same-day reopen, the loop locks it again, so only an unclaimed day stays clickable.
        enableDailyByIndexDay(indexGetDaily);

        // Locks every day up to the last claimed one. Each call also saves i as the claimed index,
        // and the loop ends at indexGetCheckDaily, so the stored value comes out unchanged.
        if (indexGetCheckDaily > 0) {
            for(int i=1;i<=indexGetCheckDaily;i++){
                disableDailyByIndexDay(i);
            }
        }

        ivClose = (ImageView) findViewById(R.id.ivClose);
        // Closing the screen only finishes the activity; claims are already saved at click time.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the given day as claimable and enables its button. An index outside 1 to 8 changes
     * nothing, and other days are not touched.
     */
    private void enableDailyByIndexDay(int index) {
        if (index == 1) {
            ll_bg_day1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay1.setEnabled(true);
        }else if (index == 2) {
            ll_bg_day2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay2.setEnabled(true);
        }else if (index == 3) {
            ll_bg_day3.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay3.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay3.setEnabled(true);
        }else if (index == 4) {
            ll_bg_day4.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay4.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay4.setEnabled(true);
        }else if (index == 5) {
            ll_bg_day5.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay5.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay5.setEnabled(true);
        }else if (index == 6) {
            ll_bg_day6.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay6.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay6.setEnabled(true);
        }else if (index == 7) {
            ll_bg_day7.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay7.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay7.setEnabled(true);
        }else if (index == 8) {
            ll_bg_day8.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily));
            btnGetDay8.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_replay));
            btnGetDay8.setEnabled(true);
        }
    }

    /**
     * Shows the given day as locked and disables its button, then saves the index as the last
     * claimed day, even when it is outside 1 to 8. The click handlers and the restore loop in
     * onCreate both use it.
     */
    private void disableDailyByIndexDay(int index) {
        if (index == 1) {
            ll_bg_day1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay1.setEnabled(false);
        }else if (index == 2) {
            ll_bg_day2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay2.setEnabled(false);
        }else if (index == 3) {
            ll_bg_day3.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay3.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay3.setEnabled(false);
        }else if (index == 4) {
            ll_bg_day4.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay4.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay4.setEnabled(false);
        }else if (index == 5) {
            ll_bg_day5.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay5.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay5.setEnabled(false);
        }else if (index == 6) {
            ll_bg_day6.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay6.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay6.setEnabled(false);
        }else if (index == 7) {
            ll_bg_day7.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay7.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay7.setEnabled(false);
        }else if (index == 8) {
            ll_bg_day8.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_bg_daily_lock));
            btnGetDay8.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_get_lock));
            btnGetDay8.setEnabled(false);
        }
        saveCheckGetGiftDaily(index);
    }

    /**
     * stars is the number of stars to add, not a day index; the screen shows the same sum
     * that is saved.
     */
    private void setGiftStarGame(int stars) {
        // Reads the stored total rather than the shown text, so the new sum always builds on saved
        // data.
        int currentStar = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_STAR_GAME, 0);
        ConstSaveData.SaveDataTypeNumberByName(this, ConstSaveData.DATA_STAR_GAME, currentStar + stars);

        // Stamps the claim time that onCreate measures the one-day wait from, so the next day
        // opens a full 24 hours after this claim.
        saveDateDaily();

        tvStar.setText((currentStar+stars)+"");

    }

    /**
     * Stores the last claimed day, which onCreate reads back as indexGetCheckDaily.
     */
    private void saveCheckGetGiftDaily(int index) {
        ConstSaveData.SaveDataTypeNumberByName(this, ConstSaveData.DATA_INDEX_DAY_GET_DAILY_GAME, index);
    }

    private void saveDateDaily() {
        Date date = new Date();
        // This pattern must match the one onCreate parses with. Both use the device's default time
        // zone, and the saved text carries no zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateGetDaily = dateFormat.format(date);
        ConstSaveData.SaveDataTypeStringByName(this, ConstSaveData.DATA_SAVE_DAY_DAILY_GAME, dateGetDaily);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
