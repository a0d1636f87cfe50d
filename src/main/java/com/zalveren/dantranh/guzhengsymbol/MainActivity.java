/*
 * Runs one guzheng practice session: it loads a MIDI song, links a piano-roll view and a guzheng
 * view through a shared PianoManager, and follows the player's progress until the song ends.
 * onCreate sets the language and layout, stores this activity in ConstantGame, and starts
 * InitGameTask; that task's onPostExecute, on the UI thread, finds the views, attaches listeners,
 * builds the PianoManager, picks the song and shows a short loading-sound dialog. Once started, a
 * one-second handler loop stretches a progress strip, awards stars at one third and two thirds of
 * the song, and opens WinLoseGameActivity at the end. onDetachedFromWindow and onDestroy both stop
 * the timers and release the views.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.zalveren.dantranh.guzhengsymbol.utils.AdsManager;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.utils.SystemUiHider;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager.PlayMode;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager.PlayState;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager.RepeatMode;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoRollView;
import com.midilibsheetmusic.FileUri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnSeekBarChangeListener, OnClickListener {
    public PianoRollView pianoRollView;
    public GuzhengView mGuzhengView;
    public Handler mHandlerLoadingSound = new Handler();
    ProgressDialog dialog;
    ProgressDialog dialogLoadingGame;
    PopupWindow mpopup;
    private SystemUiHider mSystemUiHider;
    private SeekBar seekBar;
    private SeekBar speedBar;
    private TextView speedText;
    private Spinner songSpinner;
    private Spinner playModeSpinner;
    private Spinner spinnerEffect;

    private ImageView buttonLoaiDan;

    private RelativeLayout rl_PanelMenu;
    private ImageView playButton;
    private LinearLayout ll_play;
    private ImageView buttonPause;
    private LinearLayout ll_pause;
    private ImageView backwardButton;
    private ImageView forwardButton;
    private Button btn_zoomin;
    private Button btn_zoomout;
    private SeekBar seekBarTotalTime;
    private TextView tvStar_llPlay, tvStar_llPause;

    public PianoManager pianoManager;
    /**
     * Thumb offset in dp; InitGameTask converts it to pixels with convertDpToPixel before passing
     * it to pianoRollView.setThumbOffset.
     */
    private final float SEEKBAR_OFFSET_SIZE = -15;

    /**
     * Icons for the play-mode spinner, indexed by spinner position; the order must match the mode
     * strings and the PlayMode array in InitGameTask.
     */
    private int[] arr_images = new int[]{
            R.drawable.ic_follow,
            R.drawable.ic_rhythm,
            R.drawable.ic_auto};

    /**
     * Icons for the effect spinner; index 0 is the line effect and index 1 the bubble effect,
     * matching arr_effect and the isEffectLine switch.
     */
    private int[] arr_images_effect = new int[]{
            R.drawable.ic_effect_line,
            R.drawable.ic_effect_bubble};

    private final int HIDER_FLAGS = 6;
    /**
     * Base of the speed-to-slider mapping: progress = ln(speed * 2) / 2 / ln(2) *
     * SEEK_BAR_DIVIDER, which gives 10 for speed 1.0.
     */
    public final double SPEED_MULTIPLIER = 2;
    /**
     * Number of slider steps; progress 0..20 maps to speeds 0.5 to 2.0 through 0.5 * 4^(progress /
     * 20).
     */
    public final int SEEK_BAR_DIVIDER = 20;
    private boolean isPlay = false;
    FileUri file = null;
    /**
     * Menu toggle flag read by onBackPressed: true means the next back press shows rl_PanelMenu,
     * false means it hides it.
     */
    private boolean isShowMenu = true;
    private View sb_CurrentTime;
    /**
     * Counts stars awarded in this session; updateUIStarGame grants a star only while it is 0 or
     * 1, so a session gives at most two.
     */
    private int countUpdateStar = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only Vietnamese devices keep Vietnamese strings; every other locale is switched to
        // English before the layout inflates, so the inflated views use the chosen language.
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_main);
        // Static reference that other classes can use to reach this screen; the instrument popup
        // clears it before starting another activity.
        ConstantGame.instancePianoActivity = MainActivity.this;
        ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.NORMAL;
        dialogLoadingGame = new ProgressDialog(this);

        // The task does nothing in the background, so all view setup runs in its onPostExecute on
        // the UI thread, after the loading dialog from onPreExecute is visible.
        InitGameTask mInitGameTask = new InitGameTask();
        mInitGameTask.execute();

    }

    /**
     * Leaves isShowMenu false with the panel visible, so the next back press hides the panel.
     */
    public void pressPause() {

        isShowMenu = false;
        rl_PanelMenu.setVisibility(View.VISIBLE);

    }

    /**
     * Builds a full-screen popup whose slider starts at the saved speed; the saved value changes
     * only when the user lifts the thumb, while the label updates on every move.
     */
    private void showPanelCustomSpeed() {
        View groupView = getLayoutInflater().inflate(R.layout.item_panel_custom_speed, null);
        mpopup = new PopupWindow(groupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(groupView, Gravity.CENTER, 0, 0);
        SeekBar seekBarSpeed = (SeekBar) groupView.findViewById(R.id.seekBarSpeed);
        seekBarSpeed.setMax(SEEK_BAR_DIVIDER);
        // speed = 0.5 * 4^(progress / SEEK_BAR_DIVIDER), so progress = log4(2 * speed) * SEEK_BAR_DIVIDER
        double sliderValue = (Math.log(ConstSaveData.GetDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, 1) *
                SPEED_MULTIPLIER) / 2 / Math.log(SPEED_MULTIPLIER) * SEEK_BAR_DIVIDER);
        // Clamps to 0..20 so out-of-range saved speeds still place the thumb: a saved 3.0 gives
        // ln(6)/2/ln(2)*20 ≈ 25.8, which is clamped to 20.
        seekBarSpeed.setProgress(Math.max(0, Math.min(SEEK_BAR_DIVIDER,(int)sliderValue)));
        // set text speed
        final TextView textViewSpeed = (TextView) groupView.findViewById(R.id.textViewSpeed);
        seekBarSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Inverse of the opening mapping: progress 10 gives 50 * 4^0.5 = 100, divided by
                // 100 gives speed 1.0; progress 20 gives 2.0 and progress 0 gives 0.5.
                double speedPercent = 50 * Math.pow(4.0, (seekBar.getProgress() * 1.0 / SEEK_BAR_DIVIDER));
                speedPercent /= 100;

                // The speed is applied and saved only when a manager exists, so the preference
                // never holds a speed the game did not use.
                if (pianoManager != null) {
                    pianoManager.setPlaySpeed(speedPercent);
                    ConstSaveData.SaveDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, (float) speedPercent);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Same formula as on release but used only for the label: progress 5 gives 50 *
                // 4^0.25 ≈ 70.7, shown as 70% because the int cast truncates.
                double speedPercent = 50 * Math.pow(4.0, (progress * 1.0 / SEEK_BAR_DIVIDER)) / 100;

                textViewSpeed.setText(MainActivity.this.getResources().getString(R.string.speed) + ": "
                        + (int) (speedPercent * 100) + "%");

            }
        });

        TextView btnClose = (TextView) groupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
    }

    /**
     * Called once per tick of the time loop; each call grants at most one star, so both thresholds
     * passed within a single tick are rewarded on two consecutive ticks.
     */
    public void updateUIStarGame() {
        // Thresholds use integer division: with 900 total pulses the first star comes at pulse 300
        // and the second at 600, and countUpdateStar chooses which threshold applies.
        if (((int) pianoManager.getCurrentPulseTime() >= ((pianoManager.midifile.getTotalPulses()/3) ) && (countUpdateStar == 0))
                || ((int) pianoManager.getCurrentPulseTime() >= ((pianoManager.midifile.getTotalPulses() * 2 / 3 )) && (countUpdateStar == 1))) {
            // Stars add to a total kept across sessions in saved data; the roll view gets the new
            // total so it can display it.
            int saveDataNumberStar = ConstSaveData.GetDataTypeNumberByName(MainActivity.this, ConstSaveData.DATA_STAR_GAME, 0);
            ConstSaveData.SaveDataTypeNumberByName(MainActivity.this, ConstSaveData.DATA_STAR_GAME, saveDataNumberStar + 1);
            pianoRollView.NUMBER_STAR = saveDataNumberStar + 1;
            Toast.makeText(this, getResources().getString(R.string.get_gift_1star), Toast.LENGTH_LONG).show();
            countUpdateStar += 1;
        }
    }


    /**
     * Shows the interstitial only if it has already loaded; any exception is printed and ignored
     * so setup in InitGameTask continues without an ad.
     */
    private void loadFullAds() {
        try {
            AdsManager adsManager = new AdsManager();
            InterstitialAd mInterstitialAd = adsManager.getAds();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ends this screen and opens the result screen with the song's text form and the number of
     * correct notes as a string; without a chosen file it does nothing.
     */
    public void startActivityMain() {

        if (file != null) {
            finish();
            Intent mIntent = new Intent(Intent.ACTION_VIEW, file.getUri(), getApplicationContext(), WinLoseGameActivity.class);
            mIntent.putExtra("INFO_SONG", file.toString());
            mIntent.putExtra("CORRECTLY_SONG", pianoManager.pianoPlaying.correctNotes.size() + "");
            startActivity(mIntent);
        }
    }

    /**
     * Screen width in pixels, set in InitGameTask; the progress strip grows to this width at the
     * end of the song.
     */
    private int maxWidth;

    /**
     * Closes the loading-sound dialog; AsyncTaskLoadingSounds posts it with a 3000 ms delay.
     */
    private Runnable mLoadingSoundTask = new Runnable() {

        public void run() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    public Handler mTimeHandler = new Handler();
    /**
     * Makes the end-of-song switch happen only once, although the loop keeps ticking after
     * finish() until the teardown removes its callbacks.
     */
    private boolean isLoadGameOver = false;
    private Runnable mUpdateTimeCurrentTask = new Runnable() {
        public void run() {

            if (pianoManager != null) {
                // Fraction of the song played: 450 of 900 pulses gives 0.5, so on a 1080-pixel
                // screen the strip becomes 540 pixels wide.
                double percentage = pianoManager.getCurrentPulseTime() * 1.0
                        / pianoManager.midifile.getTotalPulses();
                final int currentWidth = (int) ((float) percentage * maxWidth);

                // The song counts as over when the current pulse reaches the total; the result
                // screen gets the correct-note count at that moment.
                if ((pianoManager.getCurrentPulseTime() >= pianoManager.midifile.getTotalPulses())
                        && (!isLoadGameOver) && ((file != null))
                        ) {
                    isLoadGameOver = true;
                    finish();
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, file.getUri(), getApplicationContext(), WinLoseGameActivity.class);
                    mIntent.putExtra("INFO_SONG", file.toString());
                    mIntent.putExtra("CORRECTLY_SONG", pianoManager.pianoPlaying.correctNotes.size() + "");
                    startActivity(mIntent);
                }

                ViewGroup.LayoutParams params = sb_CurrentTime.getLayoutParams();
                // Fixed 4-pixel strip height; only the width carries progress.
                params.height = 4;
                params.width = currentWidth;
                sb_CurrentTime.setLayoutParams(params);
                updateUIStarGame();
                // Re-arms the loop, so this task runs about once per second for as long as it is
                // scheduled.
                updateSeekbarTimeCurrent();

            }

        }
    };


    /**
     * Posts the progress task 1000 ms later; because the task calls back here, the two form a
     * repeating loop that ends only when removeCallbacks runs in the teardown.
     */
    public void updateSeekbarTimeCurrent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTimeHandler.postDelayed(mUpdateTimeCurrentTask, 1000);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pianoManager != null) {
            // Stops the manager's playback timer before the reference is dropped, so queued
            // callbacks do not run against released views.
            pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
        }

        mTimeHandler.removeCallbacks(mUpdateTimeCurrentTask);
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);

        // Marks the roll as finished and detaches the manager before the views are cleared.
        pianoRollView.isFinish = true;
        pianoRollView.setPianoManager(null);

        unbindDrawables(mGuzhengView);
        unbindDrawables(pianoRollView);
        unbindDrawables(seekBar);
        unbindDrawables(btn_zoomin);
        unbindDrawables(btn_zoomout);
        mGuzhengView.destroyDrawingCache();
        pianoRollView.destroyDrawingCache();

        pianoManager = null;

        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pianoManager != null) {
            pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
        }

        mTimeHandler.removeCallbacks(mUpdateTimeCurrentTask);
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);

        pianoRollView.isFinish = true;
        pianoRollView.setPianoManager(null);

        unbindDrawables(mGuzhengView);
        unbindDrawables(pianoRollView);
        unbindDrawables(seekBar);
        unbindDrawables(btn_zoomin);
        unbindDrawables(btn_zoomout);
        mGuzhengView.destroyDrawingCache();
        pianoRollView.destroyDrawingCache();

        pianoManager = null;

        System.gc();
        System.runFinalization();
    }

    /**
     * Detaches each background drawable's callback so the drawable no longer points back at its
     * view, then empties the view groups depth-first.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its own children are not visited.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowMenu) {
            rl_PanelMenu.setVisibility(View.VISIBLE);
        } else {
            rl_PanelMenu.setVisibility(View.GONE);
        }
        isShowMenu = !isShowMenu;

    }

    /**
     * Maps a mode to the spinner index used in InitGameTask (0 follow, 1 rhythm tap, 2 play
     * along); a change of selection reaches pianoManager.setPlayMode through the spinner's
     * listener.
     */
    public void setPlayMode(PlayMode mode) {
        switch (mode) {
            case FOLLOW_YOU:
                playModeSpinner.setSelection(0);
                break;
            case RYTHM_TAP:
                playModeSpinner.setSelection(1);
                break;
            case PLAY_ALONG:
                playModeSpinner.setSelection(2);
                break;
            default:
                break;
        }
    }

    public void setRepeatMode(RepeatMode mode) {
    }

    public void setPlaySpeed(double val) {

        // Same mapping as in showPanelCustomSpeed: 0.5 gives progress 0, 1.0 gives 10 and 2.0
        // gives 20, clamped to 0..20.
        double sliderValue = (Math.log(val * SPEED_MULTIPLIER) / 2 / Math.log(SPEED_MULTIPLIER) * SEEK_BAR_DIVIDER);
        speedBar.setProgress(Math.max(0, Math.min(SEEK_BAR_DIVIDER, (int) sliderValue)));
    }

    /**
     * Reads the recent-songs list saved as a JSON array string; no saved data gives an empty list,
     * and entries FileUri.fromJson turns into null are skipped.
     */
    private List<FileUri> getLastSongs() {
        List<FileUri> result = new ArrayList<FileUri>();
        String data = getSharedPreferences("guzhengsymbol.recentFiles", MODE_PRIVATE).getString("recentFiles", null);
        if (data == null) {
            return result;
        }
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                FileUri file = FileUri.fromJson(obj, this);
                if (file != null) {
                    result.add(file);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Puts the current song first unless the list already contains it by equals, then adds a
     * trailing null that SongAdapter shows as the "More ..." entry.
     */
    public void updateLatestSongs(FileUri currentSong) {
        List<FileUri> list = getLastSongs();
        if (currentSong != null && !list.contains(currentSong)) {
            list.add(0, currentSong);
        }
        list.add(null);
        SongAdapter<FileUri> adapter = new SongAdapter<FileUri>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        songSpinner.setAdapter(adapter);
    }

    private float convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales dp by densityDpi / 160: at 320 dpi the -15 dp offset becomes -30 pixels.
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {

            // Zoom steps of 0.2 in either direction; both views then scroll back to 0 so the
            // guzheng and the roll stay lined up after the scale change.
            case R.id.btn_zoomin:

                mGuzhengView.pressZoomIn(0.2f);
                mGuzhengView.postInvalidate();
                mGuzhengView.scroll(0);
                pianoRollView.scroll(0);
                break;
            case R.id.btn_zoomout:
                mGuzhengView.pressZoomOut(0.2f);
                mGuzhengView.postInvalidate();
                mGuzhengView.scroll(0);
                pianoRollView.scroll(0);
                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Keeps the guzheng and the roll scrolled to the same progress value.
        mGuzhengView.scroll(progress);
        pianoRollView.scroll(progress);

    }

    /**
     * Spinner adapter that pairs each play-mode string with the icon at the same index in
     * arr_images; only three positions exist.
     */
    public class PlayModeAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public PlayModeAdapter(Context context, int resourceId, String[] objects) {
            super(context, resourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The open list shows icon and text, while the closed spinner (getView) shows the icon
            // alone.
            return getCustomView(position, convertView, parent, R.layout.image_row_dropwdown_layout, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent, R.layout.image_row_layout, false);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent, int resourceId, boolean showText) {
            View view = convertView;
            // convertView is reused when given, so the image and text are always reset for the new
            // position.
            if (view == null) {
                view = inflater.inflate(resourceId, null);
            }

            ImageView image = (ImageView) view.findViewById(R.id.image);

            image.setImageResource(arr_images[position]);
            if (showText) {
                TextView text = (TextView) view.findViewById(R.id.text1);
                text.setText(getItem(position));
            }
            return view;
        }
    }


    /**
     * Same layout pattern as PlayModeAdapter, but icons come from arr_images_effect, so positions
     * 0 and 1 are the only valid ones.
     */
    public class EffectModeAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public EffectModeAdapter(Context context, int resourceId, String[] objects) {
            super(context, resourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent, R.layout.image_row_dropwdown_layout, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent, R.layout.image_row_layout, false);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent, int resourceId, boolean showText) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(resourceId, null);
            }

            ImageView image = (ImageView) view.findViewById(R.id.image);

            image.setImageResource(arr_images_effect[position]);
            if (showText) {
                TextView text = (TextView) view.findViewById(R.id.text1);
                text.setText(getItem(position));
            }
            return view;
        }
    }

    // Adapter to show the list of songs in the spinner dropdown.  If an item is
    // null, show the "More ..." option.
    public class SongAdapter<T> extends ArrayAdapter<T> {
        private LayoutInflater inflater;

        public SongAdapter(Context context, int resourceId, List<T> objects) {
            super(context, resourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = getCustomView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
            // Dropdown rows get a fixed pink background, and all rows get white text in
            // getCustomView.
            view.setBackgroundColor(Color.parseColor("#EB4985"));
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent, android.R.layout.simple_spinner_item);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent, int resourceId) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(resourceId, null);
            }
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setTextColor(Color.parseColor("#FFFFFF"));
            FileUri file = (FileUri) getItem(position);
            // The null entry added by updateLatestSongs is shown as the localized "More" label
            // with an ellipsis.
            if (file == null) {
                text.setText(getResources().getString(R.string.more) + " ...");
            } else {
                // The ": hot" marker in a song's text form is removed for display only; the
                // FileUri itself is left unchanged.
                text.setText(file.toString().replace(": hot", ""));
            }
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Shows the loading-sound dialog, does no background work, and then closes the dialog through
     * mLoadingSoundTask after 3000 ms, so the dialog stays up about three seconds.
     */
    private class AsyncTaskLoadingSounds extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.setMessage(MainActivity.this.getResources().getString(R.string.loading_sound));
                dialog.setCancelable(false);
                dialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mHandlerLoadingSound.postDelayed(mLoadingSoundTask, 3000);

        }
    }

    private class AsyncTaskLoadingGame extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (dialogLoadingGame != null) {
                dialogLoadingGame.setMessage(MainActivity.this.getResources().getString(R.string.loading_sound));
                dialogLoadingGame.setCancelable(false);
                dialogLoadingGame.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            mGuzhengView = (GuzhengView) findViewById(R.id.GuzhengView);
            pianoRollView = (PianoRollView) findViewById(R.id.piano_roll_container);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialogLoadingGame.dismiss();
        }
    }

    /**
     * Placeholder background step; its callbacks bracket the setup with the shared loading dialog,
     * shown in onPreExecute and dismissed at the end of onPostExecute.
     */
    protected class InitGameTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (dialogLoadingGame != null) {
                dialogLoadingGame.setMessage(MainActivity.this.getResources().getString(R.string.loading_sound));
                dialogLoadingGame.setCancelable(false);
                dialogLoadingGame.show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // called by the system on the UI thread after when doInBackground() is finished.
            super.onPostExecute(result);

            // Every view lookup here runs on the UI thread after setContentView in onCreate, so
            // findViewById can find the inflated views.
            seekBar = (SeekBar) findViewById(R.id.sb);

            // View find
            playModeSpinner = (Spinner) findViewById(R.id.spinnerPlayMode);
            LinearLayout ll_PlayMode = (LinearLayout) findViewById(R.id.ll_PlayMode);
            LinearLayout playGame = (LinearLayout) findViewById(R.id.ll_PlayGame);
            Button btnBack = (Button) findViewById(R.id.btnBack);
            LinearLayout ll_Speed = (LinearLayout) findViewById(R.id.ll_Speed);

            btn_zoomin = (Button) findViewById(R.id.btn_zoomin);
            btn_zoomout = (Button) findViewById(R.id.btn_zoomout);
            btn_zoomin.setOnClickListener(MainActivity.this);
            btn_zoomout.setOnClickListener(MainActivity.this);

            rl_PanelMenu = (RelativeLayout) findViewById(R.id.rl_PanelMenu);
            // Tapping the panel or the play button hides it and sets isShowMenu true, so the next
            // back press shows it again.
            rl_PanelMenu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    isShowMenu = true;
                    rl_PanelMenu.setVisibility(View.GONE);
                }
            });
            playGame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowMenu = true;
                    rl_PanelMenu.setVisibility(View.GONE);
                    if (pianoManager != null) {
                        // Resets the roll's bottom-note marker and its sorted note list before
                        // switching the manager to the PLAYTAPDANH state, so the roll starts from
                        // an empty list.
                        pianoRollView.mBottomNote = -1;
                        pianoRollView.listMidiNoteSort = new ArrayList<>();
                        pianoManager.setPlayState(PlayState.PLAYTAPDANH);
                    }
                }
            });

            // adapter SpinnerMode
            String[] arr_PlayMode = new String[]{
                    MainActivity.this.getResources().getString(R.string.follow_your_playing),
                    MainActivity.this.getResources().getString(R.string.rhythm_tapping),
                    MainActivity.this.getResources().getString(R.string.play_strictly)
            };
            playModeSpinner.setAdapter(new PlayModeAdapter(MainActivity.this, android.R.layout.simple_spinner_item, arr_PlayMode));
            // Selecting a row is ignored until pianoManager exists; the array order must match
            // arr_PlayMode and setPlayMode.
            playModeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {

                    if (pianoManager != null) {
                        PlayMode[] playMode = new PlayMode[]{
                                PlayMode.FOLLOW_YOU, PlayMode.RYTHM_TAP, PlayMode.PLAY_ALONG
                        };
                        pianoManager.setPlayMode(playMode[position]);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The whole row opens the spinner, so the user does not have to hit the small spinner
            // itself.
            ll_PlayMode.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    playModeSpinner.performClick();

                }
            });


            // implement PopupMenu
            final LinearLayout ll_LoaiDan = (LinearLayout) findViewById(R.id.ll_LoaiDan);

            ll_LoaiDan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(MainActivity.this, ll_LoaiDan);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_menu_loaidan, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Both instrument choices record the category in ConstantGame,
                                // finish this screen, clear the static reference and start the
                                // matching activity with FLAG_ACTIVITY_CLEAR_TOP.
                                case R.id.loaidandoi:
                                    ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.DANDOI;
                                    finish();
                                    ConstantGame.instancePianoActivity = null;
                                    Intent intentMain = new Intent(getApplicationContext(), DoubleGuzhengActivity.class);
                                    intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intentMain);
                                    return true;
                                case R.id.loaidandon:
                                    ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.DANDON;
                                    finish();
                                    ConstantGame.instancePianoActivity = null;
                                    Intent intentMain2 = new Intent(getApplicationContext(), SingleGuzhengActivity.class);
                                    intentMain2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intentMain2);
                                    return true;
                                default:
                                    return true;
                            }
                        }
                    });

                    popup.show();
                }
            });

            btnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }

            });

            ll_Speed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPanelCustomSpeed();
                }
            });

            mGuzhengView = (GuzhengView) findViewById(R.id.GuzhengView);
            pianoRollView = (PianoRollView) findViewById(R.id.piano_roll_container);

            // The manager is built only after both views are found, and it is attached to the roll
            // before the roll's animation starts, so the first frames already have a manager.
            pianoManager = new PianoManager(pianoRollView, mGuzhengView, MainActivity.this);
            if (pianoRollView != null) {
                pianoRollView.setPianoManager(pianoManager);
            }

            pianoRollView.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
            pianoRollView.startAnimation();
            pianoRollView.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Dragging the roll's own bar scrolls both views together, the same as the
                    // activity's onProgressChanged.
                    pianoRollView.scroll(progress);
                    mGuzhengView.scroll(progress);
                }
            });

            // Resets the saved speed to 1.0 on each start, so the speed popup opens at progress 10
            // (100%) unless the speed is changed later in the session.
            ConstSaveData.SaveDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, 1);


            loadFullAds();


            spinnerEffect = (Spinner) findViewById(R.id.spinnerEffect);
            String[] arr_effect = new String[]{
                    MainActivity.this.getResources().getString(R.string.text_effect_line),
                    MainActivity.this.getResources().getString(R.string.text_effect_bubble)
            };
            spinnerEffect.setAdapter(new EffectModeAdapter(MainActivity.this, android.R.layout.simple_spinner_item, arr_effect));
            spinnerEffect.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                    // The chosen effect is saved by index, and index 0 turns on the line effect;
                    // any other index uses the bubble effect.
                    ConstSaveData.SaveDataTypeNumberByName(getApplicationContext(), ConstSaveData.SELECT_EFFECT, position);
                    if (position == 0) {
                        pianoRollView.isEffectLine = true;
                    } else {
                        pianoRollView.isEffectLine = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Restores the saved effect; any saved value other than 0 selects bubble, which fires
            // the listener above and sets isEffectLine to match.
            int saveDataNumberEffect = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.SELECT_EFFECT, 0);
            if (saveDataNumberEffect == 0) {
                spinnerEffect.setSelection(0);
            } else {
                spinnerEffect.setSelection(1);
            }

            LinearLayout ll_Effect = (LinearLayout) findViewById(R.id.ll_Effect);
            ll_Effect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    spinnerEffect.performClick();
                }
            });

            findViewById(R.id.fullscreen_content);
            // Song choice: a URI passed in the intent wins; otherwise the most recent song;
            // otherwise the bundled default asset. midiTitleID may be null in every case.
            Uri midiUri = getIntent().getData();
            String midiTitleID = getIntent().getStringExtra("MidiTitleID");
            if (midiUri == null) {
                // If the user didn't supply a midi URL, show the first midi file
                // that was recently opened.  If there are no recent midi files,
                // play a default file.
                List<FileUri> list = getLastSongs();
                if (list.size() >= 1) {
                    file = list.get(0);
                } else {
                    String defaultFilename = "Piano_Teacher__Nữ_Nhi_Tình__hot.mid";
                    String uriString = "file:///android_asset/" + defaultFilename;

                    Uri defaultUri = Uri.parse(uriString);
                    file = new FileUri(defaultUri, midiTitleID);
                }
            } else {
                file = new FileUri(midiUri, midiTitleID);
            }


            // The manager receives the song only after the effect and mode spinners are set up,
            // and the chosen file is kept in file for the result screen.
            if (pianoManager != null) {
                pianoManager.setFileUri(file, MainActivity.this);
            }


            sb_CurrentTime = findViewById(R.id.sb_CurrentTime);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The width is read from the default display, so the progress strip's full length
            // matches the screen width in pixels.
            maxWidth = displaymetrics.widthPixels;


            dialog = new ProgressDialog(MainActivity.this);
            AsyncTaskLoadingSounds taskSound = new AsyncTaskLoadingSounds();
            // Runs on the thread pool instead of the default serial executor, so the sound task
            // does not wait for other AsyncTasks.
            taskSound.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            // Closes the dialog shown in onPreExecute only after every step above has finished.
            dialogLoadingGame.dismiss();
        }
    }


}
