package com.zalveren.dantranh.guzhengsymbol.viewnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.midilibsheetmusic.FileUri;
import com.midilibsheetmusic.MidiFile;
import com.midilibsheetmusic.MidiNote;
import com.midilibsheetmusic.MidiTrack;
import com.midilibsheetmusic.RecentSongsActivity;
import com.zalveren.dantranh.guzhengsymbol.GuzhengView;
import com.zalveren.dantranh.guzhengsymbol.MainActivity;
import com.zalveren.dantranh.guzhengsymbol.entity.IndexKeyMidiNoteEntity;
import com.zalveren.dantranh.guzhengsymbol.entity.PianoKeyEntity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PianoPlayingGZTiles;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PianoRollViewGZTiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Plays a song in the guzheng game. The time runs at the song's tempo times the play speed. The
 * first track is the melody: its notes fall onto the strings in groups of notes that start
 * together. The other tracks are the accompaniment, sounded softly as the time passes them.
 * FOLLOW_YOU stops at each melody group until the player plucks it, RYTHM_TAP moves to the next
 * group on each pluck, PLAY_ALONG plays the melody by itself.
 */
public class PianoManager {
    public enum PlayMode {FOLLOW_YOU, RYTHM_TAP, PLAY_ALONG}

    public enum PlayState {PLAYTAPDANH, PAUSE, STOP}

    public enum RepeatMode {NONE, ONE, ALL}

    /**
     * The timer ticks every 30 ms while playing.
     */
    private static final int TICK_MS = 30;
    // The loading dialog stays up for 3 s while the guzheng's sounds load.
    private static final int START_DELAY_MS = 3000;

    public MidiFile midifile;
    public PianoPlayingGZTiles pianoPlaying = new PianoPlayingGZTiles(this, 0);
    public Handler timer = new Handler(Looper.getMainLooper());
    // Per string: the melody note waiting to be plucked there, and its MIDI number (-1: none).
    public MidiNote[] listNumberNoteFocusKeys = new MidiNote[21];
    /**
     * Both arrays are indexed by string 0..20 and are cleared together in clearFocus().
     */
    public int[] listMidiNoteFocusTouchs = new int[21];
    public Runnable TimerCallback = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    final PianoRollView pianoRollView;
    final GuzhengView mGuzhengView;
    final MainActivity activity;
    protected ArrayList<PianoKeyEntity> listPiano;
    private final ArrayList<ArrayList<MidiNote>> listGroups = new ArrayList<ArrayList<MidiNote>>();
    private final ArrayList<MidiNote> listAccompaniment = new ArrayList<MidiNote>();
    /**
     * nextGroup is the first melody group not yet passed. focusedGroup is -1 when no group waits
     * to be plucked.
     */
    private int nextGroup, focusedGroup = -1, nextAccompaniment;
    private double currentPulseTime;
    private double playSpeed = 1.0;
    private PlayMode playMode = PlayMode.FOLLOW_YOU;
    private PlayState playState = PlayState.STOP;
    private long lastTickTime;
    private boolean isLoopStarted;

    /**
     * With a null roll view every track is accompaniment and no roll is drawn. With a null
     * activity the timer stops when the song ends.
     */
    public PianoManager(PianoRollView pianoRollView, GuzhengView guzhengView, MainActivity activity) {
        this.pianoRollView = pianoRollView;
        this.mGuzhengView = guzhengView;
        this.activity = activity;
        // This is null without a roll, so a subclass must set listPiano itself.
        this.listPiano = pianoRollView != null ? pianoRollView.listPiano : null;
        Arrays.fill(listMidiNoteFocusTouchs, -1);
    }

    /** Reads and parses the song; null when it cannot be read as a MIDI file. */
    public static MidiFile loadMidiFile(FileUri file, Context context) {
        try {
            // Only runtime exceptions are caught. Any of them turns into a null result.
            return new MidiFile(file.getData(context), file.toString());
        } catch (RuntimeException e) {
            Log.e("PianoManager", "cannot read " + file, e);
            return null;
        }
    }

