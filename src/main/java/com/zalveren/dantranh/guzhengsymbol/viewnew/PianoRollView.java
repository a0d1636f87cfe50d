/*
 * Draws the note roll for the guzheng game: a line for each of the 21 strings, each pending note
 * as a rounded bar in its string's column, a hit effect for the plucked note, an optional bar
 * visualizer, and a pause icon, star count and song title on top. getNoteY turns pulses into y
 * values. getColumnX turns string indexes into x values from the guzheng's spacing, zoom and
 * scroll, so the columns stay over the strings. The manager fills the public fields (notes with
 * their string index, focus and press flags, the touched note), and onDraw reads them each frame.
 */
package com.zalveren.dantranh.guzhengsymbol.viewnew;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.midilibsheetmusic.MidiNote;
import com.zalveren.dantranh.guzhengsymbol.GuzhengView;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.entity.IndexKeyMidiNoteEntity;
import com.zalveren.dantranh.guzhengsymbol.entity.PianoKeyEntity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.PianoRollViewGZTiles;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstSaveData;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The note roll above the guzheng. The manager's notes fall in columns over their strings down to
 * the bottom edge, where the strings are plucked. As a SeekBar its progress (0..100) is the
 * horizontal scroll shared with the guzheng; the thumb is not drawn. The manager's timer redraws it.
 */
