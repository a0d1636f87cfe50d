/*
 * Runs a falling-tile tap game on a View: notes from the PianoManagerGZTiles MIDI file become rows
 * of one or two square tiles in four columns across the middle half of the screen, and a
 * background tick moves the manager's pulse time so the tiles slide down. onMeasure builds the
 * columns and rows once the manager is set, onDraw redraws continuously, and onTouch checks taps
 * against the lowest untapped row, sends its note to the guzheng view and scores it. A miss, or a
 * row reaching the bottom, rewinds and then leads to a continue dialog or the game over screen.
 * The tick, drawGame and onTouch share the view's lock.
 */
package com.zalveren.dantranh.guzhengsymbol.guzhengtiles;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.entity.PianoKeyEntity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.BorderNoteEntity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.FullTouchNote;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.NoteFall;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.NoteTouchEntity;
import com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles.PointEntity;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoKey;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoKeyVoice;
import com.midilibsheetmusic.FileUri;
import com.midilibsheetmusic.MidiNote;
import com.midilibsheetmusic.MidiTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as its own touch listener in the constructor, and as the update listener of
 * every ripple animator, so each animation frame calls invalidate.
 */
public class PianoRollViewGZTiles extends View implements View.OnTouchListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * Key-colour tags stored with each PianoKeyEntity in listPiano.
     */
    public final int WHITE_KEY = 0;
    public final int BLACK_KEY = 1;
    private int numTouches = 0;
    private PlayGuzhengTilesActivity playTilesActivity;
    private int minRange = 0;
    private int maxRange = 0;
    private int progress = 0;
    public float deltaY;
    private float pointx;
    private float pointy;
    private float dX, dY;
    private boolean isAddListNoteTouchStep = false;
    private int layoutWidthRollView = 0;
    /**
     * Rows of notes from getListMidiNote, each holding one note or two notes that start together.
     * It stays empty until the first onMeasure with a manager set, and that emptiness is what lets
     * onMeasure build everything only once.
     */
    private ArrayList<ArrayList<MidiNote>> listMidiNotes = new ArrayList<ArrayList<MidiNote>>();
    /**
     * All 88 keys in rising pitch order from A0, so a MIDI note number minus 21 is its index here.
     * For example, MIDI 60 lands on index 39, which is whitePianoKeys.get(4)[0], labelled C4.
     * Black keys carry no letter name.
     */
    public ArrayList<PianoKeyEntity> listPiano = new ArrayList<PianoKeyEntity>();
    /**
     * Black keys in 8 groups (1 key, then 5 per octave) and white keys in 9 groups (2, then 7 per
     * octave, then 1), filled by initPiano.
     */
    private List<PianoKey[]> blackPianoKeys = new ArrayList<PianoKey[]>(8);
    private List<PianoKey[]> whitePianoKeys = new ArrayList<PianoKey[]>(9);
    /**
     * indexColumn is the column, 1 to 4, given to the next tile built, and it carries over between
     * song loops. leftPause and topPause place the pause icon, and isTouchPause tests against the
     * same values.
     */
    private int indexColumn = 1, leftPause = 25, topPause = 20;
    /**
     * Subtracted from deltaY on every tick, so it sets how fast tiles fall; each completed song
     * loop adds 0.5.
     */
    private float SPEED_GAME = 1.5f;
    public float SPEED_GAME_CLONE = 1.5f;
    private int numberNoteEnd = 0;

    //Nhưng biến liên quan đến game
    public int indexNoteMove = -1, indexNoteWrong = -1;
    public int countNumberTouch = 0;
    public boolean isShowedGameOver;
    public boolean isShowedGameOverDown;
    /**
     * Set on each hit in onTouch and cleared by mResetVisualizerTask two seconds after a finger
     * lifts.
     */
    public boolean isShowVisualizer = false;
    //Những thứ liên quan đến Visualizer
    public int stepNum = 10;
    /**
     * Source of the MIDI file, the current pulse time and note-played tracking. It must be set
     * before the first onMeasure for the rows to be built, and it is nulled on detach so the tick
     * and drawing stop using it.
     */
    private PianoManagerGZTiles pianoManager;
    private long lastMotionTime;
    long startTime;
    /**
     * Bound to the main looper. pauseGameNew and onDetachedFromWindow clear every post on it,
     * while the tick itself runs on the executor.
     */
    Handler mHandlerInvalidate = new Handler(Looper.getMainLooper());
    public Handler mHandlerVisualizerHight = new Handler();
    /**
     * Both visualizer tasks draw into the canvas field, which holds the canvas drawGame was last
     * given, and they use clip from that same call.
     */
    private Runnable mVisualizerHightTask = new Runnable() {
        @Override
        public void run() {
            drawIndicator(canvas, barNum, false);
        }
    };
    public Handler mHandlerVisualizerIdle = new Handler();
    private Runnable mVisualizerIdleTask = new Runnable() {
        @Override
        public void run() {
            drawIndicator(canvas, barNum, true);
        }
    };
    /**
     * Posted two seconds after each finger lifts, by resetEffectVisualizer.
     */
    public Handler mHandlerResetVisualizer = new Handler();
    public Runnable mResetVisualizerTask = new Runnable() {
        @Override
        public void run() {
            isShowVisualizer = false;
        }
    };
    /**
     * Replaced by the canvas passed to each drawGame call; showTextEffectGame and the visualizer
     * tasks draw into it.
     */
    private Canvas canvas;
    private Paint mPaint;
    private Paint mCharacterPaint;
    private Paint mBitmapPaint;
    private Paint paintVisualizerTop;
    private Paint paintVisualizerBottom;
    private int duration = 3000;        // Animation duration (ms)
    private int barNum = 30;            // Default bar num of length
    private int barColor = Color.BLACK; // Default line color
    private Paint paint;
    private int numKeys;
    private int keyOffset;
    private int mCenterColor;
    private int[][] keyPositions;
    /**
     * Vertical pixels per MIDI pulse, used both to place tiles and to turn the scroll step into
     * pulses. At 0.6, a note 1000 pulses into the song gets its tile bottom at y = -600 in song
     * space.
     */
    public float pixelsPerPulse;
    /**
     * True until the view is attached and again after it is detached; while it is true, drawGame
     * and the tick return at once.
     */
    boolean isFinish = true;
    public boolean surfaceReady;
    public int width;
    public int height;
    private boolean isErrorNoteDown = false;
    private AlphaAnimation mFadeOut;
    private Transformation mTransformation;
    private static float INITIAL_SCALE = 1.0f;
    private static float MAX_SCALE = 2.0f;
    private float startMotionScale;
    private float startMotionCenter;
    private float scale;
    /**
     * Index in listNoteBanDau of the next row to append to listNoteTouchs. It grows by one for
     * each completed row, even after the song's rows run out.
     */
    private int countIndex;
    /* Variables for detecting vertical swipe */
    private int startMotionY;
    private int firstMotionY;
    float _spawnInterval = .3f;
    float mDeltaTime = 0;
    /**
     * The live window of at most SIZE_MAX_NOTE rows that is drawn and hit tested. Rows are marked
     * complete only in onTouch and removed there at once, so the first untapped row is always at
     * index 0.
     */
    public ArrayList<FullTouchNote> listNoteTouchs = new ArrayList<FullTouchNote>();
    /**
     * Every row of the song, rebuilt by initListNoteTouchs at the first measure and at each song
     * loop.
     */
    ArrayList<FullTouchNote> listNoteBanDau = new ArrayList<FullTouchNote>();
    /**
     * The four column rectangles from getListBorderNote. onMeasure must build them before any tile
     * is made or drawn, because getBorderFromIndexColumn reads the list without a null check.
     */
    ArrayList<BorderNoteEntity> listBorderNotes;
    private Bitmap mBitmap;
    /**
     * bitmapNote marks a missed tap and bitmapNoteNormal is the tile; onMeasure scales both to a
     * square the width of column 1. The three text bitmaps are the score milestone images shown by
     * drawRollView.
     */
    private Bitmap bitmapNote, bitmapNoteNormal, bitmapText1, bitmapText2, bitmapText3;
    /**
     * Multiplier on the score text size, pulsed by scaleTextScore after each hit and otherwise 1.
     */
    private float sizeScale = 1;
    private Paint paintText = null;
    private Rect textBounds = new Rect();
    /**
     * Clip bounds of the canvas from the latest drawGame call; drawIndicator spreads its bars
     * across this width.
     */
    private Rect clip;
    /**
     * One looping animator per visualizer bar, built by generateAnim. Outside line mode,
     * drawIndicator reads indexes 0 to barNum - 1, so the list needs at least barNum entries.
     */
    private List<ValueAnimator> animList;
    private int tempColumn = -1;
    public Handler mHandlerHideTextCheDoVoTan = new Handler();
    /**
     * Clears the mode flag. drawRollView posts this on every frame while the flag is set, so the
     * first post to fire, about two seconds after the flag went up, ends the message.
     */
    private Runnable mHideTextCheDoVoTanRunner = new Runnable() {
        @Override
        public void run() {
            ConstantGame.IS_CHEDO_VOTAN = false;
        }
    };
    /**
     * The tick's single-thread executor and its pending future. playGameNew replaces the executor,
     * and the detach path shuts it down.
     */
    private ScheduledThreadPoolExecutor executor = null;
    ScheduledFuture<?> scheduledFuture = null;
    /**
     * Largest number of rows kept in listNoteTouchs at once.
     */
    private int SIZE_MAX_NOTE = 9;
    private int PADDING_WIDTH = 3;
    private float SpaceDragNote = 0;
    private int startNote = 0, countTouch = 0;
    private MidiNote currenMidiNoteDual = null, tempMidiNote;
    Runnable TouchTimer = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * While true, drawRollView draws the red tile at pointx, pointy. It is set on a missed tap and
     * cleared when a finger lifts.
     */
    private boolean touchingErrorPointNull;
    private boolean touchingErrorWrongIndexPoint;
    /**
     * A single drawable used for every falling note icon from showEffectMusicFall.
     */
    private Drawable[] noteMusicTouch;
    private boolean isPause = false;
    private boolean isTouchLong = false;
    int countTick, countCheck;
    private ArrayList<int[]> listMultiPoint = new ArrayList<int[]>();
    private FullTouchNote tempFullTouchNote;
    /**
     * Falling note icons, each added on a hit and removed by its own one-second timer.
     */
    private List<NoteFall> mListPointFall = new ArrayList<NoteFall>();
    private Bitmap bitmapPause, bitmapStar;
    /**
     * Ripple radius fractions are multiplied by this, so the first white ripple grows from 0.3 *
     * 150 = 45 to 0.6 * 150 = 90 pixels.
     */
    int radiusMultiplicator = 150;

    /**
     * Points where ripples are drawn: type 0 uses the white set and type 1 the red set. Each point
     * is removed 400 ms after it is added.
     */
    private List<PointEntity> mListPointTouch = new ArrayList<PointEntity>();
    private List<Ripple> mRipples = new ArrayList<Ripple>();
    private List<Ripple> mRippleReds = new ArrayList<Ripple>();
    private boolean isShowEffectBubble = false;


    private class BubbleBaby {
        float scale;
        int x;
        int y;
    }

    private float pointXBubble = -1, pointYBubble = -1;

    Paint mBubblePaint;

    public PianoRollViewGZTiles(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Order matters here: options must exist before initEffectText and the icon decodes below
        // use it. listBorderNotes is not built yet, so no tile work happens until onMeasure.
        // RGB_565 stores 16 bits per pixel and has no alpha channel.
        this.options = new BitmapFactory.Options();
        options.inDither = false;                     //Disable Dithering mode
        options.inJustDecodeBounds = false;// If set to true, the decoder will return null (no bitmap)
        options.inSampleSize = 1;//attribute này cho biết kích cỡ ảnh mà bạn muốn hiển thị lên
        // nếu bạn để bằng 1 thì nó sẽ hiển thị ra đúng kích cỡ gốc,
        // bằng 2 là ảnh sẽ giảm đi 1 nữa so vs gốc .. cứ thế mà đi
        options.mCancel = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setTextSize(9);
        paintVisualizerBottom = new Paint();
        paintVisualizerTop = new Paint();
        pixelsPerPulse = 0.6f;
        canvas = new Canvas();
        this.noteMusicTouch = new Drawable[1];
        this.noteMusicTouch[0] = getContext().getResources().getDrawable(R.drawable.ic_not_touch);
        this.scrollTimer = new Handler();
        this.touchTimer = new Handler();
        // Routes this view's touches to onTouch.
        this.setOnTouchListener(this);
        setDisplayedKeys(21, 108);
        initPiano();
        // Picks the column for the first tile; initListNoteTouchs wraps any value above 4 back to
        // 1.
        indexColumn = Utils.randomInt(1, 4);
        bitmapPause = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause_white, options);
        bitmapStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_play, options);
        // The star icon is drawn at this fixed 60 by 55 size beside the star count.
        bitmapStar = Bitmap.createScaledBitmap(bitmapStar, 60, 55, false);
        initEffectText(context);
        init();
    }

    /**
     * Builds the key objects group by group and then lists them in pitch order. Black keys get
     * only a PianoKeyVoice, while white keys also get a letter name such as C4. onTouch relies on
     * that gap to fall back from a black key to the white key listed just below it.
     */
    public void initPiano() {
        blackPianoKeys.clear();
        whitePianoKeys.clear();
        // TÁM NHÓM PHÍM ĐEN 0-7
        for (int i = 0; i < 8; i++) {
            // Group 0 holds only the key listed between A0 and B0; groups 1 to 7 hold the five
            // black keys of one octave.
            int length = (i == 0) ? 1 : 5;
            PianoKey[] PianoKeys = new PianoKey[length];
            for (int j = 0; j < PianoKeys.length; j++) {
                PianoKeys[j] = new PianoKey();
                PianoKeys[j].setIsBlackKey(true);
                PianoKeys[j].setGroup(i);
                PianoKeys[j].setPositionOfGroup(j);
                PianoKeys[j].setIsPressed(false);
                if (i == 0) {
                    PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.LA);
                    // Group 0 has length 1, so this break ends its loop after the only key.
                    break;
                }
                switch (j) {
                    case 0:
                        PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.DO);
                        break;
                    case 1:
                        PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.RE);
                        break;
                    case 2:
                        PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.FA);
                        break;
                    case 3:
                        PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.SO);
                        break;
                    case 4:
                        PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.LA);
                        break;
                }
            }
            blackPianoKeys.add(PianoKeys);
        }
        // CHÍN NHÓM PHÍM TRẮNG 0-8
        for (int i = 0; i < 9; i++) {
            // White groups are 2 keys (A0, B0), then 7 per octave for groups 1 to 7, then the lone
            // C8 in group 8.
            int length = (i == 0) ? 2 : 7;
            if (i == 8) length = 1;
            PianoKey[] PianoKeys = new PianoKey[length];
            for (int j = 0; j < PianoKeys.length; j++) {
                PianoKeys[j] = new PianoKey();
                PianoKeys[j].setIsBlackKey(false);
                PianoKeys[j].setGroup(i);
                PianoKeys[j].setPositionOfGroup(j);
                PianoKeys[j].setIsPressed(false);
                if (i == 0) {
                    switch (j) {
                        case 0:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.LA);
                            PianoKeys[j].setLetterName("A0");
                            break;
                        case 1:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.SI);
                            PianoKeys[j].setLetterName("B0");
                            break;
                    }
                } else if (i == 8) {
                    PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.DO);
                    PianoKeys[j].setLetterName("C8");
                } else {
                    switch (j) {
                        case 0:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.DO);
                            PianoKeys[j].setLetterName("C" + i);
                            break;
                        case 1:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.RE);
                            PianoKeys[j].setLetterName("D" + i);
                            break;
                        case 2:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.MI);
                            PianoKeys[j].setLetterName("E" + i);
                            break;
                        case 3:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.FA);
                            PianoKeys[j].setLetterName("F" + i);
                            break;
                        case 4:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.SO);
                            PianoKeys[j].setLetterName("G" + i);
                            break;
                        case 5:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.LA);
                            PianoKeys[j].setLetterName("A" + i);
                            break;
                        case 6:
                            PianoKeys[j].setPianoKeyVoice(PianoKeyVoice.SI);
                            PianoKeys[j].setLetterName("B" + i);
                            break;
                    }
                }

            }
            whitePianoKeys.add(PianoKeys);
        }

        // Interleaves white and black keys per octave, giving 3 + 7 * 12 + 1 = 88 entries. Index 0
        // is A0, which is MIDI note 21.
        if (whitePianoKeys.size() > 0 && blackPianoKeys.size() > 0) {
            listPiano = new ArrayList<PianoKeyEntity>();
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(0)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(0)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(0)[1]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(1)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(1)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(1)[1]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(1)[1]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(1)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(1)[3]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(1)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(1)[4]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(1)[3]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(1)[5]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(1)[4]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(1)[6]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(2)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(2)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(2)[1]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(2)[1]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(2)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(2)[3]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(2)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(2)[4]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(2)[3]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(2)[5]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(2)[4]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(2)[6]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(3)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(3)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(3)[1]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(3)[1]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(3)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(3)[3]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(3)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(3)[4]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(3)[3]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(3)[5]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(3)[4]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(3)[6]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(4)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(4)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(4)[1]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(4)[1]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(4)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(4)[3]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(4)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(4)[4]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(4)[3]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(4)[5]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(4)[4]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(4)[6]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(5)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(5)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(5)[1]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(5)[1]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(5)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(5)[3]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(5)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(5)[4]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(5)[3]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(5)[5]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(5)[4]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(5)[6]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(6)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(6)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(6)[1]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(6)[1]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(6)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(6)[3]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(6)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(6)[4]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(6)[3]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(6)[5]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(6)[4]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(6)[6]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(7)[0]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(7)[0]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(7)[1]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(7)[1]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(7)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(7)[3]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(7)[2]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(7)[4]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(7)[3]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(7)[5]));
            listPiano.add(new PianoKeyEntity(BLACK_KEY, blackPianoKeys.get(7)[4]));
            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(7)[6]));

            listPiano.add(new PianoKeyEntity(WHITE_KEY, whitePianoKeys.get(8)[0]));
        }
    }

    /**
     * Turns the MIDI tracks into rows. Two adjacent notes with the same start time form one row,
     * with the later note of the pair listed first. Every row is pushed to start at least 300
     * pulses after the previous row's note, by calling setStartTime on the notes read from the
     * track. For example, if the last row is at 1000, a note at 1100 moves to 1300. Only pairs are
     * joined: a third note at the same time becomes its own row and moves 300 pulses later.
     */
    private ArrayList<ArrayList<MidiNote>> getListMidiNote() {
        ArrayList<ArrayList<MidiNote>> listResult = new ArrayList<ArrayList<MidiNote>>();
        if (pianoManager != null) {
            for (MidiTrack track : pianoManager.getMidifile().getTracks()) {
                // getNumberTrackLike gives the number of the first track with notes, or -1. When
                // that number is not 0, every track passes; when it is 0, only track number 0
                // passes.
                if (getNumberTrackLike() != 0 || track.trackNumber() == getNumberTrackLike()) {
                    MidiNote previousMidiNote = null;
                    for (int m = 0; m < track.getNotes().size(); m++) {
                        MidiNote midiNote = track.getNotes().get(m);
                        ArrayList<MidiNote> listNotesTemp = new ArrayList<MidiNote>();
                        if (m + 1 < track.getNotes().size() && midiNote.getStartTime() == track.getNotes().get(m + 1).getStartTime()
                                ) {
                            MidiNote pairedMidiNote = track.getNotes().get(m + 1);
                            // The pair's two notes share a start time and are tested against the
                            // same previous note, so any shift moves both to the same time and
                            // they stay level.
                            if (previousMidiNote != null && previousMidiNote.getStartTime() + 300 > pairedMidiNote.getStartTime()) {
                                pairedMidiNote.setStartTime(previousMidiNote.getStartTime() + 300);
                            }
                            listNotesTemp.add(pairedMidiNote);
                            // skip the paired note as well
                            m += 1;
                        }
                        if (previousMidiNote != null && previousMidiNote.getStartTime() + 300 > midiNote.getStartTime()) {
                            midiNote.setStartTime(previousMidiNote.getStartTime() + 300);
                        }
                        listNotesTemp.add(midiNote);
                        listResult.add(listNotesTemp);
                        // Only the first note of a pair becomes the reference, and its start
                        // equals its partner's.
                        previousMidiNote = midiNote;
                    }
                }
            }
        }
        return listResult;
    }

    /**
     * Maps a note label's letter to 1..7 in the order F, G, A, B, C, D, E. Letters are tested in
     * that order with contains, so the first listed letter found wins, and a label with none gives
     * -1. For example, B3 gives 4 and E4 gives 7.
     */
    private static int getNumberKeyGZFromNoteLabel(String noteLabel) {
        if (noteLabel.toLowerCase().contains("f")) {
            return 1;
        }
        if (noteLabel.toLowerCase().contains("g")) {
            return 2;
        }
        if (noteLabel.toLowerCase().contains("a")) {
            return 3;
        }
        if (noteLabel.toLowerCase().contains("b")) {
            return 4;
        }
        if (noteLabel.toLowerCase().contains("c")) {
            return 5;
        }
        if (noteLabel.toLowerCase().contains("d")) {
            return 6;
        }
        if (noteLabel.toLowerCase().contains("e")) {
            return 7;
        }
        return -1;
    }

    /**
     * Finds a label's place on a strip of five blocks of seven. The result is the block number
     * times 7, plus getIndexKeyboard of the letter's number. For example, A3 misses block 0,
     * matches block 1 and gives 7 + 2 = 9; C3 matches block 0 as octave 2 + 1 and gives 4. Labels
     * outside F2 to E7 give -1.
     */
    public static int getPositionKeyGZFromNoteLabel(String noteLabel) {
        int result = -1;
        int keyPosition = 0;
        // Each group of 7 keys holds F G A B of octave i and C D E of octave i + 1
        for (int i = 2; i <= 6; i++) {
            if ((i == getNumberInString(noteLabel)
                    && (noteLabel.toLowerCase().contains("g")
                    || noteLabel.toLowerCase().contains("a")
                    || noteLabel.toLowerCase().contains("b")
                    || noteLabel.toLowerCase().contains("f")))
                    || (i + 1 == getNumberInString(noteLabel)
                    && (noteLabel.toLowerCase().contains("c") ||
                    noteLabel.toLowerCase().contains("d") ||
                    noteLabel.toLowerCase().contains("e")))) {
                if (keyPosition == 0) {
                    result = getIndexKeyboard(getNumberKeyGZFromNoteLabel(noteLabel));
                } else {
                    result = keyPosition * 7 + getIndexKeyboard(getNumberKeyGZFromNoteLabel(noteLabel));

                }
                break;
            } else {
                keyPosition++;
            }
        }

        return result;
    }

    /**
     * The same 1..7 letter number as getNumberKeyGZFromNoteLabel, made public.
     */
    public static int getNumberNoteLabelKey7FromLabel(String letterName) {
        return getNumberKeyGZFromNoteLabel(letterName);
    }

    /**
     * Joins all digits in the label and parses them, so C8 gives 8 and a label with no digits
     * gives -1.
     */
    private static int getNumberInString(String noteLabel) {
        String str = noteLabel;
        str = str.replaceAll("\\D+", "");
        if (str.equals("")) {
            return -1;
        }
        return Integer.parseInt(str);
    }

    /**
     * A one-thread scheduled pool that also purges itself every 10 seconds. Purging drops
     * cancelled tasks from its queue, so repeated cancel and reschedule cycles do not leave them
     * behind.
     */
    private ScheduledThreadPoolExecutor createSingleScheduledExecutor() {
        final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                executor.purge();
            }
        }, 10, 10, TimeUnit.SECONDS);
        return executor;
    }

    /**
     * Any earlier tick is cancelled first, so two ticks never advance the pulse time at once. Each
     * call shuts down the previous executor and builds a new one, and the tick runs every 10 ms on
     * that executor's thread, not on the UI thread.
     */
    public void playGameNew() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        if (executor != null) executor.shutdownNow();
        executor = createSingleScheduledExecutor();
        scheduledFuture = executor.scheduleAtFixedRate(mInvalidateRunnable, 10, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the tick by cancelling its future but keeps the executor; the next playGameNew shuts
     * that executor down and starts a fresh one. Clearing mHandlerInvalidate drops any main-looper
     * posts as well.
     */
    public void pauseGameNew() {
        mHandlerInvalidate.removeCallbacksAndMessages(null);
        mHandlerInvalidate.removeCallbacks(mInvalidateRunnable);
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * Records the measured size, then does first-time setup only while listMidiNotes is empty.
     * Columns come first because the tile size and every tile rectangle depend on them; for a
     * width of 1080, column 1 spans 270 to 405, so tiles become 135-pixel squares. If the manager
     * is not set yet, getListMidiNote returns nothing, the list stays empty and the setup runs
     * again on the next measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        this.layoutWidthRollView = width;
        setMeasuredDimension(layoutWidthRollView, height);
        if (listMidiNotes.size() <= 0) {
            listBorderNotes = getListBorderNote();
            bitmapNote = BitmapFactory.decodeResource(getResources(), R.drawable.ic_note_red, options);
            bitmapNoteNormal = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notenew1, options);
            int widthNote = 180;
            BorderNoteEntity borderNoteEntity = getBorderFromIndexColumn(1);
            if (borderNoteEntity != null) {
                widthNote = borderNoteEntity.getRight() - borderNoteEntity.getLeft();
            }
            bitmapNote = Bitmap.createScaledBitmap(bitmapNote, widthNote, widthNote, false);
            bitmapNoteNormal = Bitmap.createScaledBitmap(bitmapNoteNormal, widthNote, widthNote, false);
            listMidiNotes = getListMidiNote();
            listNoteBanDau = initListNoteTouchs();
            // Only the first SIZE_MAX_NOTE groups are kept live for drawing and hit testing, or
            // every group of a shorter song. countIndex points at the next group to take from
            // listNoteBanDau, and each fully tapped group pulls it in.
            listNoteTouchs = new ArrayList<FullTouchNote>(listNoteBanDau.subList(0, Math.min(SIZE_MAX_NOTE, listNoteBanDau.size())));
            countIndex = SIZE_MAX_NOTE;
        }
    }

    /**
     * Gives each note a square rectangle in song space: its bottom is -start * pixelsPerPulse and
     * its top is one tile width higher, so later notes sit further above the screen. Drawing and
     * hit testing add currentPulseTime * pixelsPerPulse to move it onto the screen. For example,
     * start 1000 with 135-pixel tiles gives bottom -600 and top -735. Every row gets index 0 in
     * its FullTouchNote.
     */
    private ArrayList<FullTouchNote> initListNoteTouchs() {
        int widthNote = 180;
        BorderNoteEntity borderNoteEntity = getBorderFromIndexColumn(1);
        if (borderNoteEntity != null) {
            widthNote = borderNoteEntity.getRight() - borderNoteEntity.getLeft();
        }
        ArrayList<FullTouchNote> listResult = new ArrayList<FullTouchNote>();
        for (int i = 0; i < listMidiNotes.size(); i++) {
            ArrayList<MidiNote> listGroupMidiNotes = listMidiNotes.get(i);
            ArrayList<NoteTouchEntity> listNoteTouchEntitys = new ArrayList<NoteTouchEntity>();
            for (int j = 0; j < listGroupMidiNotes.size(); j++) {
                MidiNote midiNote = listGroupMidiNotes.get(j);
                if (indexColumn > 4) {
                    indexColumn = 1;
                }
                int start = midiNote.getStartTime();
                int duration = midiNote.getDuration();
                int heightNoteTouch = -1 * (int) (start * pixelsPerPulse);
                int topShalow = heightNoteTouch - widthNote;
                int bottomShalow = heightNoteTouch;
                BorderNoteEntity borderNote = getBorderFromIndexColumn(indexColumn);
                int leftShalow = borderNote.getLeft();
                int rightShalow = borderNote.getRight();

                /**
                 * @ NOTE: Tạo List nốt xuống để vẽ hoặc checktouch
                 */
                listNoteTouchEntitys.add(
                        new NoteTouchEntity(indexColumn, leftShalow,
                                topShalow, rightShalow, bottomShalow, midiNote, 0, 0, 0));

                // Columns advance by 1 after a single note and by 3 after each note of a pair,
                // wrapping past 4. Starting in column 1, a pair takes columns 1 and 4 and the next
                // row starts in column 3; starting in column 2, the pair takes columns 2 and 1.
                if (listGroupMidiNotes.size() > 1) {
                    indexColumn += 2;
                    if (indexColumn > 4) {
                        indexColumn -= 4;
                    }
                }
                indexColumn += 1;
            }

            listResult.add(new FullTouchNote(0, listNoteTouchEntitys));
        }
        return listResult;
    }

    Runnable flingScroll = new Runnable() {
        @Override
        public void run() {
        }
    };

    private BitmapFactory.Options options;

    private void initEffectText(Context context) {


        bitmapText1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_cool1, options);
        bitmapText2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_great2, options);
        bitmapText3 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_perfect3, options);
    }

    /**
     * Splits the view width into eighths and uses eighths 2 to 6 as four equal, full-height
     * columns numbered 1 to 4. With a width of 1080, the columns are 270-405, 405-540, 540-675 and
     * 675-810. width and height must already be measured.
     */
    public ArrayList<BorderNoteEntity> getListBorderNote() {
        ArrayList<BorderNoteEntity> listResult = new ArrayList<BorderNoteEntity>();
        int left8 = (int) (2 * width / 8f);
        int right8_1 = (int) (3 * width / 8f);
        int left8_1 = (int) (3 * width / 8f);
        int right8_2 = (int) (4 * width / 8f);
        int left8_2 = (int) (4 * width / 8f);
        int right8_3 = (int) (5 * width / 8f);
        int left8_3 = (int) (5 * width / 8f);
        int right8_4 = (int) (6 * width / 8f);
        listResult.add(new BorderNoteEntity(1, left8, 0, right8_1, height));
        listResult.add(new BorderNoteEntity(2, left8_1, 0, right8_2, height));
        listResult.add(new BorderNoteEntity(3, left8_2, 0, right8_3, height));
        listResult.add(new BorderNoteEntity(4, left8_3, 0, right8_4, height));
        return listResult;
    }

    /**
     * Holds the same lock as the tick and onTouch. It stores the canvas and clip for the helpers,
     * draws the board, then checks for a lost row: if the first untapped row's bottom, moved by
     * the scroll offset, reaches the view's height, showGameOverDown runs. With a bottom of -600
     * at pixelsPerPulse 0.6, that happens on a 1080-high view once the pulse time reaches 2800.
     */
    public synchronized void drawGame(Canvas canvas) {
        if (isFinish || playTilesActivity == null) return;
        else if (canvas != null && !isFinish) {
            if (pianoManager != null) {
                this.canvas = canvas;
                clip = canvas.getClipBounds();

                drawRollView(canvas);
                FullTouchNote fullTouchNote = getFullNoteTouchNoCheck();
                if (fullTouchNote != null) {
                    ArrayList<NoteTouchEntity> list = fullTouchNote.getNoteTouchEntities();
                    if (list.size() > 0) {
                        // Only the first note is checked. Both notes of a pair share a start time,
                        // so their bottoms are equal.
                        NoteTouchEntity noteTouchEntity = list.get(0);
                        if (noteTouchEntity != null) {
                            if (noteTouchEntity.getBottom() + (pianoManager.getCurrentPulseTime() * pixelsPerPulse) >= height) {
                                isErrorNoteDown = true;
                                showGameOverDown();
                            }
                        }

                    }
                }

                // Every touch point draws the same ripple set, so all points show one shared
                // radius and alpha at any moment.
                if (mListPointTouch.size() > 0) {
                    for (int i = 0; i < mListPointTouch.size(); i++) {
                        PointEntity pointEntity = mListPointTouch.get(i);
                        drawEffectCircleNews(canvas, pointEntity.getpX(), pointEntity.getpY(),pointEntity.getTypeNote());
                    }
                }

                if (mListPointFall.size() > 0) {

                    BorderNoteEntity borderNoteEntity = getBorderFromIndexColumn(1);
                    if (borderNoteEntity != null) {
                        int right = borderNoteEntity.getRight();
                        int left = borderNoteEntity.getLeft();
                    }
                    // All icons are drawn before any is moved, so this frame shows the positions
                    // from the previous update.
                    for (int i = 0; i < mListPointFall.size(); i++) {
                        NoteFall nodeFall = mListPointFall.get(i);
                        noteMusicTouch[0].setBounds((int) nodeFall.getX(), (int) nodeFall.getY(), (int) (nodeFall.getX()) + 45, (int) (nodeFall.getY()) + 65);
                        noteMusicTouch[0].draw(canvas);
                    }

                    for (int i = 0; i < mListPointFall.size(); i++) {
                        mListPointFall.get(i).updateFallDown();
                    }

                }
            }
        }

    }

    /**
     * Returns length evenly spaced values from total / length up to total, then puts the first
     * value in the last slot so an animator built from the list ends where it began. With length 4
     * and total 20, the list is 5, 10, 15, 5. A length of 0 or less gives an empty list.
     */
    private List<Float> getGraduateFloatList(int length, float total) {
        List<Float> liGraduate = new ArrayList<Float>();
        if (length > 0) {
            double step = total / length;
            for (int i = 1; i <= length; i++) {
                liGraduate.add((float) (i * step));
            }
            liGraduate.set(liGraduate.size() - 1, liGraduate.get(0));
        }
        return liGraduate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Builds stepNum infinitely repeating animators, one per bar. For each, it shuffles the
     * caller's list in place and copies the first value into the last slot, so every loop restarts
     * without a jump; null entries become NaN. An empty list leaves animList empty.
     */
    private void generateAnim(List<Float> liRandomValue, int stepNum) {
        animList = new ArrayList<ValueAnimator>();

        if (liRandomValue.size() > 0) {

            for (int i = 0; i < stepNum; i++) {

                Collections.shuffle(liRandomValue);
                liRandomValue.set(liRandomValue.size() - 1, liRandomValue.get(0));
                float[] array = new float[liRandomValue.size()];
                int j = 0;

                for (Float f : liRandomValue) {
                    array[j++] = (f != null ? f : Float.NaN);

                }
                ValueAnimator anim = new ValueAnimator();
                anim = ValueAnimator.ofFloat(array);

                anim.setDuration(duration);
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                    }

                });
                anim.start();
                animList.add(anim);
            }
        }
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public void setDuration(int duration) {
        this.duration = duration;

    }

    public void setBarNum(int barNum) {
        this.barNum = barNum;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * Draws barNum bars across the clip width, 80% bars and 20% gaps, each mirrored above and
     * below the view's middle. With width 1000 and 30 bars, a bar is about 26.7 pixels wide and a
     * gap about 6.9. In line mode every bar is a random 1 to 5 pixels. Otherwise, animator values
     * drive a run starting at bar 0, and at each multiple of 45, lasting defalutValue bars (25 on
     * the first run); bars after the run get random heights. The last bar gets 1 to 15 extra
     * pixels.
     */
    private void drawIndicator(Canvas c, int barNum, boolean drawLine) {


        if (animList != null && animList.size() > 0) {
            double width = (float) (clip.right - clip.left);

            double holeRatio = 0.8;

            double barWidth = (width * holeRatio) / barNum;
            double holeWidth = (width * (1 - holeRatio)) / (barNum - 1);

            double step = barWidth + holeWidth;

            float defalutValue = 20;
            boolean isCreateAtten = false;
            int endNoteAtten = 0;
            for (int i = 0; i < barNum - 1; i++) {
                float height;
                Random r = new Random();
                if (drawLine) height = 1 + r.nextFloat() * 4;
                else {
                    if (i % 45 == 0) {
                        isCreateAtten = true;
                        if (defalutValue < 35) defalutValue += 5;
                        endNoteAtten = i + (int) defalutValue;
                        height = (float) animList.get(i).getAnimatedValue();
                    } else {
                        if (isCreateAtten && i < endNoteAtten) {
                            height = (float) animList.get(i).getAnimatedValue();
                        } else {
                            height = 1 + r.nextFloat() * 4;
                            endNoteAtten = 0;
                            isCreateAtten = false;
                        }
                    }
                }

                c.drawRect(
                        (float) (clip.left + (step * i)), this.height / 2.f - height,
                        (float) (clip.left + (step * i + barWidth)), this.height / 2.f,
                        paintVisualizerTop);

                c.drawRect(
                        (float) (clip.left + (step * i)), this.height / 2.f,
                        (float) (clip.left + (step * i + barWidth)), this.height / 2.f + height,
                        paintVisualizerBottom);

                // The loop stops at barNum - 2, so the final bar is drawn here.
                if (i == barNum - 2) {
                    float height2;
                    if (drawLine) height2 = 1 + r.nextFloat() * 4;
                    else
                        height2 = (float) animList.get(i + 1).getAnimatedValue();

                    float tempDefalutValue = 1 + new Random().nextFloat() * 14;
                    c.drawRect(
                            (float) (clip.left + (step * ((i + 1)))), this.height / 2.f - height2 - tempDefalutValue,
                            (float) (clip.left + ((step * ((i + 1)) + barWidth))), this.height / 2.f,
                            paintVisualizerTop);

                    c.drawRect(
                            (float) (clip.left + (step * ((i + 1)))), this.height / 2.f,
                            (float) (clip.left + ((step * ((i + 1)) + barWidth))), this.height / 2.f + height2 + tempDefalutValue,
                            paintVisualizerBottom);
                }

            }
        }

    }

    /**
     * Asks for another frame after every draw, so drawing repeats continuously while the tick only
     * moves the pulse time.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        drawGame(canvas);
        postInvalidate();
    }

    /**
     * Draws into the canvas field, so it must run inside a drawGame call. Types 1, 2 and 3 pick
     * the image, and any other value draws nothing.
     */
    private void showTextEffectGame(int type, int left, int top) {
        if (type == 1) {
            canvas.drawBitmap(bitmapText1, left, top, mCharacterPaint);
        } else if (type == 2) {
            canvas.drawBitmap(bitmapText2, left, top, mCharacterPaint);
        } else if (type == 3) {
            canvas.drawBitmap(bitmapText3, left, top, mCharacterPaint);
        }
    }

    public void update(float dt) {
        mDeltaTime = dt;
    }

    public void update() {


    }

    /**
     * One game tick, run every 10 ms on the executor's thread. It holds the view's lock, as drawing
     * and touches do, so the note lists and the pulse time never change under them. The scroll
     * step goes deltaY = (deltaY - speed) * 0.75, which settles at -3 * speed. For example, a speed
     * of 1.5 settles at -4.5 pixels, which is 4.5 / 0.6 = 7.5 pulses per tick. The step is turned
     * into pulses by dividing by pixelsPerPulse.
     */
    Runnable mInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (PianoRollViewGZTiles.this) {
                if (isFinish || pianoManager == null) return;
                deltaY -= getSPEED_GAME();
                deltaY = deltaY * 7.5f / 10;
                FullTouchNote fullTouchNote = getFullNoteTouchNoCheck();
                // While the pulse time is below the song's total, it moves forward by the step in
                // pulses. Once it reaches the total, the total is raised by SPACE_TOTAL_SONG_GAME
                // instead, so the next tick can move on.
                if (pianoManager.getCurrentPulseTime() < pianoManager.midifile.getTotalPulses()) {
                    pianoManager.setCurrentPulseTime(pianoManager.getCurrentPulseTime() - (deltaY / pixelsPerPulse));
                } else {
                    pianoManager.midifile.setTotalPulses(pianoManager.midifile.getTotalPulses() + ConstantGame.SPACE_TOTAL_SONG_GAME);
                }

                // fullTouchNote was read before this tick's move. When no untapped row is left and
                // the pulse time is within two SPACE_TOTAL_SONG_GAME of the total, the song starts
                // over. IS_CHEDO_VOTAN goes up, STAR_SONG jumps from 0 to 3 or else gains one, and
                // speed gains 0.5. The pulse time returns to 0, and the rows are rebuilt using the
                // start times getListMidiNote already shifted.
                if (fullTouchNote == null) {
                    if (pianoManager.getCurrentPulseTime() > pianoManager.midifile.getTotalPulses() - (ConstantGame.SPACE_TOTAL_SONG_GAME * 2)) {
                        ConstantGame.IS_CHEDO_VOTAN = true;
                        if (ConstantGame.STAR_SONG == 0) {
                            ConstantGame.STAR_SONG = 3;
                        } else ConstantGame.STAR_SONG += 1;
                        setSPEED_GAME(getSPEED_GAME() + 0.5f);
                        pianoManager.setCurrentPulseTime(0);

                        /**
                         * @NOTE
                         *      Khi hoàn thành 1 bài thì khởi tạo lại danh sách FullTouchNote và luồng SIZE_MAX_NOTE note đầu
                         *      Note gốc sẽ dc note next vào cho đến hết bài thì dừng
                         */
                        listNoteBanDau = initListNoteTouchs();
                        listNoteTouchs = new ArrayList<FullTouchNote>(listNoteBanDau.subList(0, Math.min(SIZE_MAX_NOTE, listNoteBanDau.size())));
                        countIndex = SIZE_MAX_NOTE;
                        pianoManager.pianoPlaying.resetCorrectNote();
                    }
                }
            }
        }
    };

    /**
     * Draws the five column lines (the left edge of column 1 and each column's right edge) and the
     * visible tiles. It adds the red miss tile, the pause icon, the score centred 65 pixels down
     * at 60 * sizeScale, and the star icon with STAR_SONG at the top right. The che_do_vo_tan
     * string shows while IS_CHEDO_VOTAN is set, followed by any milestone image.
     */
    private void drawRollView(Canvas canvas) {

        if (pianoManager == null || pianoManager.getMidifile() == null) {
            return;
        }

        // draw outline
        paint.setColor(Color.parseColor("#F1F5FB"));
        paint.setAlpha(60);
        paint.setAntiAlias(true);
        if (listBorderNotes != null && listBorderNotes.size() > 0) {
            canvas.drawLine(listBorderNotes.get(0).getLeft(), 0, listBorderNotes.get(0).getLeft(), height, paint);
        }

        for (int i = 0; i < listBorderNotes.size(); i++) {
            BorderNoteEntity borderNoteEntity = listBorderNotes.get(i);
            canvas.drawLine(borderNoteEntity.getRight(), 0, borderNoteEntity.getRight(), height, paint);
        }

        paint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < listNoteTouchs.size(); i++) {
            drawNote(listNoteTouchs.get(i), 0, canvas);
        }

        if (touchingErrorPointNull) {
            canvas.drawBitmap(bitmapNote, pointx - bitmapNote.getWidth() / 2, pointy - bitmapNote.getHeight() / 2, null);
        }
        canvas.drawBitmap(bitmapPause, leftPause, topPause, null);

        // The font is loaded from the activity's assets on the first draw; drawGame has already
        // returned if playTilesActivity is null.
        if (paintText == null) {
            paintText = new Paint();
            Typeface myTypeface = Typeface.createFromAsset(playTilesActivity.getAssets(), "fonts/utm_avo.ttf");
            paintText.setTypeface(myTypeface);
            paintText.setAntiAlias(true);
            paintText.setColor(Color.WHITE);

        }
        paintText.setTextSize(60f * sizeScale);
        drawTextCenter(canvas, paintText, ConstantGame.SCORE_GAME + "", 65);
        canvas.drawBitmap(bitmapStar, width - 115 - bitmapStar.getWidth() / 2, 20, new Paint());
        paintText.setTextSize(40f);
        // ascent is negative, so this subtracts half the text's height from the x position.
        canvas.drawText(ConstantGame.STAR_SONG + "", width - 50 - (paintText.descent() / 2 - paintText.ascent() / 2), 65, paintText);

        if (ConstantGame.IS_CHEDO_VOTAN) {
            paintText.setTextSize(50f);
            String str = playTilesActivity.getString(R.string.che_do_vo_tan);
            drawTextCenter(canvas, paintText, str, 150);
            mHandlerHideTextCheDoVoTan.postDelayed(mHideTextCheDoVoTanRunner, 2000);
        }

        // Multiples of 15 are tested first, so a score of 30 shows image 3 and 20 shows image 2.
        // The image stays on screen for as long as the score keeps that value.
        if (ConstantGame.SCORE_GAME > 0) {
            if (ConstantGame.SCORE_GAME % 15 == 0) {
                showTextEffectGame(3, (width / 2) - bitmapText3.getWidth() / 2, 100);
            } else if (ConstantGame.SCORE_GAME % 10 == 0) {
                showTextEffectGame(2, (width / 2) - bitmapText2.getWidth() / 2, 100);
            } else if (ConstantGame.SCORE_GAME % 5 == 0) {
                showTextEffectGame(1, (width / 2) - bitmapText1.getWidth() / 2, 100);
            }
        }

    }

    /**
     * @param canvas
     * @param paint
     * @param text
     * @param linePos
     * @NOTE : Vẽ text vào giữa màn hình theo chiều ngang
     */
    private void drawTextCenter(Canvas canvas, Paint paint, String text, float linePos) {
        // getTextBounds reports the drawn glyphs relative to the origin. Subtracting textBounds.left
        // centres the visible ink rather than the advance width.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float x = width / 2f - textBounds.width() / 2f - textBounds.left;
        canvas.drawText(text, x, linePos, paint);

    }

    /**
     * Returns the number of the first track with any notes, or -1 if there is none; pianoManager
     * must be set.
     */
    private int getNumberTrackLike() {
        for (MidiTrack track : pianoManager.getMidifile().getTracks()) {
            if (track.getNotes().size() > 0) {
                return track.trackNumber();
            }
        }
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drawing and the tick stay off until the view is attached.
        isFinish = false;
    }

    /**
     * The game tick, all pending handler posts and the manager timer are stopped before the
     * bitmaps are recycled. A tick or draw running after recycling would use freed bitmaps.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isFinish = true;
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        if (executor != null) executor.shutdownNow();
        mHandlerHideTextCheDoVoTan.removeCallbacks(mHideTextCheDoVoTanRunner);
        mHandlerHideTextCheDoVoTan.removeCallbacksAndMessages(null);
        mHandlerGameOver.removeCallbacks(mGameOverRunner);
        mHandlerGameOver.removeCallbacksAndMessages(null);

        mHandlerVisualizerHight.removeCallbacks(mVisualizerHightTask);
        mHandlerVisualizerHight.removeCallbacksAndMessages(null);

        mHandlerVisualizerIdle.removeCallbacks(mVisualizerIdleTask);
        mHandlerVisualizerIdle.removeCallbacksAndMessages(null);

        mHandlerResetVisualizer.removeCallbacks(mResetVisualizerTask);
        mHandlerResetVisualizer.removeCallbacksAndMessages(null);

        mHandlerInvalidate.removeCallbacks(mInvalidateRunnable);
        mHandlerInvalidate.removeCallbacksAndMessages(null);

        // Once pianoManager is null, drawGame, drawRollView and the tick return early.
        if (pianoManager != null) {
            pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
            pianoManager = null;
        }
        bitmapNote.recycle();
        bitmapNote = null;

        bitmapNoteNormal.recycle();
        bitmapNoteNormal = null;

        bitmapPause.recycle();
        bitmapPause = null;

        bitmapStar.recycle();
        bitmapStar = null;

        bitmapText1.recycle();
        bitmapText1 = null;

        bitmapText2.recycle();
        bitmapText2 = null;

        bitmapText3.recycle();
        bitmapText3 = null;
        setBackgroundDrawable(null);
        unbindDrawables(this);
        System.gc();
        System.runFinalization();
    }

    /**
     * Detaches background drawable callbacks through a view tree and empties each ViewGroup on the
     * way. AdapterView subclasses are not descended into or emptied, since their removeAllViews
     * throws UnsupportedOperationException.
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

    /**
     * Draws each untapped note of a row that is not complete. heigth2 is the tile's bottom on
     * screen, (pulse - start) * pixelsPerPulse, the same bottom that getNoteTouchIsTouch tests,
     * and heigth1 is the note's end worked out the same way. For example, start 1000 at pulse 1500
     * puts the bottom at 300. The tile is drawn only while that span overlaps the screen and
     * pianoPlaying does not report the note played; an exception from that check is printed and
     * the note skipped.
     */
    private void drawNote(FullTouchNote fullTouchNote, int currentIndex, Canvas canvas) {

        if (!fullTouchNote.isCheckAllTouch()) {
            ArrayList<NoteTouchEntity> listNoteTouchEntitys = fullTouchNote.getNoteTouchEntities();
            for (int i = 0; i < listNoteTouchEntitys.size(); i++) {
                NoteTouchEntity noteTouchEntity = listNoteTouchEntitys.get(i);
                if (!noteTouchEntity.isCheckTouch()) {
                    MidiNote currentMidiNote = noteTouchEntity.getMidiNote();

                    int heigth1 = (int) ((currentMidiNote.getStartTime() + currentMidiNote.getDuration() -
                            pianoManager.getCurrentPulseTime())
                            * pixelsPerPulse * -1);


                    int heigth2 = (int) ((currentMidiNote.getStartTime() -
                            pianoManager.getCurrentPulseTime())
                            * pixelsPerPulse * -1);

                    if (heigth1 <= height && heigth2 >= 0) {
                        try {
                            if (!pianoManager.pianoPlaying.wasNotePlayed(currentMidiNote)) {
                                BorderNoteEntity borderNoteEntity = getBorderFromIndexColumn(noteTouchEntity.getIndexColumn());
                                if (borderNoteEntity != null) {
                                    int widthNote = borderNoteEntity.getRight() - borderNoteEntity.getLeft();
                                    canvas.drawBitmap(bitmapNoteNormal, borderNoteEntity.getLeft(), heigth2 - widthNote, null);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns the first live row with the given index, or null.
     */
    private FullTouchNote getFullTouchNoteFromIndexNote(int indexNote) {
        for (int i = 0; i < listNoteTouchs.size(); i++) {
            FullTouchNote noteTouchEntity = listNoteTouchs.get(i);
            if (noteTouchEntity.getIndexNote() == indexNote) {
                return noteTouchEntity;
            }
        }

        return null;
    }

    /**
     * Tests the stored song-space rectangle as it is, with no scroll offset added; touches on the
     * edges count as hits.
     */
    private NoteTouchEntity getNoteTouchFromPointTouch(float x, float y, ArrayList<NoteTouchEntity> listNotes) {
        for (int i = 0; i < listNotes.size(); i++) {
            NoteTouchEntity noteTouchEntity = listNotes.get(i);
            if (x >= noteTouchEntity.getLeft() && x <= noteTouchEntity.getRight()) {
                if (y >= noteTouchEntity.getTop() && y <= noteTouchEntity.getBottom()) {
                    return noteTouchEntity;
                }

            }
        }
        return null;
    }

    private boolean isTouchNoteTouchFromPointTouch(float x, float y, NoteTouchEntity noteTouchEntity) {
        if (x >= noteTouchEntity.getLeft() && x <= noteTouchEntity.getRight()) {
            if (y >= noteTouchEntity.getTop() && y <= noteTouchEntity.getBottom()) {
                return true;

            }
        }
        return false;
    }

    private NoteTouchEntity getNoteTouchFromIndexNote(int index, ArrayList<NoteTouchEntity> noteTouchEntityList) {

        for (int i = 0; i < noteTouchEntityList.size(); i++) {
            NoteTouchEntity noteTouchEntity = noteTouchEntityList.get(i);
            if (noteTouchEntity.getIndexNote() == index) {
                return noteTouchEntity;
            }
        }
        return null;
    }

    /**
     * Searches by column number and returns null for anything but 1 to 4. listBorderNotes must
     * already exist.
     */
    private BorderNoteEntity getBorderFromIndexColumn(int indexColumn) {
        for (int i = 0; i < listBorderNotes.size(); i++) {
            BorderNoteEntity borderNoteEntity = listBorderNotes.get(i);
            if (borderNoteEntity.getNumberBorder() == indexColumn) {
                return borderNoteEntity;
            }
        }

        return null;
    }

    /**
     * Resets the range to the view width and the scroll position to the origin, then stores
     * progress.
     */
    public void scroll(int progress) {
        this.minRange = 0;
        this.maxRange = this.minRange + layoutWidthRollView;
        scrollTo(0, 0);
        this.progress = progress;
        if (!isFinish) {
            update();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        super.onRestoreInstanceState(state);

    }

    /**
     * Measures from the bottom edge: with the pulse at a note's start, its bottom is at height and
     * its top is duration * pixelsPerPulse higher. It returns true while the top is not below the
     * bottom edge and the bottom is not above the top edge.
     */
    public boolean isShowingDrawNote(MidiNote note, int currentIndex) {
        int distanceToEndNote = (int) ((note.getStartTime() + note.getDuration() - pianoManager.getCurrentPulseTime()) * pixelsPerPulse);
        int distanceSHowHight = height - distanceToEndNote;
        int distanceSHowBottom = height - (int) ((note.getStartTime() - pianoManager.getCurrentPulseTime()) * pixelsPerPulse);
        return distanceSHowHight <= this.height && distanceSHowBottom >= 0;
    }

    /**
     * Runs under the view's lock, like the tick and drawGame, because it changes the rows and the
     * pulse time. Every down event, for the first finger or a later one, re-checks all pointers on
     * screen against the first untapped row only.
     */
    @Override
    public synchronized boolean onTouch(final View view, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        final int pointCount = event.getPointerCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                try {
                    // The pause test uses the first pointer's position. A hit pauses the manager
                    // and opens the pause dialog instead of scoring.
                    if (isTouchPause(event.getX(), event.getY())) {
                        pianoManager.pauseGame();
                        if (playTilesActivity != null) {
                            playTilesActivity.viewDialogs.showDialogPanelPause(playTilesActivity);
                        }
                    } else {
                        startMotionY = (int) event.getY();
                        countTick = 0;
                        isTouchLong = true;
                        /**
                         * Lấy FullTouchNote đầu tiên chưa được chạm hết.
                         */
                        FullTouchNote fullTouchNote = tempFullTouchNote = getFullNoteTouchNoCheck();
                        if (fullTouchNote != null) {
                            int countTouch = 0;
                            for (int i = 0; i < pointCount; i++) {
                                try {
                                    int x = (int) event.getX(i);
                                    int y = (int) event.getY(i);
                                    NoteTouchEntity noteTouchEntity = getNoteTouchIsTouch(x, y, fullTouchNote);
                                    if (noteTouchEntity != null) {
                                        isShowVisualizer = true;
                                        MidiNote currentMidiNote = noteTouchEntity.getMidiNote();
                                        if (listPiano != null && listPiano.size() > 0) {
                                            // The listPiano index is the MIDI number minus 21.
                                            // Black keys have no letter name, so the key one below
                                            // is used: MIDI 61 lands on index 40, a black key, and
                                            // falls back to index 39, C4. A note outside 21 to 108
                                            // throws here; the catch below prints it and stops
                                            // checking further pointers.
                                            PianoKeyEntity pianoKeyEntity = listPiano.get(currentMidiNote.getNumber() - 21);
                                            if (pianoKeyEntity.getPianoKey().getLetterName() == null || pianoKeyEntity.getPianoKey().getLetterName().equals("")) {
                                                pianoKeyEntity = listPiano.get(currentMidiNote.getNumber() - 21 - 1);
                                            }

                                            // getNumberKeyboardFromNoteKey7 turns the label's
                                            // strip position into a sound index. Labels numbered 4
                                            // or 7 by getNumberNoteLabelKey7FromLabel, B and E,
                                            // set the extra flag. For example, A3 gives position 9
                                            // and sound index 7.
                                            int number = getPositionKeyGZFromNoteLabel(pianoKeyEntity.getPianoKey().getLetterName());
                                            int numberNoteVoka = getNumberKeyboardFromNoteKey7(number);

                                            int number2Vokem = getNumberNoteLabelKey7FromLabel(pianoKeyEntity.getPianoKey().getLetterName());
                                            boolean isVoKemHotDau = number2Vokem == 4 || number2Vokem == 7;
                                            if (PlayGuzhengTilesActivity.globalPlayTilesActivity != null) {
                                                PlayGuzhengTilesActivity.globalPlayTilesActivity.mGuzhengView.setSoundPoolNewsGuzheng(numberNoteVoka, isVoKemHotDau);
                                            }
                                        }
                                        showEffectBubble(x, y);
                                        showEffectMusicFall(x, y);
                                        scaleTextScore();
                                        // Marking the note tapped here stops the next pointer in
                                        // this loop from hitting it again, since
                                        // getNoteTouchIsTouch skips tapped notes.
                                        pianoManager.pianoPlaying.correctNotePlayed(currentMidiNote);
                                        ++ConstantGame.SCORE_GAME;
                                        noteTouchEntity.setCheckTouch(true);
                                        countTouch++;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                            try {
                                // A finished row is always the one at index 0, so removing index 0
                                // drops it, and the next row from listNoteBanDau fills the window
                                // if any are left. countIndex advances either way.
                                setCheckAllTouchFromNoteTouch(fullTouchNote);
                                if (fullTouchNote != null && fullTouchNote.isCheckAllTouch()) {
                                    if (listNoteTouchs.size() > 0) listNoteTouchs.remove(0);
                                    if (countIndex <= listNoteBanDau.size() - 1)
                                        listNoteTouchs.add(listNoteBanDau.get(countIndex));
                                    countIndex++;
                                }

                                // countTouch counts only hits in this event. A new finger that
                                // misses is counted as a miss even while another finger still
                                // rests on a tapped note. A miss pauses the game, marks the spot
                                // in red and starts the game over path.
                                if (countTouch == 0) {
                                    pianoManager.pauseGame();
                                    touchingErrorPointNull = true;
                                    pointx = event.getX();
                                    pointy = event.getY();
                                    showEffectBubbleRed(pointx, pointy);
                                    showGameOver();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // With no untapped row left, any tap away from the pause icon counts
                            // as a miss.
                            pianoManager.pauseGame();
                            touchingErrorPointNull = true;
                            pointx = event.getX();
                            pointy = event.getY();
                            showEffectBubbleRed(pointx, pointy);
                            showGameOver();

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger schedules the visualizer reset, hides the red tile and lets
                // showGameOver fire again on the next miss; isShowedGameOverDown is left as it is.
                resetEffectVisualizer();
                touchingErrorPointNull = false;
                touchingErrorWrongIndexPoint = false;
                isShowedGameOver = false;
                isTouchLong = false;
                break;


        }
        // Returns true for every event, so the view keeps receiving the whole gesture.
        return true;
    }

    /**
     * Builds the sequence 1..7 four times plus a final 1 (29 entries) and returns how many entries
     * before position are not 4 or 7. Position 9 covers 1, 2, 3, 4, 5, 6, 7, 1, 2, so it returns
     * 7. Positions outside 0 to 28, including -1, give -1.
     */
    public int getNumberKeyboardFromNoteKey7(int position) {
        ArrayList<Integer> listNumberKey7 = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            for (int j = 1; j <= 7; j++) {
                listNumberKey7.add(j);
            }
        }
        listNumberKey7.add(1);

        int count = 0;
        for (int i = 0; i < listNumberKey7.size(); i++) {
            int key = listNumberKey7.get(i);
            if (i == position) {
                return count;
            }
            if (key != 4 && key != 7) {
                count++;
            }
        }
        return -1;
    }

    /**
     * Each release queues its own reset two seconds later and earlier posts are not removed, so
     * the flag clears two seconds after the earliest pending release.
     */
    public void resetEffectVisualizer() {
        mHandlerResetVisualizer.postDelayed(mResetVisualizerTask, 2000);
    }

    /**
     * Starts a two-second timer with one-second ticks. The ticks share countTick, which each down
     * event resets to 0. On an even count with sizeScale below 1.3, the scale gains 0.2; otherwise
     * it snaps back to 1, so the score reads 1.2 and then 1, and onFinish restores 1. Each hit
     * starts another timer on the same fields.
     */
    private void scaleTextScore() {
        try {
            CountDownTimer timerScaleText = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (countTick % 2 == 0 && sizeScale < 1.3f) {
                        sizeScale += 0.2f;
                    } else sizeScale = 1;
                    countTick++;
                }

                @Override
                public void onFinish() {
                    sizeScale = 1;
                }
            };
            timerScaleText.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean checkIndexNoteTouchIsTouchAll(int index) {
        if (listNoteTouchs.get(index).isCheckAllTouch()) return true;
        return false;
    }

    /**
     * Returns the first live row not yet fully tapped, or null when the window is empty or
     * complete. The tick uses null to detect the song's end, and onTouch treats it as nothing to
     * hit.
     */
    private FullTouchNote getFullNoteTouchNoCheck() {
        for (int i = 0; i < listNoteTouchs.size(); i++) {
            FullTouchNote fullTouchNote = listNoteTouchs.get(i);
            if (!fullTouchNote.isCheckAllTouch()) return fullTouchNote;
        }
        return null;
    }

    /**
     * Moves each stored rectangle onto the screen by currentPulseTime * pixelsPerPulse before
     * testing, matching where drawNote puts the tile. With top -735, bottom -600 and pulse 1500,
     * the tile spans y 165 to 300, so a tap at y 200 in its column hits. Tapped notes are skipped,
     * and touches on the edges count.
     */
    private NoteTouchEntity getNoteTouchIsTouch(float x, float y, FullTouchNote fullTouchNote) {
        if (fullTouchNote != null) {
            try {
                ArrayList<NoteTouchEntity> listNoteTouch = fullTouchNote.getNoteTouchEntities();
                for (int i = 0; i < listNoteTouch.size(); i++) {
                    NoteTouchEntity entity = listNoteTouch.get(i);
                    if (!entity.isCheckTouch()
                            && x >= entity.getLeft() && x <= entity.getRight()
                            && y >= (entity.getTop() + (pianoManager.getCurrentPulseTime() * pixelsPerPulse))
                            && y <= (entity.getBottom() + (pianoManager.getCurrentPulseTime() * pixelsPerPulse))
                            ) {
                        return entity;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Marks the row complete only when every note is tapped, or at once if the row has no notes;
     * it never clears the flag.
     */
    private void setCheckAllTouchFromNoteTouch(FullTouchNote fullTouchNote) {
        ArrayList<NoteTouchEntity> listNoteTouch = fullTouchNote.getNoteTouchEntities();
        for (int i = 0; i < listNoteTouch.size(); i++) {
            NoteTouchEntity entity = listNoteTouch.get(i);
            if (entity.isCheckTouch() != true) return;
        }
        fullTouchNote.setCheckAllTouch(true);

    }

    /**
     * Returns the indexes of the non-null slots, in order.
     */
    private ArrayList<Integer> listIndexTouchFromTouchEntities(NoteTouchEntity[] noteTouchEntities) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < noteTouchEntities.length; i++) {
            if (noteTouchEntities[i] != null) list.add(i);

        }

        return list;
    }

    /**
     * Tests an inclusive rectangle the size of the pause bitmap at leftPause, topPause;
     * bitmapPause must not have been recycled yet.
     */
    private boolean isTouchPause(float x, float y) {
        int width = bitmapPause.getWidth();
        int height = bitmapPause.getHeight();
        int rightPause = width + leftPause;
        int bottomPause = height + topPause;
        if (x >= leftPause && x <= rightPause) {
            if (y >= topPause && y <= bottomPause) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 0 uses the white ripples and any other type the red ones; the first ripple in each set
     * is drawn filled.
     */
    private void drawEffectCircleNews(Canvas canvas, float pX, float pY, int type) {
        int count = 0;
        if (type == 0) {
            for (Ripple ripple : mRipples) {
                ripple.draw(count, canvas, pX, pY, radiusMultiplicator);
                count++;
            }
        } else {
            for (Ripple ripple : mRippleReds) {
                ripple.draw(count, canvas, pX, pY, radiusMultiplicator);
                count++;
            }
        }
    }

    public PlayGuzhengTilesActivity getPlayTilesActivity() {
        return playTilesActivity;
    }

    public void setPlayTilesActivity(PlayGuzhengTilesActivity playTilesActivity) {
        this.playTilesActivity = playTilesActivity;
    }

    /**
     * Each set has three ripples with the same 500 ms length and no delay. They grow to larger
     * radius fractions with thinner strokes (22, 10, 4) and fade to alpha 0. This view is their
     * update listener, so each animation frame invalidates it.
     */
    private void init() {
        mRipples = new ArrayList<>();
        mRipples.add(new Ripple(0.3f, .6f, .7f, .0f, Color.WHITE, 0, 500, 22, this));
        mRipples.add(new Ripple(0.6f, .75f, .5f, .0f, Color.WHITE, 0, 500, 10, this));
        mRipples.add(new Ripple(.7f, 1f, .7f, .0f, Color.WHITE, 0, 500, 4, this));

        mRippleReds = new ArrayList<>();
        mRippleReds.add(new Ripple(0.3f, .6f, .4f, .0f, Color.RED, 0, 500, 22, this));
        mRippleReds.add(new Ripple(0.6f, .75f, .2f, .0f, Color.RED, 0, 500, 10, this));
        mRippleReds.add(new Ripple(.7f, 1f, .4f, .0f, Color.RED, 0, 500, 4, this));

    }

    /**
     * Both sets restart together, so a new tap also restarts the ripples of every point still in
     * mListPointTouch.
     */
    public void startAnimation() {
        for (Ripple ripple : mRipples) {
            ripple.startAnimation();
        }
        for (Ripple ripple : mRippleReds) {
            ripple.startAnimation();
        }

    }

    public void stopAnimation() {
        for (Ripple ripple : mRipples) {
            ripple.stopAnimation();
        }
        for (Ripple ripple : mRippleReds) {
            ripple.stopAnimation();
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        invalidate();
    }

    /**
     * Plays a radius animator and an alpha animator together, both decelerating. The values are
     * fractions: draw multiplies the radius by the multiplier and the alpha by 255, so 0.7 becomes
     * alpha 178.
     */
    private class Ripple {
        ValueAnimator mAlphaAnimator;
        ValueAnimator mRadiusAnimator;
        AnimatorSet mAnimatorSet;
        Paint mPaint;

        Ripple(float startRadius, float endRadius, float startAlpha, float endAlpha, int color, long delay, long duration, float strokeWidht, ValueAnimator.AnimatorUpdateListener updateListener) {
            mRadiusAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
            mRadiusAnimator.setDuration(duration);
            mRadiusAnimator.addUpdateListener(updateListener);
            mRadiusAnimator.setInterpolator(new DecelerateInterpolator());

            mAlphaAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
            mAlphaAnimator.setDuration(duration);

            mAlphaAnimator.addUpdateListener(updateListener);
            mAlphaAnimator.setInterpolator(new DecelerateInterpolator());

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(mRadiusAnimator, mAlphaAnimator);
            mAnimatorSet.setStartDelay(delay);

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(color);
            mPaint.setAlpha((int) (startAlpha * 255));
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(strokeWidht);
        }

        void draw(int count, Canvas c, float x, float y, float radiusMultiplicator) {
            mPaint.setAlpha((int) (((float) mAlphaAnimator.getAnimatedValue()) * 255));
            if (count == 0) {
                mPaint.setStyle(Paint.Style.FILL);
                c.drawCircle(x, y, ((float) mRadiusAnimator.getAnimatedValue()) * radiusMultiplicator, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                c.drawCircle(x, y, ((float) mRadiusAnimator.getAnimatedValue()) * radiusMultiplicator, mPaint);

            }

        }

        void startAnimation() {
            mAnimatorSet.start();
        }

        void stopAnimation() {
            mAnimatorSet.cancel();
        }

    }

    /**
     * Adds a falling icon at the tap and removes it after one second.
     */
    private void showEffectMusicFall(float pointX, float pointY) {
        final NoteFall noteFall = new NoteFall(pointX, pointY);
        mListPointFall.add(noteFall);
        try {
            CountDownTimer timerRemove = new CountDownTimer(1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    mListPointFall.remove(noteFall);
                }
            };
            timerRemove.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a white ripple point at the tap, restarts the ripple animations and removes the point
     * 400 ms later; showEffectBubbleRed does the same with type 1.
     */
    private void showEffectBubble(float pointX, float pointY) {
        final PointEntity pointEntity = new PointEntity(pointX, pointY, 0);
        mListPointTouch.add(pointEntity);
        stopAnimation();
        startAnimation();
        CountDownTimer timerRemove = new CountDownTimer(400, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mListPointTouch.remove(pointEntity);
            }
        };
        timerRemove.start();
    }

    private void showEffectBubbleRed(float pointX, float pointY) {
        final PointEntity pointEntity = new PointEntity(pointX, pointY, 1);
        mListPointTouch.add(pointEntity);
        stopAnimation();
        startAnimation();
        CountDownTimer timerRemove = new CountDownTimer(400, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mListPointTouch.remove(pointEntity);
            }
        };
        timerRemove.start();
    }

    /**
     * Delays the continue or game over step by one second after a miss.
     */
    private Handler mHandlerGameOver = new Handler();

    private Runnable mGameOverRunner = new Runnable() {
        @Override
        public void run() {
            showDialogCountDownTimer();

        }
    };

    /**
     * Runs only while isShowedGameOverDown is false, and this class never clears that flag. It
     * drops any pending game over post, plays the wrong sound and rewinds 900 pulses (540 pixels
     * at 0.6), so the row backs away from the edge. Then it pauses and posts the next step for one
     * second later.
     */
    private void showGameOverDown() {
        if (!isShowedGameOverDown) {
            mHandlerGameOver.removeCallbacks(mGameOverRunner);
            if (playTilesActivity != null) {
                playTilesActivity.playSoundWrong();
            }

            pianoManager.setCurrentPulseTime(pianoManager.getCurrentPulseTime() - 900);
            pianoManager.pauseGame();
            mHandlerGameOver.postDelayed(mGameOverRunner, 1000);
            isShowedGameOverDown = true;
        }
    }

    /**
     * Works like showGameOverDown but does not pause, because onTouch pauses before calling it.
     * The guard is reset when a finger lifts.
     */
    private void showGameOver() {
        if (!isShowedGameOver) {
            mHandlerGameOver.removeCallbacks(mGameOverRunner);
            if (playTilesActivity != null) {
                playTilesActivity.playSoundWrong();
            }

            pianoManager.setCurrentPulseTime(pianoManager.getCurrentPulseTime() - 900);
            mHandlerGameOver.postDelayed(mGameOverRunner, 1000);
            isShowedGameOver = true;
        }
    }

    /**
     * When NUMBER_WATCH_VIDEO is above 0, saves the pulse time to CURRENT_TIME_CONTINEW, clears
     * the error state and opens the continue dialog. Otherwise it finishes the activity and opens
     * GameOverGZActivity with the song's URI, the CLEAR_TOP flag and the file's string under
     * MidiTitleID.
     */
    private void showDialogCountDownTimer() {
        if (ConstantGame.NUMBER_WATCH_VIDEO > 0) {
            ConstantGame.CURRENT_TIME_CONTINEW = pianoManager.getCurrentPulseTime();
            touchingErrorWrongIndexPoint = false;
            touchingErrorPointNull = false;
            isErrorNoteDown = false;
            indexNoteMove = -1;
            playTilesActivity.viewDialogs.showDialogPanelCountDownContinew(playTilesActivity);
        } else {


            if (playTilesActivity != null) {
                FileUri file = playTilesActivity.file;
                playTilesActivity.finish();
                Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), playTilesActivity, GameOverGZActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MidiTitleID", file.toString());
                playTilesActivity.startActivity(intent);
            }
        }
    }


    /**
     * Returns the distance between the first two pointers; the event must hold at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * Must be called before the first onMeasure, which reads the manager to build the rows, and
     * before playGameNew.
     */
    public void setPianoManager(PianoManagerGZTiles pianoManager) {
        this.pianoManager = pianoManager;
    }

    public float getSPEED_GAME() {
        return SPEED_GAME;
    }

    /**
     * Takes effect on the next tick; each song loop raises the speed by a further 0.5.
     */
    public void setSPEED_GAME(float SPEED_GAME) {
        this.SPEED_GAME = SPEED_GAME;
    }

    /**
     * Turns a letter number into its place in a block of seven: 1 to 6 become 0 to 5, 7 also
     * becomes 5, and anything else gives -1.
     */
    private static int getIndexKeyboard(int keys) {
        if (keys >= 1 && keys < 7) return keys - 1;
        else if (keys == 7) {
            return keys - 2;
        }
        return -1;
    }

    private void refeshView() {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    public void setDisplayedKeys(int first, int last) {
    }

    private Handler scrollTimer;
    private Handler touchTimer;

}