    /** The guzheng string 0..20 a MIDI note is played on, or -1 when no string has it. */
    public static int getStringOfNote(ArrayList<PianoKeyEntity> listPiano, GuzhengView guzhengView, int number) {
        String letter = getLetterOfNote(listPiano, number);
        return letter == null ? -1 : guzhengView.getNumberKeyboardFromNoteKey7(PianoRollViewGZTiles.getPositionKeyGZFromNoteLabel(letter));
    }

    /** Degrees 4 and 7 (B and E) have no string: they sound a whole tone up on the string below. */
    public static boolean isBendNote(ArrayList<PianoKeyEntity> listPiano, int number) {
        int degree = PianoRollViewGZTiles.getNumberNoteLabelKey7FromLabel(getLetterOfNote(listPiano, number));
        return degree == 4 || degree == 7;
    }

    // A black key takes the letter of the white key below it.
    private static String getLetterOfNote(ArrayList<PianoKeyEntity> listPiano, int number) {
        // MIDI note 21 is the first of the 88 keys (index 0). Notes outside 21..108 have no
        // letter.
        if (number < 21 || number - 21 >= listPiano.size()) return null;
        PianoKey key = listPiano.get(number - 21).getPianoKey();
        if (key.getLetterName() == null || key.getLetterName().equals("")) {
            // A black key steps down one key. The lowest key, A0, is white, so number - 22 is
            // never negative here.
            key = listPiano.get(number - 22).getPianoKey();
        }
        return key.getLetterName();
    }

    public void setFileUri(FileUri file, Context context) {
        // Stops the old song, and rewinds it if one was loaded, before replacing it.
        setPlayState(PlayState.STOP);
        midifile = loadMidiFile(file, context);
        if (midifile == null) {
            // An unreadable song closes the game screen. Without an activity the manager just
            // stays without a song.
            if (activity != null) activity.finish();
            return;
        }
        listGroups.clear();
        listAccompaniment.clear();
        for (MidiTrack track : midifile.getTracks()) {
            // Only the first track is melody, and only when there is a roll.
            boolean isMelody = pianoRollView != null && track == midifile.getTracks().get(0);
            for (MidiNote note : track.getNotes()) {
                if (!isMelody) {
                    listAccompaniment.add(note);
                } else if (getStringOfNote(listPiano, mGuzhengView, note.getNumber()) >= 0) {
                    ArrayList<MidiNote> last = listGroups.isEmpty() ? null : listGroups.get(listGroups.size() - 1);
                    // A note joins only the last group, so notes with the same start time must be
                    // next to each other in the track to share a group.
                    if (last == null || last.get(0).getStartTime() != note.getStartTime()) {
                        last = new ArrayList<MidiNote>();
                        listGroups.add(last);
                    }
                    last.add(note);
                }
            }
        }
        // Accompaniment from several tracks is merged by start time so moveTo can walk it with one
        // index.
        Collections.sort(listAccompaniment, new Comparator<MidiNote>() {
            @Override
            public int compare(MidiNote a, MidiNote b) {
                return Integer.compare(a.getStartTime(), b.getStartTime());
            }
        });
        rewind();
        if (activity != null) {
            RecentSongsActivity.addRecentFile(context, file);
            // The seek bar updater starts once per manager, not once per song.
            if (!isLoopStarted) {
                isLoopStarted = true;
                activity.updateSeekbarTimeCurrent();
            }
            // The first tick waits 3 s for the guzheng's sounds.
            play(START_DELAY_MS);
        }
    }

    private void rewind() {
        currentPulseTime = 0;
        nextGroup = 0;
        nextAccompaniment = 0;
        pianoPlaying = new PianoPlayingGZTiles(this, 0);
        clearFocus();
    }

    public void setPlayState(PlayState state) {
        // Every state change cancels a pending tick first, so only one tick loop ever runs.
        timer.removeCallbacks(TimerCallback);
        playState = state;
        if (state == PlayState.PLAYTAPDANH) {
            play(0);
        } else if (state == PlayState.STOP && midifile != null) {
            rewind();
        }
    }

