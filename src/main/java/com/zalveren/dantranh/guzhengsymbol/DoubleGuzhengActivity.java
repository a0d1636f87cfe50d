/*
 * Shows two guzheng views, each with its own seek bar for scrolling and zoom in/out buttons, and
 * routes all four buttons and both seek bars through one listener by view id. A progress dialog
 * opens on creation and is dismissed 3000 ms after an empty background task finishes. onResume
 * re-posts that dismiss, and pause, stop, detach and destroy remove it. Those callbacks also
 * detach drawable callbacks and empty the view groups, then request garbage collection.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;

import com.zalveren.dantranh.guzhengsymbol.utils.Utils;

public class DoubleGuzhengActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private GuzhengView pianoView;
    private GuzhengView2 pianoView1;
    private SeekBar seekBar, seekBar1;
    private Button btn_zoomin, btn_zoomout, btn_zoomin1, btn_zoomout1;
    /**
     * Thumb offset in dp, converted to pixels at startup.
     */
    private float SEEKBAR_OFFSET_SIZE = -12f;
    ProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        }else{
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_dandoi);
        pianoView = (GuzhengView) findViewById(R.id.KeyboardPianoView);
        seekBar = (SeekBar) findViewById(R.id.sb);
        seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
        btn_zoomin = (Button) findViewById(R.id.btn_zoomin);
        btn_zoomout = (Button) findViewById(R.id.btn_zoomout);
        seekBar.setOnSeekBarChangeListener(this);
        btn_zoomin.setOnClickListener(this);
        btn_zoomout.setOnClickListener(this);
        pianoView1 = (GuzhengView2) findViewById(R.id.KeyboardPianoView1);
        seekBar1 = (SeekBar) findViewById(R.id.sb1);
        seekBar1.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
        btn_zoomin1 = (Button) findViewById(R.id.btn_zoomin1);
        btn_zoomout1 = (Button) findViewById(R.id.btn_zoomout1);
        seekBar1.setOnSeekBarChangeListener(this);
        btn_zoomin1.setOnClickListener(this);
        btn_zoomout1.setOnClickListener(this);

        // Created before the task starts so that onPreExecute finds it non-null and shows it.
        dialog = new ProgressDialog(DoubleGuzhengActivity.this);
        new AsyncTaskLoadingSounds().execute();
    }
    /**
     * doInBackground does no work, so the dialog's visible time comes entirely from the 3000 ms
     * delay posted in onPostExecute.
     */
    private class AsyncTaskLoadingSounds extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {

            if (dialog != null) {
                dialog.setMessage(getResources().getString(R.string.loading_sound));
                dialog.setCancelable(false);
                dialog.show();
            }
            super.onPreExecute();
        }

        protected void onPostExecute(Void unused) {
            mHandlerLoadingSound.postDelayed(mLoadingSoundTask, 3000);
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the default back handling.
        super.finish();
    }

    public Handler mHandlerLoadingSound = new Handler();
    /**
     * Dismisses the loading dialog when the posted delay runs out.
     */
    private Runnable mLoadingSoundTask = new Runnable() {
        public void run() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A pause or stop drops the pending dismiss, so the loading dialog's 3 seconds start again
        // here.
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
        mHandlerLoadingSound.postDelayed(mLoadingSoundTask, 3000);
        // The same detach-and-clear pass runs in every lifecycle callback below; only detach and
        // destroy also drop the two guzheng views' drawing caches.
        unbindDrawables(pianoView);
        unbindDrawables(seekBar);
        unbindDrawables(btn_zoomin);
        unbindDrawables(btn_zoomout);
        unbindDrawables(pianoView1);
        unbindDrawables(seekBar1);
        unbindDrawables(btn_zoomin1);
        unbindDrawables(btn_zoomout1);
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
        unbindDrawables(pianoView);
        unbindDrawables(seekBar);
        unbindDrawables(btn_zoomin);
        unbindDrawables(btn_zoomout);
        unbindDrawables(pianoView1);
        unbindDrawables(seekBar1);
        unbindDrawables(btn_zoomin1);
        unbindDrawables(btn_zoomout1);
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
        unbindDrawables(pianoView);
        unbindDrawables(seekBar);
        unbindDrawables(btn_zoomin);
        unbindDrawables(btn_zoomout);
        unbindDrawables(pianoView1);
        unbindDrawables(seekBar1);
        unbindDrawables(btn_zoomin1);
        unbindDrawables(btn_zoomout1);
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
        unbindDrawables(pianoView);
        unbindDrawables(seekBar);
        unbindDrawables(btn_zoomin);
        unbindDrawables(btn_zoomout);
        pianoView.destroyDrawingCache();
        unbindDrawables(pianoView1);
        unbindDrawables(seekBar1);
        unbindDrawables(btn_zoomin1);
        unbindDrawables(btn_zoomout1);
        pianoView1.destroyDrawingCache();
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
        // The pending dismiss is dropped, so a loading dialog still showing closes with the screen.
        dialog.dismiss();
        unbindDrawables(pianoView);
        unbindDrawables(seekBar);
        unbindDrawables(btn_zoomin);
        unbindDrawables(btn_zoomout);
        pianoView.destroyDrawingCache();
        unbindDrawables(pianoView1);
        unbindDrawables(seekBar1);
        unbindDrawables(btn_zoomin1);
        unbindDrawables(btn_zoomout1);
        pianoView1.destroyDrawingCache();
        System.gc();
        System.runFinalization();
    }

    /**
     * Clears the background drawable's callback, then walks child views recursively. AdapterView
     * is skipped because it does not support removeAllViews. Each group is emptied only after its
     * children were visited.
     */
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
        // 160 dpi is the baseline: at 480 dpi the factor is 3, so -12 dp becomes -36 px, which is
        // then truncated to int by the caller.
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public void onClick(final View v) {
        // Each press zooms by a fixed 0.2 step; postInvalidate requests a redraw of that view.
        switch (v.getId()) {
            case R.id.btn_zoomin:
                pianoView.pressZoomIn(0.2f);
                pianoView.postInvalidate();
                break;
            case R.id.btn_zoomin1:
                pianoView1.pressZoomIn(0.2f);
                pianoView1.postInvalidate();
                break;
            case R.id.btn_zoomout:
                pianoView.pressZoomOut(0.2f);
                pianoView.postInvalidate();
                break;
            case R.id.btn_zoomout1:
                pianoView1.pressZoomOut(0.2f);
                pianoView1.postInvalidate();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this listener, and the id picks the view to scroll. The progress
        // value goes through unchanged whether or not the user made the change.
        if (seekBar.getId()==R.id.sb)
        {
            pianoView.scroll(progress);
        } else if (seekBar.getId()==R.id.sb1)
        {
            pianoView1.scroll(progress);
        }
    }

    /**
     * Required by the listener interface; touch start and stop need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
