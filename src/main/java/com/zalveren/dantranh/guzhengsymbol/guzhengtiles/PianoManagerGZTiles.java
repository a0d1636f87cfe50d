package com.zalveren.dantranh.guzhengsymbol.guzhengtiles;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.midilibsheetmusic.FileUri;
import com.midilibsheetmusic.MidiFile;
import com.midilibsheetmusic.RecentSongsActivity;
import com.zalveren.dantranh.guzhengsymbol.GuzhengView;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager;

/**
 * Holds the song of the tiles game and its pulse time. The roll view's tick advances the pulse;
 * this class starts and stops that tick. Tap sounds are played by the roll view through the
 * GuzhengView, so the manager keeps neither the GuzhengView nor the activity.
 */
public class PianoManagerGZTiles {
    public MidiFile midifile;
    public PianoPlayingGZTiles pianoPlaying;
    /** Starts the roll on the main thread; removing it cancels a start not yet run. */
    public Handler timer = new Handler(Looper.getMainLooper());
    public Runnable TimerCallback = new Runnable() {
        @Override
        public void run() {
            // This runs on the main thread through the timer below.
            pianoRollView.playGameNew();
        }
    };
    private PianoRollViewGZTiles pianoRollView;
    // Written by the roll view's tick thread and read on the UI thread.
    private volatile double currentPulseTime = 0;

    public PianoManagerGZTiles(PianoRollViewGZTiles pianoRollView, GuzhengView guzhengView, PlayGuzhengTilesActivity playTilesActivity) {
        this.pianoRollView = pianoRollView;
        this.pianoPlaying = new PianoPlayingGZTiles(this, 0);
    }

    /**
     * Parses the song at once, because the caller uses midifile on the next line. A file that
     * cannot be read or parsed throws. The song goes into the recent list.
     */
    public void setFileUri(FileUri file, Activity activity) {
        midifile = PianoManager.loadMidiFile(file, activity);
        if (midifile == null) {
            // Throws rather than leaving midifile null, since the caller reads it straight away.
            throw new RuntimeException("Cannot read " + file.getUri());
        }
        // A new song starts at pulse 0 with a fresh score.
        currentPulseTime = 0;
        pianoPlaying = new PianoPlayingGZTiles(this, 0);
        RecentSongsActivity.addRecentFile(activity, file);
    }

    public MidiFile getMidifile() {
        return midifile;
    }

    public double getCurrentPulseTime() {
        return currentPulseTime;
    }

    public void setCurrentPulseTime(double currentPulseTime) {
        this.currentPulseTime = currentPulseTime;
    }

    /** Stops the tiles where they are; safe before layout and when already paused. */
    public void pauseGame() {
        // Cancels a start that is still pending, so a pause right after playGameContine is not
        // undone when the start runs.
        timer.removeCallbacks(TimerCallback);
        pianoRollView.pauseGameNew();
    }

    /** Resumes the tiles from the current pulse when a countdown ends. */
    public void playGameContine() {
        // Removing before posting keeps at most one start pending, so repeated calls start the
        // roll only once.
        timer.removeCallbacks(TimerCallback);
        timer.post(TimerCallback);
    }
}