    private void play(long delayMs) {
        timer.removeCallbacks(TimerCallback);
        playState = PlayState.PLAYTAPDANH;
        // lastTickTime is set to when the first tick will run, so the delay is not counted as song
        // time.
        lastTickTime = SystemClock.uptimeMillis() + delayMs;
        timer.postDelayed(TimerCallback, delayMs);
    }

    void tick() {
        if (playState != PlayState.PLAYTAPDANH || midifile == null) return;
        long now = SystemClock.uptimeMillis();
        // Goes first so that a group finished by plucks since the last tick is passed before time
        // moves on.
        callPressDownNote();
        if (!isWaiting()) {
            // Without a tempo in the file, 500000 µs per quarter note (120 bpm) is used.
            int tempo = midifile.getTempo() > 0 ? midifile.getTempo() : 500000;
            // Pulses = ms × 1000 × pulses per quarter / µs per quarter × speed. For 30 ms at 480
            // per quarter, 500000 µs and speed 1, that is 28.8 pulses. Math.max hides the negative
            // gap before a delayed first tick.
            double time = currentPulseTime + Math.max(0, now - lastTickTime) * 1000.0 * midifile.getQuarterNote() / tempo * playSpeed;
            // Time stops exactly at the next group's start and waits there for the pluck.
            // PLAY_ALONG never waits.
            if (playMode != PlayMode.PLAY_ALONG && nextGroup < listGroups.size() && time >= getGroupStart(nextGroup)) {
                time = getGroupStart(nextGroup);
                focusGroup();
            }
            moveTo(time);
        }
        // Updated even while waiting, so a long wait is not added to song time afterwards.
        lastTickTime = now;
        updateRoll();
        // Without a screen waiting for the song's end, the timer stops once nothing is left to play.
        if (activity == null && nextAccompaniment >= listAccompaniment.size() && nextGroup >= listGroups.size()) {
            playState = PlayState.STOP;
            return;
        }
        timer.postDelayed(TimerCallback, TICK_MS);
    }

    // Sounds the accompaniment (and in PLAY_ALONG the melody) that starts before the new time.
    private void moveTo(double time) {
        // Only notes strictly before the new time sound. A note at a group's start, where time was
        // held, sounds once time moves past it.
        while (nextAccompaniment < listAccompaniment.size() && listAccompaniment.get(nextAccompaniment).getStartTime() < time) {
            soundNote(listAccompaniment.get(nextAccompaniment++).getNumber(), true);
        }
        while (playMode == PlayMode.PLAY_ALONG && nextGroup < listGroups.size() && getGroupStart(nextGroup) < time) {
            for (MidiNote note : listGroups.get(nextGroup)) {
                soundNote(note.getNumber(), false);
            }
            scrollToGroup(nextGroup++);
        }
        currentPulseTime = time;
    }

    private void soundNote(int number, boolean isAccompaniment) {
        int string = getStringOfNote(listPiano, mGuzhengView, number);
        // The guzheng loads its sounds when it is first measured.
        if (string < 0 || mGuzhengView.listSpaceHeight == null) return;
        if (isAccompaniment) {
            mGuzhengView.setSoundPoolNewsGuzhengNhacDem(string, isBendNote(listPiano, number));
        } else {
            mGuzhengView.setSoundPoolNewsGuzheng(string, isBendNote(listPiano, number));
        }
    }

    private int getGroupStart(int group) {
        // A group's start is its first note's start, and every note in the group shares it.
        return listGroups.get(group).get(0).getStartTime();
    }

    private boolean isWaiting() {
        for (int number : listMidiNoteFocusTouchs) {
            if (number != -1) return true;
        }
        return false;
    }

