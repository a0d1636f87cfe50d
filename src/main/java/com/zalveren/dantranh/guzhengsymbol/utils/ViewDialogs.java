/*
 * Builds the full-screen, non-cancelable dialogs of the guzheng tiles game: a looping promo video,
 * a star gift notice, paying stars to play a song, the pause menu, a video-reward offer, a
 * continue-after-loss countdown, an endless-mode choice and a 3-2-1 resume countdown. The static
 * helpers need only the host activity. The instance methods share tv_CountTime, playTilesActivity
 * and two Handler/Runnable pairs that tick once a second. The resume countdown ends by restarting
 * play. The continue countdown ends by finishing the play screen and opening game over, unless
 * Skip or rewardContinewGame cancels it first. Each countdown method removes the other one's
 * pending tick before starting its own.
 */
package com.zalveren.dantranh.guzhengsymbol.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalveren.dantranh.guzhengsymbol.ChonLoaiNhacActivity;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.GameOverGZActivity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PlayGuzhengTilesActivity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.DataGameEntity;
import com.midilibsheetmusic.FileUri;

import java.util.ArrayList;

public class ViewDialogs {

    //Dialog count time
    int count = 3;
    /**
     * Stars charged per paid song play: a balance of 5 becomes 4, and a balance of 0 only shows
     * the not-enough message.
     */
    private static int CONSTANT_STAR_SUB = 1;
    /**
     * Shared by both countdowns; each show method points it at the text view in its own dialog,
     * and both runnables write to whichever view it holds.
     */
    private TextView tv_CountTime;
    private Dialog dialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * ticks run on that thread.
     */
    public Handler mHandlerCountDownTimer = new Handler();
    private PlayGuzhengTilesActivity playTilesActivity;

    /**
     * Resume countdown tick. It is first posted one second after showDialogPanelCountDownTimer
     * sets count to 3.
     */
    private Runnable mCountDownTimerRunner = new Runnable() {
        @Override
        public void run() {
            // Trace: the tick at 1s shows 2 and the tick at 2s shows 1. At 3s count is 1, so the
            // else branch closes the dialog and restarts play.
            if (count > 1) {
                count--;
                tv_CountTime.setText(count + "");
                // The runnable posts itself again; this repeats until count reaches 1 or
                // removeCallbacks cancels it.
                mHandlerCountDownTimer.postDelayed(mCountDownTimerRunner, 1000);

            } else {
                // dang hoi sinh
                if (ViewDialogs.this.dialog != null)
                    ViewDialogs.this.dialog.dismiss();

                // bat dau tieng
                if (playTilesActivity != null) {
                    // Playback only resumes if an activity was stored by a show method; otherwise
                    // the tick just closes the dialog.
                    playTilesActivity.pianoManager.playGameContine();
                }

            }
        }
    };
    //Dialog count time

    //Dialog count time
    int countContinew = 3;
    private Dialog dialogContinew;
    public Handler mHandlerCountDownContinew = new Handler();
    /**
     * Continue-offer countdown. It has the same 3, 2, 1 timing, but when it runs out the player
     * has lost instead of resuming.
     */
    public Runnable mCountDownContinewRunner = new Runnable() {
        @Override
        public void run() {
            if (countContinew > 1) {
                countContinew--;
                tv_CountTime.setText(countContinew + "");
                mHandlerCountDownContinew.postDelayed(mCountDownContinewRunner, 1000);

            } else {
                if (dialogContinew != null) {
                    dialogContinew.dismiss();
                }

                if (playTilesActivity != null) {
                    // The song file is read into a local before finish() so that its URI and its
                    // title text can still go into the game-over intent.
                    PlayGuzhengTilesActivity playActivity = playTilesActivity;
                    final FileUri fileSong = playActivity.file;
                    playActivity.finish();
                    Intent intent_gameOver = new Intent(Intent.ACTION_VIEW, fileSong.getUri(), playActivity, GameOverGZActivity.class);
                    intent_gameOver.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The title is passed as text under the shared key so the game-over screen can
                    // find the song again.
                    intent_gameOver.putExtra(ConstantGame.MIDI_TITLE_ID, fileSong.toString());
                    playActivity.startActivity(intent_gameOver);
                }
            }
        }
    };
    //Dialog count time

