/*
 * Hosts a GuzhengView with a seek bar that scrolls it, two zoom buttons and a button that toggles
 * its "luyen" status. onCreate picks "vi" or "en" from the device locale, wires the listeners and
 * runs an AsyncTask that shows a non-cancelable progress dialog. That dialog is dismissed through
 * a Handler 3000 ms after the task finishes. On detach and destroy the pending dismiss is removed,
 * drawable callbacks are cleared and view groups are emptied.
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

public class SingleGuzhengActivity extends Activity implements SeekBar.OnSeekBarChangeListener ,View.OnClickListener{
	
	private GuzhengView guzhengView ;
	private SeekBar seekBar;
	private Button btn_zoomin,btn_zoomout,btn_is_luyen;
	
	private int scrollProgress=0,scrollProgressKeyNoteStep=0;
	/**
	 * Thumb offset in dp, converted to pixels in onCreate.
	 */
	private float SEEKBAR_OFFSET_SIZE=-12;
	/**
	 * Starts true to match setStatusShowLuyen(true) in onCreate.
	 */
	private boolean is_Luyen=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Change language:
		 
		if ((getResources().getConfiguration().locale.getLanguage()).equals("vi"))
			Utils.changeLanguage(getApplicationContext(), "vi");
		else 
			Utils.changeLanguage(getApplicationContext(), "en");
		 
		setContentView(R.layout.activity_dandon);
		guzhengView = (GuzhengView) findViewById(R.id.KeyboardGZView);
		guzhengView.setStatusShowLuyen(true);
		 
		seekBar = (SeekBar) findViewById(R.id.sb);
		// At 320 dpi, -12 dp becomes -24 px.
		seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
		
		btn_zoomin = (Button)findViewById(R.id.btn_zoomin); 
		btn_zoomout = (Button)findViewById(R.id.btn_zoomout);
		btn_is_luyen = (Button)findViewById(R.id.btn_is_luyen);
		
		seekBar.setOnSeekBarChangeListener(this);
		btn_zoomin.setOnClickListener(this);
		btn_zoomout.setOnClickListener(this);
		btn_is_luyen.setOnClickListener(this);
		
		// The dialog must exist before execute, since onPreExecute shows it.
		dialog=new ProgressDialog(this);
		new AsyncTaskLoadingSounds().execute();
	}
	
 
    
    @Override
    public void onBackPressed() {    	 
    	super.finish();  
	}
    
    
    @Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// Without this a queued dismiss could run after the window is gone.
		mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
		 
		unbindDrawables(guzhengView);
		unbindDrawables(seekBar);
		unbindDrawables(btn_zoomin);
		unbindDrawables(btn_zoomout);
		guzhengView.destroyDrawingCache();
		System.gc();
		System.runFinalization();
	}
    
    @Override
	protected void onDestroy() {

		super.onDestroy();
		mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
		// The pending dismiss is dropped, so a loading dialog still showing closes with the screen.
		dialog.dismiss();
		 
		unbindDrawables(guzhengView);
		unbindDrawables(seekBar);
		unbindDrawables(btn_zoomin);
		unbindDrawables(btn_zoomout);
		guzhengView.destroyDrawingCache();
		System.gc();
		System.runFinalization();
	}

	/**
	 * Clearing a background's callback stops the drawable from holding the view. Recursion then
	 * walks child views.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Children are unbound first, because removeAllViews then clears the list.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	private float convertDpToPixel(float dp){
    	DisplayMetrics metrics = getResources().getDisplayMetrics();
    	// 160 dpi is the baseline density, so 480 dpi scales by 3.
    	return dp * (metrics.densityDpi / 160f);
    }
    
	private class AsyncTaskLoadingSounds extends AsyncTask<Void, Void, Void> {
		 
		@Override
		protected void onPreExecute() {
			if (dialog!=null){
				dialog.setMessage(getResources().getString(R.string.loading_sound));
				dialog.setCancelable(false);
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {


				// The dialog stays up 3000 ms after the task ends, even though doInBackground does
				// no work.
				mHandlerLoadingSound.postDelayed(mLoadingSoundTask, 3000);

		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}
	}
	
	/**
	 * Created during construction on the main thread, so the dismiss runs on the UI thread.
	 */
	public Handler mHandlerLoadingSound = new Handler();
	ProgressDialog dialog;
	
	private Runnable mLoadingSoundTask = new Runnable() {

		@Override
		public void run() {

			if (dialog!=null)
				dialog.dismiss();
		}
	};

 
 
  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_is_luyen:
			// The label shows the new mode and the view is told the same state.
			is_Luyen=!is_Luyen; 
			if (is_Luyen)
				btn_is_luyen.setText(R.string.is_luyen);
			else btn_is_luyen.setText(R.string.is_normal);
			guzhengView.setStatusShowLuyen(is_Luyen);
			break;
		case R.id.btn_zoomin:
			// Each press zooms by 0.2. postInvalidate then queues a redraw.
			guzhengView.pressZoomIn(0.2f); 
			guzhengView.postInvalidate();
			break;
		case R.id.btn_zoomout:
			guzhengView.pressZoomOut(0.2f);
			guzhengView.postInvalidate();
			break;
		default:
			break;
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		 
		// Progress is forwarded whether or not the user moved the bar.
		guzhengView.scroll(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		
	}
}