    private void focusGroup() {
        // A group already focused is not set up again, so its strings are not reset and the roll
        // does not scroll again.
        if (focusedGroup == nextGroup) return;
        for (MidiNote note : listGroups.get(nextGroup)) {
            int string = getStringOfNote(listPiano, mGuzhengView, note.getNumber());
            // The string is never -1 here, because only notes with a string were grouped. Two
            // notes of a group on one string leave only the last.
            listMidiNoteFocusTouchs[string] = note.getNumber();
            listNumberNoteFocusKeys[string] = note;
        }
        focusedGroup = nextGroup;
        scrollToGroup(nextGroup);
    }

    private void clearFocus() {
        Arrays.fill(listMidiNoteFocusTouchs, -1);
        Arrays.fill(listNumberNoteFocusKeys, null);
        focusedGroup = -1;
    }

    private void scrollToGroup(int group) {
        // There is nothing to scroll without a roll or before the guzheng has been measured.
        if (pianoRollView == null || mGuzhengView.listSpaceHeight == null) return;
        mGuzhengView.calculateKeyPositionNews();
        mGuzhengView.autoScrollNew(mGuzhengView.getGuzhengKeyFromNoteNumberListGZKey(listGroups.get(group).get(0).getNumber()), pianoRollView);
    }

    /** Writes the focus and the coming melody notes into the roll, where GuzhengView reads them. */
    private void updateRoll() {
        if (pianoRollView == null) return;
        for (int s = 0; s < 21; s++) {
            pianoRollView.listCheckFocusTouchs[s] = listMidiNoteFocusTouchs[s] != -1;
        }
        pianoRollView.listMidiNoteSort = focusedGroup >= 0 ? new ArrayList<MidiNote>(listGroups.get(focusedGroup)) : new ArrayList<MidiNote>();
        pianoRollView.mBottomNote = nextGroup < listGroups.size() ? getGroupStart(nextGroup) : -1;
        ArrayList<IndexKeyMidiNoteEntity> list = new ArrayList<IndexKeyMidiNoteEntity>();
        // Collects groups from the next one on, stopping at the first group whose start gives a
        // negative y.
        for (int g = nextGroup; g < listGroups.size() && pianoRollView.getNoteY(getGroupStart(g), currentPulseTime) >= 0; g++) {
            for (MidiNote note : listGroups.get(g)) {
                // Passes the y of the note's end, then the y of its start.
                list.add(new IndexKeyMidiNoteEntity(g, getStringOfNote(listPiano, mGuzhengView, note.getNumber()), note,
                        pianoRollView.getNoteY(note.getStartTime() + note.getDuration(), currentPulseTime),
                        pianoRollView.getNoteY(note.getStartTime(), currentPulseTime)));
            }
        }
        pianoRollView.listIndexMidiNotes = list;
        pianoRollView.invalidate();
    }

    public double getCurrentPulseTime() {
        return currentPulseTime;
    }

    public void setPlaySpeed(double playSpeed) {
        this.playSpeed = playSpeed;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        // Switching mode drops the focused group but keeps nextGroup, so play goes on from the
        // same place.
        this.playMode = playMode;
        clearFocus();
        updateRoll();
    }

    /** Counts a correct pluck once per note. */
    public void setScoreKeyPress(MidiNote note, int velocity, boolean isReplay) {
        // Plucking the same note again does not score it a second time.
        if (!pianoPlaying.wasNotePlayed(note)) {
            pianoPlaying.correctNotePlayed(note);
        }
    }

    /**
     * Called on every touch of a focused string: moves on only when every string of the focused
     * group has been plucked. RYTHM_TAP then brings the next group to the strings at once.
     */
    public void callPressDownNote() {
        // Does nothing while any focused string is still waiting for its pluck.
        if (playMode == PlayMode.PLAY_ALONG || focusedGroup < 0 || isWaiting()) return;
        focusedGroup = -1;
        // In FOLLOW_YOU the next group is focused only when the time reaches its start.
        nextGroup++;
        if (playMode == PlayMode.RYTHM_TAP && nextGroup < listGroups.size()) {
            // Time jumps to the next group's start, which sounds any accompaniment before it, and
            // the group is focused without waiting.
            moveTo(getGroupStart(nextGroup));
            focusGroup();
        }
        updateRoll();
    }
}