    //======================VIDEO REWARD==================================
    private int mPosition;
    /**
     * Set together with mPosition when the video button is tapped, just before rewardPlaySongs
     * runs, so they hold the song and position of that offer.
     */
    private FileUri mFile;

    public void rewardPlaySongs(Activity avt) {

    }
    //======================VIDEO REWARD==================================


    //======================================================================
    //===================================DIALOG START GAME, COLLECTION STAR=================================
    //======================================================================
    private Dialog dialogCollectionStar;


    //=========================================
    //======          DIALOG VIDEO==================================================
    //=========================================
    public static void showDialogQuangCaoGame(final Activity avt) {
        // Not cancelable, so the back key does nothing; only the close button and the close icon
        // dismiss it.
        final Dialog dialog = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_quangcao_game);

        final VideoView videoView = (VideoView) dialog.findViewById(R.id.videoView);
        // The android.resource scheme with this package's name points VideoView at a bundled raw
        // resource.
        videoView.setVideoURI(Uri.parse("android.resource://" + avt.getPackageName() + "/" + R.raw.tileflappymusic));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the media is prepared, so the promo plays until the dialog
                // closes.
                mp.setLooping(true);
                videoView.start();
            }
        });

        Button btnCaiDat = (Button) dialog.findViewById(R.id.btnCaiDat);
        btnCaiDat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens a store listing through ACTION_VIEW; the dialog stays open behind the
                // launched screen.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalveren.flappyhop"));
                avt.startActivity(intent);
            }
        });

        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageView iv_Close = (ImageView) dialog.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //=========================================
    //======          DIALOG GET GIFT X2 STAR==================================================
    //=========================================
    public static void showDialogGetGiftX2Star(final Activity avt, int star) {
        // Only displays the star count it is given; nothing is saved here.
        final Dialog dialog = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.item_panel_get_gift_x2star);

        //star count
        TextView tvCountStar = (TextView) dialog.findViewById(R.id.tvCountStar);
        tvCountStar.setText(" " + star);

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

    //=========================================
    //======          DIALOG SUB STAR PLAY SONG==================================================
    //=========================================
    public static void showDialogSubStarPlaySong(final Activity avt, final FileUri fileSong) {
        final Dialog dialog = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.item_panel_sub_star_play_song);

        //get count star
        final int countStar = ConstSaveData.GetDataTypeNumberByName(avt, ConstSaveData.DATA_STAR_GAME, 0);
        TextView tvStar = (TextView) dialog.findViewById(R.id.tvStar);
        tvStar.setText("" + countStar);

        final TextView tv_LoseEnoughStar = (TextView) dialog.findViewById(R.id.tv_LoseEnoughStar);
        RelativeLayout rl_ButtonSubStar = (RelativeLayout) dialog.findViewById(R.id.rl_ButtonSubStar);
        rl_ButtonSubStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read at tap time instead of using the value captured when the dialog opened,
                // so the check uses the current saved balance.
                int countStar = ConstSaveData.GetDataTypeNumberByName(avt, ConstSaveData.DATA_STAR_GAME, 0);
                // Example: with a balance of 1 and a cost of 1, 0 is saved, the song starts and
                // the dialog closes. With 0 saved, the branch is skipped.
                if (countStar >= CONSTANT_STAR_SUB) {
                    tv_LoseEnoughStar.setVisibility(View.GONE);
                    int countLeftStar = countStar - CONSTANT_STAR_SUB;
                    ConstSaveData.SaveDataTypeNumberByName(avt, ConstSaveData.DATA_STAR_GAME, countLeftStar);

                    Toast.makeText(avt, avt.getResources().getString(R.string.loading_play_song), Toast.LENGTH_SHORT).show();

                    //play song
                    ChonLoaiNhacActivity.globalActivity.playSongFile(fileSong);

                    dialog.dismiss();
                } else {
                    // When stars are short the dialog stays open and shows the message; no stars
                    // are taken.
                    tv_LoseEnoughStar.setVisibility(View.VISIBLE);
                }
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


    //=========================================
    //======          DIALOG PAUSE GAME==================================================
    //=========================================
    public void showDialogPanelPause(final Activity avt) {

        // Returns with no dialog when there is no activity to attach one to.
        if (avt == null)
            return;

        final Dialog dialog = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.item_panel_pause);


        // Load the dialog font.
        final Typeface dialogFont = Typeface.createFromAsset(avt.getAssets(), "fonts/utm_avo.ttf");

        //*******************************************
        //NamMusic + Tacgia
        //*******************************************
        TextView tv_NameSong = (TextView) dialog.findViewById(R.id.tv_NameSong);
        tv_NameSong.setTypeface(dialogFont);

        TextView tv_NameTacGia = (TextView) dialog.findViewById(R.id.tv_NameTacGia);
        tv_NameTacGia.setTypeface(dialogFont);

        // The cast requires avt to be a PlayGuzhengTilesActivity; any other activity throws
        // ClassCastException.
        PlayGuzhengTilesActivity playActivity = (PlayGuzhengTilesActivity) avt;
        FileUri file_Pause = playActivity.file;
        // The title is split on colons. For "A : B", A is shown as author and B as song name. With
        // no colon, both fields show the whole text. Parts after the second are ignored, and an
        // empty title gives one empty part, so both fields are blank.
        String[] splits_name = file_Pause.toString().split("\\:");
        String tempNameSong = "";
        String tempNameTacGia = "";
        if (splits_name.length > 1) {
            tempNameTacGia = splits_name[0].trim();
            tempNameSong = splits_name[1].trim();
        } else if (splits_name.length > 0) {
            tempNameTacGia = splits_name[0].trim();
            tempNameSong = splits_name[0].trim();
        }

        tv_NameSong.setText(tempNameSong);
        tv_NameTacGia.setText(tempNameTacGia);


        //*******************************************
        //Resume
        //*******************************************
        Button btn_Resume = (Button) dialog.findViewById(R.id.btn_Resume);
        btn_Resume.setTypeface(dialogFont);
        btn_Resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume goes through the 3-2-1 countdown with a dimmed background and no song
                // info, rather than restarting play at once.
                dialog.dismiss();

                //Continew game
                showDialogPanelCountDownTimer(avt, false);
            }
        });

        //*******************************************
        //Replay
        //*******************************************
        Button btn_Replay = (Button) dialog.findViewById(R.id.btn_Replay);
        btn_Replay.setTypeface(dialogFont);
        btn_Replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Replay finishes this screen and relaunches it with its own intent, so the song
                // restarts from the beginning.
                avt.finish();
                avt.startActivity(avt.getIntent());

            }
        });

        //*******************************************
        //Call Back
        //*******************************************

        Button btn_CallBack = (Button) dialog.findViewById(R.id.btn_CallBack);
        btn_CallBack.setTypeface(dialogFont);
        btn_CallBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves the play screen entirely instead of only closing the dialog.
                avt.finish();
            }
        });


        ImageView iv_Close = (ImageView) dialog.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon also finishes the activity, unlike the close icons in the other
                // dialogs, which only dismiss.
                avt.finish();
            }
        });

        dialog.show();
    }


    //=========================================
    //======          DIALOG REWARD==================================================
    //=========================================
    public void showDialogPanelVideoAds(final Activity avt, final int currentPosition, final FileUri file) {

        if (avt == null)
            return;

        // The transparent window background lets the play screen show around the panel.
        final Dialog dialog = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.item_panel_showvideo);


        // Load the dialog font.
        final Typeface dialogFont = Typeface.createFromAsset(avt.getAssets(), "fonts/utm_avo.ttf");

        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setTypeface(dialogFont);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageView btnVideoAds = (ImageView) dialog.findViewById(R.id.btnVideoAds);
        btnVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The offer's song and position are saved into fields before rewardPlaySongs is
                // called.
                mPosition = currentPosition;
                mFile = file;
                rewardPlaySongs(avt);
            }
        });

        dialog.show();
    }



    //=========================================
    //======          DIALOG COUNTDOWN CONTINEW==================================================
    //=========================================
    public void showDialogPanelCountDownContinew(Activity avt) {

        if (avt == null)
            return;

        // Stored so that the continue runnable and the video button can reach the play screen
        // later.
        playTilesActivity = (PlayGuzhengTilesActivity) avt;

        // Cancels any pending resume tick so it cannot restart play while the loss dialog is up.
        mHandlerCountDownTimer.removeCallbacks(mCountDownTimerRunner);

        dialogContinew = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialogContinew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContinew.setCancelable(false);
        dialogContinew.setContentView(R.layout.item_panel_countdown_continew);


        // Load the dialog font.
        final Typeface dialogFont = Typeface.createFromAsset(avt.getAssets(), "fonts/utm_avo.ttf");

        final Activity tempAvt = avt;
        //-------------Reward-----------------------

        Button btn_AdsContinew = (Button) dialogContinew.findViewById(R.id.btn_AdsContinew);
        TextView tv_NumberContine = (TextView) dialogContinew.findViewById(R.id.tv_NumberContine);
        // Shows how many rewarded continues are left.
        tv_NumberContine.setText(ConstantGame.NUMBER_WATCH_VIDEO + "");
        btn_AdsContinew.setTypeface(dialogFont);
        btn_AdsContinew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playTilesActivity != null) {
                    // Hands off to the play screen; the continue countdown is not cancelled here
                    // and keeps ticking.
                    playTilesActivity.showVideoAdmob();
                }
            }
        });


        //----------SKIP-----------------------
        Button btn_Skip = (Button) dialogContinew.findViewById(R.id.btn_Skip);
        btn_Skip.setTypeface(dialogFont);
        btn_Skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the pending tick first, so the runnable cannot also finish the activity
                // and open a second game-over screen.
                mHandlerCountDownContinew.removeCallbacks(mCountDownContinewRunner);

                if (dialogContinew != null) {
                    dialogContinew.dismiss();
                }

                // tempAvt is the same activity, cast again here; the song is read before finish()
                // for the intent.
                final FileUri fileSong = ((PlayGuzhengTilesActivity) tempAvt).file;
                tempAvt.finish();
                Intent intent_gameOver = new Intent(Intent.ACTION_VIEW, fileSong.getUri(), tempAvt, GameOverGZActivity.class);
                intent_gameOver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_gameOver.putExtra(ConstantGame.MIDI_TITLE_ID, fileSong.toString());
                tempAvt.startActivity(intent_gameOver);
            }
        });


        //==============================
        countContinew = 3;
        tv_CountTime = (TextView) dialogContinew.findViewById(R.id.tv_CountTime);
        tv_CountTime.setTypeface(dialogFont);
        tv_CountTime.setText(countContinew + "");

        // The first tick comes after 1s. It shows 2, then 1, and about 3s after showing, game over
        // opens unless the countdown is cancelled.
        countDownContinew();

        dialogContinew.show();
    }


    //=====================================================================================================================
    //=====                                       CHẾ ĐỘ CHƠI VÔ TẬN, CATCH STAR=============================================
    //=====================================================================================================================
    public void showDialogPanelContineCollectionStar(Activity avt, final ArrayList<DataGameEntity> data, final int currentRow) {

        if (avt == null)
            return;

        final Activity activity = avt;
        // Cancels any pending resume tick while the endless-mode choice is on screen.
        mHandlerCountDownTimer.removeCallbacks(mCountDownTimerRunner);

        dialogCollectionStar = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialogCollectionStar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCollectionStar.setCancelable(false);
        dialogCollectionStar.setContentView(R.layout.item_panel_chon_play_che_do_vo_tan);


        // Load the dialog font.
        final Typeface dialogFont = Typeface.createFromAsset(avt.getAssets(), "fonts/utm_avo.ttf");


        //-------------Reward-----------------------
        Button btn_AddStar = (Button) dialogCollectionStar.findViewById(R.id.btn_AddStar);
        btn_AddStar.setTypeface(dialogFont);
        btn_AddStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCollectionStar.dismiss();

                //CallBack
                ((PlayGuzhengTilesActivity) activity).pressCollectionStar(data, currentRow);
            }
        });


        //----------START-----------------------
        Button btn_Start = (Button) dialogCollectionStar.findViewById(R.id.btn_Start);
        btn_Start.setTypeface(dialogFont);
        btn_Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCollectionStar.dismiss();

                //CallBack
                ((PlayGuzhengTilesActivity) activity).pressChoiLaiTuDau();
            }
        });


        dialogCollectionStar.show();
    }


    /**
     * Grants a rewarded continue. It must come after showDialogPanelCountDownContinew, because it
     * dismisses dialogContinew, which is created there. The count drops by one but not below zero,
     * so 3 becomes 2 and 0 stays 0.
     */
    public void rewardContinewGame(Activity avt) {

        if (ConstantGame.NUMBER_WATCH_VIDEO > 0)
            ConstantGame.NUMBER_WATCH_VIDEO -= 1;

        countContinew = 3;
        // The continue countdown is cancelled and reset so it cannot end the game after the
        // reward.
        mHandlerCountDownContinew.removeCallbacks(mCountDownContinewRunner);
        dialogContinew.dismiss();

        PlayGuzhengTilesActivity playActivity = (PlayGuzhengTilesActivity) avt;
        // Clears the roll view's two game-over flags before play resumes through the countdown.
        playActivity.pianoRollView.isShowedGameOver = false;
        playActivity.pianoRollView.isShowedGameOverDown = false;


        //Continew game
        showDialogPanelCountDownTimer(avt, false);
    }

    //======================================================================
    //===================================DIALOG COUNTDOWN TIMER=================================
    //======================================================================
    public void showDialogPanelCountDownTimer(Activity avt, boolean isShowInfoSong) {

        if (avt == null)
            return;

        // The runnable needs this reference to call playGameContine at the end of the countdown.
        playTilesActivity = (PlayGuzhengTilesActivity) avt;

        // Stops a pending continue tick so it cannot finish the activity while the player is
        // resuming.
        mHandlerCountDownContinew.removeCallbacks(mCountDownContinewRunner);

        dialog = new Dialog(avt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // At song start the window is fully transparent. On resume it is black at alpha 90 out of
        // 255, about 35%, which dims the board behind the digits.
        if (isShowInfoSong)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        else {
            Drawable colorDrawable = new ColorDrawable(android.graphics.Color.BLACK);
            colorDrawable.setAlpha(90);

            dialog.getWindow().setBackgroundDrawable(colorDrawable);
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.item_panel_countdown_timer);

        LinearLayout ll_InfoSong = (LinearLayout) dialog.findViewById(R.id.ll_InfoSong);


        final Typeface dialogFont = Typeface.createFromAsset(avt.getAssets(), "fonts/utm_avo.ttf");

        if (isShowInfoSong) {
            ll_InfoSong.setVisibility(View.VISIBLE);

            //*******************************************
            //NamMusic + Tacgia
            //*******************************************
            TextView tv_NameSong = (TextView) dialog.findViewById(R.id.tv_NameSong);
            tv_NameSong.setTypeface(dialogFont);

            TextView tv_NameTacGia = (TextView) dialog.findViewById(R.id.tv_NameTacGia);
            tv_NameTacGia.setTypeface(dialogFont);

            // Same colon split as the pause dialog: "A : B" gives author A and song B, and a title
            // with no colon fills both fields.
            PlayGuzhengTilesActivity playActivity = (PlayGuzhengTilesActivity) avt;
            FileUri file = playActivity.file;

            String tempNameSong = "";
            String tempNameTacGia = "";
            String splits_name[] = file.toString().split("\\:");
            if (splits_name.length > 1) {
                tempNameTacGia = splits_name[0].trim();
                tempNameSong = splits_name[1].trim();
            } else if (splits_name.length > 0) {
                tempNameTacGia = splits_name[0].trim();
                tempNameSong = splits_name[0].trim();
            }

            tv_NameSong.setText(tempNameSong);
            tv_NameTacGia.setText(tempNameTacGia);


            ImageView iv_DiskMusic = (ImageView) dialog.findViewById(R.id.iv_DiskMusic);
            // Spins the disc image for as long as the intro dialog is shown.
            Animation rotationAnim = AnimationUtils.loadAnimation(avt, R.anim.rotate_imageview);
            iv_DiskMusic.startAnimation(rotationAnim);

        }

        //==============================
        count = 3;
        tv_CountTime = (TextView) dialog.findViewById(R.id.tv_CountTime);
        tv_CountTime.setTypeface(dialogFont);
        tv_CountTime.setText(count + "");

        countDownTimer();

        dialog.show();
    }


    private void countDownTimer() {
        // One second before the first tick; the runnable schedules the rest.
        mHandlerCountDownTimer.postDelayed(mCountDownTimerRunner, 1000);
    }


    private void countDownContinew() {
        // Starts the continue countdown, which then reschedules itself each second.
        mHandlerCountDownContinew.postDelayed(mCountDownContinewRunner, 1000);
    }
}