public class PianoRollView extends SeekBar implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Pixel offsets of the pause icon from the left and top edges, and the number of visualizer
     * bars across the width.
     */
    private static final int LEFT_PAUSE = 25, TOP_PAUSE = 20, BAR_NUM = 30;

    public ArrayList<PianoKeyEntity> listPiano = buildPiano();
    /**
     * One flag per string; true draws that string's line and its notes in green instead of faint
     * white and pink.
     */
    public boolean[] listCheckFocusTouchs = new boolean[21];
    /**
     * One entry per string, set to -1 by the constructor; only the value 1 draws the 40-pixel band
     * at the bottom of that column.
     */
    public int[] listPressKeys = new int[21];
    public ArrayList<MidiNote> listMidiNoteSort = new ArrayList<MidiNote>();
    public int mBottomNote = -1;
    public ArrayList<IndexKeyMidiNoteEntity> listIndexMidiNotes = new ArrayList<IndexKeyMidiNoteEntity>();
    public MidiNote midiNotePressKey;
    public boolean isTouch, isTouchEffectCircle, isShowVisualizer;
    public boolean isEffectLine = true;
    public boolean isFinish = true;
    public int NUMBER_STAR;
    /**
     * Fall speed: at 0.6, a note 500 pulses ahead of now sits 300 pixels above the bottom edge.
     */
    public float pixelsPerPulse = 0.6f;

    private PianoManager pianoManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bitmapPause, bitmapStar;
    private final ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final Random random = new Random();

    public PianoRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Arrays.fill(listPressKeys, -1);
        bitmapPause = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause_white);
        // The star icon is scaled to 60 by 55 pixels once here rather than on every frame.
        bitmapStar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_play), 60, 55, false);
        // Saved star count, 0 when nothing is stored; onDraw prints this field as it stands.
        NUMBER_STAR = ConstSaveData.GetDataTypeNumberByName(context, ConstSaveData.DATA_STAR_GAME, 0);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/utm_avo.ttf"));
        // The ripple runs from 0 to 1 in half a second. Each update invalidates the view, and
        // drawHitEffect uses the fraction for both the fade and the growth.
        rippleAnimator.setDuration(500);
        rippleAnimator.addUpdateListener(this);
    }

    /** The 88 piano keys from A0 (MIDI 21) to C8; only white keys carry a letter name. */
    private static ArrayList<PianoKeyEntity> buildPiano() {
        // Indexed by MIDI number mod 12 starting at C, with a space marking a black key. MIDI 21
        // gives index 9, 'A', and octave 21 / 12 - 1 = 0, so "A0"; MIDI 60 gives "C4"; MIDI 61 is
        // black and gets no name.
        String letters = "C D EF G A B";
        // Each black key shares the voice of the white key just below it, so C sharp is DO and F
        // sharp is FA.
        PianoKeyVoice[] voices = {PianoKeyVoice.DO, PianoKeyVoice.DO, PianoKeyVoice.RE, PianoKeyVoice.RE, PianoKeyVoice.MI,
                PianoKeyVoice.FA, PianoKeyVoice.FA, PianoKeyVoice.SO, PianoKeyVoice.SO, PianoKeyVoice.LA, PianoKeyVoice.LA, PianoKeyVoice.SI};
        ArrayList<PianoKeyEntity> list = new ArrayList<PianoKeyEntity>();
        for (int number = 21; number <= 108; number++) {
            char letter = letters.charAt(number % 12);
            PianoKey key = new PianoKey();
            key.setIsBlackKey(letter == ' ');
            key.setPianoKeyVoice(voices[number % 12]);
            if (letter != ' ') key.setLetterName(letter + "" + (number / 12 - 1));
            // The entity's first argument is 1 for a black key and 0 for a white one.
            list.add(new PianoKeyEntity(letter == ' ' ? 1 : 0, key));
        }
        return list;
    }

    public int getPositionKeyGZFromNoteLabel(String noteLabel) {
        return PianoRollViewGZTiles.getPositionKeyGZFromNoteLabel(noteLabel);
    }

    public int getNumberNoteLabelKey7FromLabel(String letterName) {
        return PianoRollViewGZTiles.getNumberNoteLabelKey7FromLabel(letterName);
    }

    public void setPianoManager(PianoManager pianoManager) {
        this.pianoManager = pianoManager;
    }

    /** Moves the thumb to progress; the listener then scrolls the guzheng, whose scroll the columns follow. */
    public void scroll(int progress) {
        // setProgress runs only on a change, but invalidate runs every time so the columns redraw
        // at the guzheng's current scroll.
        if (getProgress() != progress) setProgress(progress);
        invalidate();
    }

    /** The y on screen of a pulse: the bottom edge is the current time. */
    float getNoteY(double pulse, double currentPulse) {
        // A future note lands above the bottom edge, and one already past lands below the height.
        // Example: height 1000, a note 500 pulses ahead and 0.6 pixels per pulse give 1000 - 300 =
        // 700.
        return (float) (getHeight() - (pulse - currentPulse) * pixelsPerPulse);
    }

    public void startAnimation() {
        rippleAnimator.start();
    }

    public void stopAnimation() {
        rippleAnimator.cancel();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDraw returns at once while isFinish is true, so drawing happens only between attach
        // and detach.
        isFinish = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isFinish = true;
        // Cancelling here stops the update callbacks from invalidating a detached view.
        rippleAnimator.cancel();
    }

    /** The pause icon pauses the song and opens the menu; other touches move the scroll. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit box runs from the view's corner to the far edge of the icon, so it also covers
        // the margin above and left of the icon. Only ACTION_DOWN is tested, and returning true
        // keeps the SeekBar from moving the scroll.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && pianoManager != null && pianoManager.activity != null
                && event.getX() <= LEFT_PAUSE + bitmapPause.getWidth() && event.getY() <= TOP_PAUSE + bitmapPause.getHeight()) {
            pianoManager.setPlayState(PianoManager.PlayState.PAUSE);
            pianoManager.activity.pressPause();
            return true;
        }
        // Every other touch goes to the SeekBar, which changes the progress.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PianoManager manager = pianoManager;
        // Skips the frame while detached or before the song and the guzheng's string spacing
        // exist, because getColumnX indexes that spacing array.
        if (isFinish || manager == null || manager.midifile == null || manager.mGuzhengView.listSpaceHeight == null) {
            return;
        }
        GuzhengView guzheng = manager.mGuzhengView;
        float scale = guzheng.getScaleZoomPiano();
        // Half a column's width, scaled by the same zoom as the guzheng.
        float half = guzheng.rightHozKey * scale;
        int height = getHeight();
        for (int s = 0; s < 21; s++) {
            float x = getColumnX(guzheng, s);
            paint.setColor(listCheckFocusTouchs[s] ? Color.argb(200, 113, 230, 179) : Color.argb(40, 255, 253, 251));
            paint.setStrokeWidth(3);
            canvas.drawLine(x, 0, x, height, paint);
            // A pressed string gets a 40-pixel band at the bottom edge, where notes are plucked.
            if (listPressKeys[s] == 1) {
                paint.setColor(Color.argb(90, 113, 230, 179));
                canvas.drawRect(x - half, height - 40, x + half, height, paint);
            }
        }
        for (IndexKeyMidiNoteEntity entity : listIndexMidiNotes) {
            MidiNote note = entity.getMidiNote();
            // Notes with no string (index below 0) and notes the player has already played are not
            // drawn.
            if (entity.getIndexKey() < 0 || manager.pianoPlaying.wasNotePlayed(note)) continue;
            float x = getColumnX(guzheng, entity.getIndexKey());
            float bottom = getNoteY(note.getStartTime(), manager.getCurrentPulseTime());
            // A bar is at least 20 pixels tall. At 0.6 pixels per pulse a 10-pulse note would span
            // 6 pixels, so its top is pulled up to bottom - 20.
            float top = Math.min(getNoteY(note.getStartTime() + note.getDuration(), manager.getCurrentPulseTime()), bottom - 20);
            paint.setColor(listCheckFocusTouchs[entity.getIndexKey()] ? Color.rgb(113, 230, 179) : Color.rgb(235, 73, 133));
            // The bar is inset 4 pixels on each side so bars in neighbouring columns don't touch.
            canvas.drawRoundRect(x - half + 4, top, x + half - 4, bottom, 12, 12, paint);
        }
        drawHitEffect(canvas, guzheng, half, height);
        if (isShowVisualizer) {
            float step = getWidth() / (float) BAR_NUM;
            paint.setColor(Color.argb(120, 255, 255, 255));
            for (int i = 0; i < BAR_NUM; i++) {
                // Heights are random on each frame: 1 to 41 pixels either side of the middle while
                // touching, 1 to 6 otherwise.
                float bar = 1 + random.nextFloat() * (isTouch ? 40 : 5);
                // Each bar fills 80% of its slot, leaving a gap before the next bar.
                canvas.drawRect(i * step, height / 2f - bar, i * step + step * 0.8f, height / 2f + bar, paint);
            }
        }
        canvas.drawBitmap(bitmapPause, LEFT_PAUSE, TOP_PAUSE, null);
        // The star is centred 115 pixels from the right edge, and the count starts 60 pixels from
        // that edge.
        canvas.drawBitmap(bitmapStar, getWidth() - 115 - bitmapStar.getWidth() / 2, 20, null);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40f);
        canvas.drawText(NUMBER_STAR + "", getWidth() - 60, 65, paint);
        // The title is centred. Alignment returns to LEFT afterwards because the shared paint
        // draws the star count on the next frame.
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(ConstantGame.TITLE_SONG, getWidth() / 2f, 65, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    // A beam up the plucked note's column, or growing rings at the bottom edge.
    private void drawHitEffect(Canvas canvas, GuzhengView guzheng, float half, int height) {
        // Draws only while a touch is on, a touched note is set and the ripple is running.
        if (!isTouch || midiNotePressKey == null || !rippleAnimator.isRunning()) return;
        // Maps the touched note's MIDI number to a string; a result below 0 means no string
        // carries it.
        int string = PianoManager.getStringOfNote(listPiano, guzheng, midiNotePressKey.getNumber());
        if (string < 0) return;
        float x = getColumnX(guzheng, string);
        float fraction = rippleAnimator.getAnimatedFraction();
        paint.setColor(Color.WHITE);
        // Alpha falls from 255 at the start of the animation to 0 at its end.
        paint.setAlpha((int) (255 * (1 - fraction)));
        if (isEffectLine && !isTouchEffectCircle) {
            // The beam's top moves from 0 down to the bottom edge as the fraction grows, so the
            // beam shrinks downward while it fades; it is half a column wide.
            canvas.drawRect(x - half / 2, height * fraction, x + half / 2, height, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            // Three rings are centred on the bottom edge, with stroke widths 22, 11 and about 7.3.
            // Their radii are half × ring × (0.3 + fraction), so the outer ring grows from 0.9 ×
            // half to 3.9 × half.
            for (int ring = 1; ring <= 3; ring++) {
                paint.setStrokeWidth(22f / ring);
                canvas.drawCircle(x, height, half * ring * (0.3f + fraction), paint);
            }
            // Style and alpha are put back because onDraw shares this paint for its fills.
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setAlpha(255);
    }

    private float getColumnX(GuzhengView guzheng, int string) {
        // The string's spacing at the current zoom, minus the guzheng's horizontal scroll, gives
        // its x on screen.
        return guzheng.listSpaceHeight[string] * guzheng.getScaleZoomPiano() - guzheng.getScrollX();
    }
}
