/*
 * Draws a zoomable, scrollable row of 21 guzheng strings and turns multi-touch input into plucks,
 * slides and pitch bends played through a SoundPool. Each onMeasure rebuilds the layout and most
 * per-string arrays, then setVariableCountKey places the string centres and touch rects that both
 * drawing and hit testing read. Touch handlers keep two kinds of state: per touch slot (which
 * string the slot holds, whether it is bending) and per string (bend amount, wobble count,
 * highlight fade, slide trail). onDraw reads that state, counts it down each frame and calls
 * invalidate, so the animations keep running. Bends retune streams already playing through a ring
 * of recent stream ids, an optional recorder logs each touch event with its time delta, and
 * presses are mirrored to the host activity's piano roll and piano manager when that activity is
 * present.
 */
package com.zalveren.dantranh.guzhengsymbol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.zalveren.dantranh.guzhengsymbol.entity.IndexKeyMidiNoteEntity;
import com.zalveren.dantranh.guzhengsymbol.entity.PianoKeyEntity;
import com.zalveren.dantranh.guzhengsymbol.utils.ConstantGame;
import com.zalveren.dantranh.guzhengsymbol.viewnew.GuzhengKey;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoManager;
import com.zalveren.dantranh.guzhengsymbol.viewnew.PianoRollView;

import java.util.ArrayList;

/**
 * Guzheng string view.
 */
public class GuzhengView2 extends View implements SurfaceHolder.Callback {

    public static final boolean[] IS_WHITE_KEY = {true, false, true, false, true, true, false, true, false, true, false,
            true};
    public final int WHITE_KEY = 0;
    public boolean IS_SHOW_LUYEN = false;
    /**
     * Rebuilt by calculateKeyPositionNews with 29 keys indexed by note position, several of which
     * share a string; it stays empty until that call.
     */
    public ArrayList<GuzhengKey> listGuzhengKey = new ArrayList<>();
    private String TAG_LOG = "Guzheng Symbol";
    /**
     * Selection box inside the control strip, stored turned: its top and bottom are x positions
     * along the strip.
     */
    public Rect rectSizeCanvas;
    /**
     * Half-width of each string's touch rect, 2 px less than half the string spacing.
     */
    public int rightHozKey;
    /**
     * Measured view height.
     */
    private int rightHeightPressKeyboard;
    /**
     * x where the control strip's first string slot starts; valueHeight is the width of each slot.
     */
    public int heightKey;
    public int valueHeight;
    /**
     * First visible string; numberKeyboards is the last one, inclusive. Hit tests and drawing
     * cover only this window.
     */
    public int currentNumberKey;
    public int numberKeyboards;
    public Rect rectRoundKeyboard;
    public Rect rectPressKeyboard;
    public Rect rectKeyboard;
    public Rect rectLineKeyboard;
    public Rect rectRoundTouch;
    /**
     * Measured view width.
     */
    private int bottomWidthPressKeyboard;
    /**
     * Posts runnableReturnDefaultKeyboardGZ after timeDelayDefaultKey once a slide starts a string
     * vibrating.
     */
    public Handler handlerReturnDefaultKeyboardGZ;
    public Runnable runnableReturnDefaultKeyboardGZ;
    /**
     * x centre of each string.
     */
    public int[] listSpaceHeight;
    /**
     * y where the current slide on each string began; the widths of the trail bars are measured
     * from it.
     */
    public int[] listOffsetVolumeKey;
    public float[] listVolumeKey;
    /**
     * Touch rect per string: the centre plus or minus rightHozKey across, and the key area's full
     * height.
     */
    public Rect[] listRectSizeKey;
    /**
     * Bend amount per string in px, 0..140; it also raises the top of the bend pad.
     */
    public int[] listCurrentKey;
    public boolean isLuyenKey7 = false;
    Context context;
    private int currentViewCount;
    /**
     * String held by each touch slot, valid while checkValues is set for that slot.
     */
    public int[] listSlotKey;
    public int[] listTouch2;
    public int[] listTouch3;
    /**
     * Last position seen per pointer in ACTION_MOVE, used to skip moves that did not change it.
     */
    public int[] listLastTouchX;
    public int[] listLastTouchY;
    private Paint paintGreen;
    public Paint paintLineKeyboard;
    /**
     * Edit mode for the control strip, toggled by a tap on the bottom-right square.
     */
    public boolean checkSetValue;
    public boolean checkIsDrawDefaultKey;
    public boolean checkIsDrawCurrent;
    public boolean checkIsDrawing;
    public boolean checkIsError;
    /**
     * These three flags arm taps on ACTION_DOWN; ACTION_UP consumes them.
     */
    public boolean checkRectTouch;
    public boolean checkLineKey;
    public boolean checkPressKeyboard;
    /**
     * Delay in ms before the return runnable runs; 62 after initValueGuzheng.
     */
    public long timeDelayDefaultKey;
    /**
     * Working window while the selection box is dragged, plus the y of the last step.
     */
    public int mCurrentKey;
    public int mNumberKey;
    public int mPointY;
    /**
     * Set when the top touch strip is enabled and the key area starts below it.
     */
    public boolean rectKeyEqualRectTouch;
    /**
     * Current scroll x, used to cull strings while drawing.
     */
    public int currentDraw;
    public float offsetValue;
    public boolean checkSetValueSize;
    public int indexValueBytes;
    /**
     * Per recorded event, the time in ms since the previous one; recordCount is the next free
     * index.
     */
    public long[] listRecordTimeDelta;
    public int recordCount;
    public boolean checkValueBytes;
    /**
     * Per string: a slide has started it vibrating.
     */
    public boolean[] checkCurrentNumberKey;
    public int[] listNumberKey;
    public boolean[] listCheckNumberKey;
    public boolean[] listCheckInputFile;
    public int valueOffsetKey;
    public int valueViewCount;
    public boolean[] listCheckValue5K;
    private int[] listValueKey;
    /**
     * Fraction of a 50 px span stored for bend levels 1 and 3.
     */
    private float[] listOffsetSound;
    /**
     * Set once drawAllGuzheng has drawn a trail for the string; from then on a pluck gets no fade
     * highlight.
     */
    public boolean[] listCheckVibrated;
    /**
     * Spacing between string centres.
     */
    private float offsetHeight;
    /**
     * Next write position in the 20-entry ring of played streams: listIDSoundPoolPlay holds the
     * stream ids, listIDSoundPool the string each one played.
     */
    private int currentSoundPool;
    private int[] listIDSoundPoolPlay;
    private int[] listIDSoundPool;
    private boolean isRecording;
    private long currentValueMilis;
    /**
     * Clip bounds of the last frame in canvas space after zoom; touch points are converted with
     * its left and top.
     */
    private Rect clip;
    private Paint paintDefaultKeyBoard;
    private Paint paintFocusTouchKey;
    private Paint paintLineBlack;
    private Paint paintPressKeyboard;
    private Paint paintHozKey;
    private Paint paintBlueKeyboard;
    private SoundPool soundPool;
    private int[] arrayLoadSound;
    /**
     * Last progress given to scroll; minRange and maxScrollAuto bound the scroll window that
     * autoScrollNew tests against.
     */
    private int progress = 0;
    private int minRange = 0;
    private int maxScrollAuto = 0;
    /**
     * Horizontal zoom, starting at 1.4 within minScaleZoom..maxScaleZoom.
     */
    public float mScaleFactor = 1.4f;
    private float minScaleZoom = 1.0f;
    private float maxScaleZoom = 2.0f;
    /**
     * View height as a float; the bend area, pad and labels are measured up from it.
     */
    public float mHeight;

    public GuzhengView2(Context context) {
        this(context, null);
    }

    /**
     * Stores the context for loading samples in loadInitSoundGame. All other setup waits for
     * onMeasure, so the view has no arrays or rects before its first measure pass.
     */
    public GuzhengView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Luyen mode widens the bend area to the bottom 370 px and draws guide lines and two extra
     * labels per string; switching it rebuilds no state.
     */
    public void setStatusShowLuyen(boolean status) {
        this.IS_SHOW_LUYEN = status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super onMeasure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height come straight from the specs whatever their mode, and the measured size
        // is then set to exactly these values.
        bottomWidthPressKeyboard = MeasureSpec.getSize(widthMeasureSpec);
        rightHeightPressKeyboard = MeasureSpec.getSize(heightMeasureSpec);
        mHeight = rightHeightPressKeyboard;
        // Runs on every measure pass, so each layout reallocates the per-string arrays and drops
        // any touch, bend or animation in progress.
        loadInitFirtGZ();
        setMeasuredDimension(bottomWidthPressKeyboard, rightHeightPressKeyboard);
    }

    /**
     * Builds the layout for a W by H view. rectKeyboard is the whole view less a 3 px right and 1
     * px bottom margin. rectLineKeyboard and rectPressKeyboard are 56 px squares at the
     * bottom-left and bottom-right corners, and rectRoundKeyboard is the control strip between
     * them.
     */
    private void loadInitFirtGZ() {
        handlerReturnDefaultKeyboardGZ = new Handler();
        runnableReturnDefaultKeyboardGZ = new RunnableDefaultKeyboardGuzheng2(this);
        // Both window counts start at all 21 strings; numberKeyboards is an inclusive last index.
        currentViewCount = 21;
        valueViewCount = currentViewCount;
        currentNumberKey = 0;
        numberKeyboards = 21;
        // initValueGuzheng derives timeDelayDefaultKey from this: 1000 / 16 is 62.5, and the long
        // cast makes it 62 ms.
        offsetValue = 1000;
        loadInitSoundGame(context, 1.0f);
        valueOS = 2;
        rectPressKeyboard = new Rect(bottomWidthPressKeyboard - 3 - 56, rightHeightPressKeyboard - 1 - 56, bottomWidthPressKeyboard - 3, rightHeightPressKeyboard - 1);
        rectKeyboard = new Rect(0, 0, bottomWidthPressKeyboard - 3, rightHeightPressKeyboard - 1);
        rectRoundKeyboard = new Rect(57, rightHeightPressKeyboard - 1 - 56, bottomWidthPressKeyboard - 3 - 1 - 56, rightHeightPressKeyboard - 1);
        rectLineKeyboard = new Rect(0, rightHeightPressKeyboard - 1 - 56, 56, rightHeightPressKeyboard - 1);
        // The touch strip, which the line square turns on, is the control strip's twin along the top.
        rectRoundTouch = new Rect(57, 0, bottomWidthPressKeyboard - 3 - 1 - 56, 56);
        paintGreen = new Paint();
        paintGreen.setAntiAlias(true);
        paintGreen.setStyle(Paint.Style.STROKE);
        checkSetValue = false;
        paintDefaultKeyBoard = new Paint();
        paintDefaultKeyBoard.setAntiAlias(true);
        // Order matters: createPaintVariable allocates listSpaceHeight and listRectSizeKey before
        // its setVariableCountKey call reads them, and initSizeKey reads rectRoundKeyboard and the
        // window bounds set by then.
        createPaintVariable();
        createValueInitInput();
        initFlagCreateValue();
        initValueGuzheng();
        initSizeKey();
        paintLineKeyboard = new Paint();
        paintLineKeyboard.setAntiAlias(true);
        paintLineKeyboard.setARGB(255, 255, 255, 255);
        paintLineKeyboard.setStrokeWidth(2f);
        // Recomputes string centres from rectKeyboard's final top.
        setValueKeyboard(rectKeyEqualRectTouch);
    }

    /**
     * Maps 29 scale notes (1 to 7 four times, then a closing 1) onto the 21 strings. The string
     * index advances after every note except 4 and 7, so each of those shares a string with the
     * note after it: notes 1, 2, 3, 4, 5 land on strings 0, 1, 2, 3, 3, and the last note reaches
     * string 20. Each row becomes {0, left, right} of that string's span, and listGuzhengKey gets
     * a key with a fixed 40..150 y band. With no layout yet it returns rows of two zeros and
     * leaves listGuzhengKey alone.
     */
    public int[][] calculateKeyPositionNews() {
        // Tạo mảng 2 chiều để lưu trữ kết quả
        int[][] keyPositions = new int[29][2];

        if (listSpaceHeight != null) {
            // Tạo dãy giá trị 1-7 lặp lại
            ArrayList<Integer> noteSequence = new ArrayList<>();
            for (int i = 1; i <= 4; i++) {
                for (int j = 1; j <= 7; j++) {
                    noteSequence.add(j);
                }
            }
            noteSequence.add(1);
            listGuzhengKey = new ArrayList<>();
            int currentIndexSpaceHeight = 0;
            for (int i = 0; i < 29; i++) {
                int currentNote = noteSequence.get(i);
                float currentHeight = listSpaceHeight[currentIndexSpaceHeight];
                int left = (int) (currentHeight - rightHozKey);
                int right = (int) (currentHeight + rightHozKey);
                keyPositions[i] = new int[]{0, left, right};
                // Tạo và thêm Rect vào ArrayList
                Rect keyRect = new Rect(left, 40, right, 150);
                GuzhengKey guzhengKey = new GuzhengKey(i, keyRect);
                listGuzhengKey.add(guzhengKey);
                // Chuyển sang note tiếp theo
                if (currentNote != 4 && currentNote != 7) {
                    currentIndexSpaceHeight++;
                }
            }
        }
        return keyPositions;
    }

    /**
     * Clamps to maxScaleZoom (2.0) instead of rejecting a step that overshoots: at 1.8 a rate of
     * 0.5 lands on 2.0. The redraw goes through postInvalidate, which may be called from any
     * thread.
     */
    public void pressZoomIn(float rate) {
        // zoom in
        if (mScaleFactor + rate >= maxScaleZoom) {
            mScaleFactor = maxScaleZoom;
        } else {
            mScaleFactor += rate;
        }
        refeshView();
    }

    /**
     * Mirrors pressZoomIn with a floor of minScaleZoom (1.0). At exactly 1, getFullWidthGZ returns
     * the view width, so scroll then has no range and always goes to 0.
     */
    public void pressZoomOut(float rate) {
        // zoom out
        if (mScaleFactor - rate <= minScaleZoom) {
            mScaleFactor = minScaleZoom;
        } else {
            mScaleFactor -= rate;
        }
        refeshView();
    }

    /**
     * Maps a 0..100 progress to an x offset across the scrollable width, getFullWidthGZ() minus
     * the view width, and 0 and 100 take the exact ends. Example: a full width of 1646 and a view
     * width of 1053 give a range of 593, so progress 50 scrolls to 296. The offset becomes
     * currentDraw, which culls strings in drawAllGuzheng, and the [minRange, maxScrollAuto] window
     * that autoScrollNew checks.
     */
    public void scroll(int progress) {
        int value = 0;
        if (progress != 0) {
            if (progress != 100) {
                value = (int) ((progress / 100.0f ) * (getFullWidthGZ() - getLayoutOctaveWidthGZ()));
            } else {
                value = getFullWidthGZ() - getLayoutOctaveWidthGZ();
            }
        }
        currentDraw = value;
        minRange = currentDraw;
        maxScrollAuto = currentDraw + bottomWidthPressKeyboard;
        scrollTo(value, 0);
        this.progress = progress;
    }

    /**
     * At any scale other than 1 the width is 21 string spans of 2 * rightHozKey plus 10 px gaps,
     * all multiplied by the zoom. The difference of the two bounds cancels listSpaceHeight[0], so
     * only rightHozKey matters. Example: rightHozKey 23 at scale 1.4 gives 46 * 1.4 * 21 = 1352,
     * plus 10 * 1.4 * 21 = 294, for 1646 in total. It reads listSpaceHeight, so it needs a
     * finished measure pass.
     */
    public int getFullWidthGZ() {
        if (mScaleFactor == 1) {
            return bottomWidthPressKeyboard;
        } else {
            float keysize1 = listSpaceHeight[0];
            int rightHozKeyOri1 = (int) (keysize1 - rightHozKey);
            int leftHozKeyOri1 = (int) (keysize1 + rightHozKey);
            int width = (int) ((leftHozKeyOri1 - rightHozKeyOri1) * mScaleFactor * 21);

            return (int) (10 * mScaleFactor * 21) + width;
        }
    }

    public int getLayoutOctaveWidthGZ() {
        return bottomWidthPressKeyboard;
    }

    public float getScaleZoomPiano() {
        return mScaleFactor;
    }

    /**
     * Claims a touch slot for a string. It marks the slot active, stores which string the slot
     * holds, whether it is a bend (statusValue2) and the checkValue3 flag, and puts the two given
     * coordinates in listTouch2 and listTouch3. Slots outside 0..20 are ignored.
     */
    private void resetCheckFalse(int indexListTouchKey, int value1, boolean statusValue2, boolean statusValue3, int value2, int value3) {
        if (indexListTouchKey >= 0 && indexListTouchKey < 21) {
            checkValues[indexListTouchKey] = true;
            listSlotKey[indexListTouchKey] = value1;
            checkValue2[indexListTouchKey] = statusValue2;
            checkValue3[indexListTouchKey] = statusValue3;
            listTouch2[indexListTouchKey] = value2;
            listTouch3[indexListTouchKey] = value3;
        }
    }

    /**
     * Loads one sample per string, in string order, so arrayLoadSound[i] is the sound id for
     * string i; progressPercentage is not read. The pool is made on the first measure pass only;
     * later passes keep it and its samples.
     */
    private void loadInitSoundGame(Context context, float progressPercentage) {
        if (soundPool != null) return;
        int[] arrayAssets = {R.raw.guzheng_1_1,R.raw.guzheng_1_2,R.raw.guzheng_1_3,
                R.raw.guzheng_1_5,R.raw.guzheng_1_6,R.raw.guzheng_2_1,R.raw.guzheng_2_2,
                R.raw.guzheng_2_3,R.raw.guzheng_2_5,R.raw.guzheng_2_6,R.raw.guzheng_3_1,
                R.raw.guzheng_3_2,R.raw.guzheng_3_3,R.raw.guzheng_3_5,R.raw.guzheng_3_6,
                R.raw.guzheng_4_1,R.raw.guzheng_4_2,R.raw.guzheng_4_3,R.raw.guzheng_4_5,
                R.raw.guzheng_4_6, R.raw.guzheng_5_1
        };
        arrayLoadSound = new int[21];
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < 21; i ++) {
            arrayLoadSound[i] = soundPool.load(context, arrayAssets[i], 1);
        }
    }

    /**
     * Draws, in layers, each string in the inclusive window currentNumberKey..numberKeyboards
     * whose span also lies inside the scroll range: luyen guide lines, the string line, its slide
     * trail, a fading pluck highlight, the bend pad and the labels. It advances the per-frame
     * animation counters as it draws, so each onDraw call is one animation step. Strings outside
     * the window have their animation and slide state cleared, and any touch slot 0..9 holding
     * them is freed.
     */
    private void drawAllGuzheng(Canvas canvas) {
        // The string runs vertically, so rectKeyboard's left and right serve as the y ends of the
        // line.
        float bottomRectKeyboard = rectKeyboard.left;
        float topRectKeyboard = rectKeyboard.right;
        RectF rectF = new RectF();
        // Guide lines run from 10 px left of the centre to a quarter of rightHozKey left of it.
        float valueSizeNote = rightHozKey / 4.0f;
        RectF rectBlueKeyboard = new RectF();
        PianoRollView pianoRollView = null; PianoManager pianoManager = null;
        if (ConstantGame.instancePianoActivity != null) {
            pianoManager = ConstantGame.instancePianoActivity.pianoManager;
            pianoRollView = ConstantGame.instancePianoActivity.pianoRollView;
        }
        // The focus colour for the bend pad is set once per frame; the other paints are shared and
        // get recoloured for each string below.
        paintFocusTouchKey.setARGB(130, 113, 230,179);
        for (int i = 0; i < 21; i++) {
            if (i >= currentNumberKey && i <= numberKeyboards) {
                float widthFor = listSpaceHeight[i];
                // Culls by scroll position: the left edge must lie at or right of currentDraw
                // minus half a zoomed view width, and the right edge at or left of one view width
                // past currentDraw. A string inside the window that fails this test is skipped
                // without the reset in the else branch.
                if (widthFor - rightHozKey >= (currentDraw - (bottomWidthPressKeyboard * mScaleFactor) / 2) && widthFor + rightHozKey <= (currentDraw + bottomWidthPressKeyboard)) {
                    paintLineKeyboard.setARGB(255, 64, 64, 64);
                    if (IS_SHOW_LUYEN) {
                        canvas.drawLine(widthFor - 10, mHeight - 170, widthFor - valueSizeNote, mHeight - 170, paintLineKeyboard);
                        canvas.drawLine(widthFor - 10, mHeight - 190, widthFor - valueSizeNote, mHeight - 190, paintLineKeyboard);
                        canvas.drawLine(widthFor - 10, mHeight - 240, widthFor - valueSizeNote, mHeight - 240, paintLineKeyboard);
                        canvas.drawLine(widthFor - 10, mHeight - 260, widthFor - valueSizeNote, mHeight - 260, paintLineKeyboard);
                    }
                    // Pluck wobble: the phase flips every frame and the count drops when the phase
                    // turns true. A count of 4 with phase true draws offsets -4, +3, -3, +2, -2,
                    // +1, -1, 0 over eight frames, then stops at 0.
                    int plusValue = 0;
                    if (listCurrentValuePressKey[i] > 0) {
                        listCheckCurrentValuePress[i] = !listCheckCurrentValuePress[i];
                        if (listCheckCurrentValuePress[i]) {
                            listCurrentValuePressKey[i]--;
                        }
                        plusValue = listCheckCurrentValuePress[i] ? listCurrentValuePressKey[i] : -listCurrentValuePressKey[i];
                    }
                    paintLineBlack.setStrokeWidth(5f);
                    paintLineBlack.setAlpha(250);
                    // Strings 3, 8, 13 and 18 (index % 5 == 3) are purple and the rest white; a
                    // string the piano roll flags for focus is drawn green instead.
                    if (pianoRollView == null) {
                        if (i % 5 == 3) {
                            paintLineBlack.setARGB(130, 202, 114, 227);
                        } else {
                            paintLineBlack.setARGB(130, 255, 255, 255);
                        }
                    } else {
                        if (!pianoRollView.listCheckFocusTouchs[i]) {
                            if (i % 5 == 3) {
                                paintLineBlack.setARGB(130, 202, 114, 227);
                            } else {
                                paintLineBlack.setARGB(130, 255, 255, 255);
                            }
                        } else {
                            paintLineBlack.setARGB(130, 113, 230,179);
                        }
                    }
                    canvas.drawLine(widthFor + plusValue, bottomRectKeyboard, widthFor + plusValue, topRectKeyboard, paintLineBlack);
                    if (i %5 == 3) {
                        paintLineBlack.setARGB(130, 202, 114, 227);
                        paintHozKey.setARGB(130, 202, 114, 227);
                    } else {
                        paintLineBlack.setARGB(130, 255, 255, 255);
                        paintHozKey.setARGB(130, 216, 216, 216);
                    }
                    // Slide trail: one 12 px tall rounded bar per stored y sample, oldest first.
                    // The half-width is the distance from the slide's start y, divided by the room
                    // on that side, times 2 * rightHozKey, minus 6. Below the start the room runs
                    // to the key area's bottom less 4; above it, it is the start y less
                    // listCurrentKey + 124. Example: key bottom 999, start 600, sample 700 gives
                    // 100 / 395 * 46 - 6, about 5.6. Alpha climbs from 30 for the oldest bar
                    // toward 180 for the newest.
                    if (checkCurrentNumberKey[i] || listVibrationKey[i] > 0) {
                        listCheckVibrated[i] = true;
                        RectF rectFHoz = new RectF();
                        int valueKey = listVibrationKey[i];
                        for (int j = 0; j < valueKey; j++) {
                            float valueLine = listTwoArrayVibration[i][j];
                            float plusOffset = valueLine - (float) listOffsetVolumeKey[i];
                            float valueYY; int valueBT;
                            if (plusOffset > 0) {
                                valueYY = plusOffset;
                                valueBT = rectKeyboard.bottom - 4 - listOffsetVolumeKey[i];
                            } else {
                                valueYY = -plusOffset;
                                valueBT = listOffsetVolumeKey[i] - (listCurrentKey[i] + 124);
                            }
                            float sizeRecttt = valueYY / valueBT * (rightHozKey * 2) - 6;
                            int dfOpartity = 150;
                            paintHozKey.setAlpha(dfOpartity * j / valueKey + 30);
                            rectFHoz.set(widthFor - sizeRecttt, valueLine - 6, widthFor + sizeRecttt, valueLine + 6);
                            canvas.drawRoundRect(rectFHoz, 3, 3, paintHozKey);
                        }
                    }
                    if (i % 5 == 3) {
                        paintBlueKeyboard.setARGB(130, 202, 114, 227);
                        paintPressKeyboard.setARGB(130, 202, 114, 227);
                    } else {
                        paintBlueKeyboard.setARGB(130, 252, 252, 253);
                        paintPressKeyboard.setARGB(130, 252, 252, 253);
                    }
                    // Pluck highlight: listAlphaCurrentKey starts at 20 and drops by one per
                    // frame, so the capsule around the pluck's y fades from alpha 242 to 0 over 20
                    // frames. Its half-height and half-width use integer maths: rightHozKey 23
                    // gives 34 and 15. During the fade, the pad's alpha follows the wobble count
                    // as 128 + 107 * count / 4, which is 235 right after a pluck.
                    if (listAlphaCurrentKey[i] > 0) {
                        listAlphaCurrentKey[i]--;
                        float valueHH = rightHozKey * 3 / 2;
                        float valueWH = rightHozKey * 2/ 3;
                        rectF.top = listSizeNotePress[i] - valueHH;
                        rectF.bottom = listSizeNotePress[i] + valueHH;
                        rectF.left = widthFor - valueWH;
                        rectF.right = widthFor + valueWH;
                        paintPressKeyboard.setAlpha(listAlphaCurrentKey[i] * 255 / 20);
                        canvas.drawRoundRect(rectF, (int) valueWH, (int) valueWH, paintPressKeyboard);
                        paintPressKeyboard.setAlpha(128 + 107 * listCurrentValuePressKey[i] / 4);
                    } else {
                        // Once the fade ends, the string is no longer flagged as pressed and the
                        // pad drops to a fixed alpha of 100.
                        listCheckValueInput[i] = false;
                        paintPressKeyboard.setAlpha(100);
                    }
                    // The bend pad reaches from 20 px below the view's bottom up to listCurrentKey
                    // + 120 px above it. Outside luyen mode the touch handlers use this same
                    // height to tell whether a touch is in the bend area, so the pad grows as a
                    // bend deepens, up to 260 px at the 140 px cap.
                    rectBlueKeyboard.left = (widthFor - rightHozKey);
                    rectBlueKeyboard.right = (widthFor + rightHozKey);
                    rectBlueKeyboard.top = (mHeight - (listCurrentKey[i] + 120));
                    rectBlueKeyboard.bottom = (mHeight + 20);
                    if (pianoRollView == null) {
                        canvas.drawRoundRect(rectBlueKeyboard, 20, rightHozKey, paintPressKeyboard);
                    } else {
                        if (!pianoRollView.listCheckFocusTouchs[i]) {
                            canvas.drawRoundRect(rectBlueKeyboard, 20, rightHozKey, paintPressKeyboard);
                        } else {
                            canvas.drawRoundRect(rectBlueKeyboard, 20, rightHozKey, paintFocusTouchKey);
                        }
                    }
                    paintLineKeyboard.setARGB(255, 255, 255, 255);
                    // Labels are placed 3 px left of the string centre.
                    drawLabelTexts(canvas, widthFor - 3, i);
                }
            } else {
                listAlphaCurrentKey[i] = 0;
                listVibrationKey[i] = 0;
                listCurrentValuePressKey[i] = 0;
                listCheckCurrentNumberKey[i] = false;
                checkCurrentNumberKey[i] = false;
                listCheckValueInput[i] = false;
                listValueDefaultKey[i] = -1;
                for (int j = 0; j < 10; j++) {
                    if (listSlotKey[j] == i) {
                        initKeyboardGZ(j);
                    }
                }
            }
        }
    }

    /**
     * Draws a digit with octave dots: size dots 4 px apart below the baseline for lower octaves,
     * or above the digit when valueTOP is true. The baseline sits 12 px above valueY. Low dots
     * fall 4 and 8 px below that baseline, and high dots start 14 px above it. A size of 0 or less
     * draws the digit alone.
     */
    private void drawTextPointUpDown(Canvas canvas, float drawX, float valueY, int valueInit, boolean valueTOP, int size) {
        paintLineKeyboard.setTextSize(17f);
        if (!valueTOP) {
            for (int i = 0; i < size; i++) {
                canvas.drawPoint(drawX + 3, valueY - 4 - ((1 - i) * 4), paintLineKeyboard);
            }
        }
        valueY = valueY - 12;
        canvas.drawText(valueInit + "", drawX, valueY, paintLineKeyboard);
        if (valueTOP) {
            for (int i = 0; i < size; i++) {
                canvas.drawPoint(drawX + 3, valueY - 12 - 2 - (i * 4), paintLineKeyboard);
            }
        }
    }

    /**
     * Labels string i with the digit i % 5 + 1, skipping 4, so each group of five reads 1 2 3 5 6.
     * Strings 0-4 get two dots below, 5-9 one below, 10-14 none, 15-19 one above, and string 20
     * two above. Example: string 7 is a 3 with one dot below.
     */
    private void drawLabelTexts(Canvas canvas, float draw, int pointOri) {
        int value = pointOri % 5 + 1;
        if (value >= 4) value++;
        boolean valueTOP = false; int size = 2 - (pointOri / 5);
        if (pointOri >= 15) {
            size = (pointOri - 15) / 5 + 1;
            valueTOP = true;
        }
        paintLineKeyboard.setARGB(255, 255, 255, 255);
        drawTextPointUpDown(canvas, draw - 20, mHeight - 126, value, valueTOP, size);
        // In luyen mode two more labels, at 164 and 234 px above the bottom, show the next two
        // digits from getListLabelKey. The loop moves the octave dots when the count passes 7.
        // String 4 (a 6 with two dots below) gets 1 with one dot below on its second pass. For
        // string 14 the dot count drops from 0 to -1, which turns into one dot above. A label
        // turns green when listFlag is 2 (first label) or 4 (second).
        if (IS_SHOW_LUYEN) {
            // vẽ key luyen
            int valueSub7 = value;
            int size7 = size;
            for (int i = 0; i < 2; i++) {
                paintLineKeyboard.setARGB(255, 245, 254, 146);
                int getFlag = listFlag[pointOri];
                valueSub7 = valueSub7 + 1;
                if (valueSub7 > 7) {
                    if (!valueTOP) {
                        size7--;
                        if (size7 < 0) {
                            size7 = size7 + 2;
                            valueTOP = true;
                            valueSub7 = 1;
                        } else {
                            valueSub7 = 1;
                        }
                    } else {
                        size7++;
                        valueSub7 = 1;
                    }
                }

                if (getFlag == 2 && i == 0)
                    paintLineKeyboard.setARGB(255, 0, 255, 0);
                if (getFlag == 4 && i == 1)
                    paintLineKeyboard.setARGB(255, 0, 255, 0);
                ArrayList<Integer> valueNext = getListLabelKey(value);
                float vblusY = mHeight - (i == 1 ? 240 : 170) + 6;
                drawTextPointUpDown(canvas, draw - 20, vblusY, valueNext.get(i), valueTOP, size7);
            }
        }
    }

    /**
     * Returns the two digits after value in the sequence 1 2 3 5 6 7 1: 1 gives 2, 3 and 6 gives
     * 7, 1. Cases 2, 3 and 5 have no break and run on into later cases, so their lists are longer,
     * but drawLabelTexts reads only the first two entries. Any other value gives an empty list.
     */
    private ArrayList<Integer> getListLabelKey(int value) {
        ArrayList<Integer> res = new ArrayList<>();
        switch (value) {
            case 1:
                res.add(2);
                res.add(3);
                break;
            case 2:
                res.add(3);
                res.add(4);
            case 3:
                res.add(4);
                res.add(5);
            case 5:
                res.add(6);
                res.add(7);
            case 6:
                res.add(7);
                res.add(1);
            default:
                break;
        }
        return  res;
    }

    /**
     * Starts the key area just below the top touch strip (at y 57) when value is true, or at the
     * view's top otherwise, and then re-lays out the strings. setVariableCountKey adds
     * rectKeyboard.top into every centre, so this also shifts each string 57 px to the right.
     */
    public void setValueKeyboard(boolean value) {
        if (value) {
            rectKeyboard.top = rectRoundTouch.bottom + 1;
        } else {
            rectKeyboard.top = 0;
        }
        rectKeyEqualRectTouch = value;
        setVariableCountKey(valueViewCount, currentNumberKey);
    }

    /**
     * Bounds are strict, so a point on any edge is outside. Two rects that share an edge never
     * both match, and a rect with zero width or height matches nothing.
     */
    public boolean isContainRect(int x, int y, Rect rect) {
        return (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom);
    }

    /**
     * The press-animation arrays start idle, with count 0 and phase true, so drawAllGuzheng draws
     * no wobble or highlight until a pluck.
     */
    private void createPaintVariable() {
        paintLineBlack = new Paint();
        paintLineBlack.setAntiAlias(true);
        paintLineBlack.setStrokeWidth(5f);
        paintFocusTouchKey = new Paint();
        paintFocusTouchKey.setAntiAlias(true);
        listSpaceHeight = new int[21];
        listRectSizeKey = new Rect[21];
        listCheckCurrentNumberKey = new boolean[21];
        listPointIndexFind = new int[21];
        paintPressKeyboard = new Paint();
        paintPressKeyboard.setAntiAlias(true);
        paintPressKeyboard.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 21; i++) {
            listRectSizeKey[i] = new Rect();
            listCheckCurrentNumberKey[i] = false;
            listPointIndexFind[i] = -1;
        }
        setVariableCountKey(valueViewCount, currentNumberKey);
        paintBlueKeyboard = new Paint();
        paintBlueKeyboard.setAntiAlias(true);
        paintBlueKeyboard.setARGB(255, 0, 255, 255);
        paintBlueKeyboard.setAlpha(128);
        paintBlueKeyboard.setStyle(Paint.Style.STROKE);
        listCurrentValuePressKey = new int[21];
        listCheckCurrentValuePress = new boolean[21];
        listSizeNotePress = new int[21];
        listAlphaCurrentKey = new int[21];
        listCheckValueInput = new boolean[21];
        for (int i = 0; i < 21; i++) {
            listCurrentValuePressKey[i] = 0;
            listCheckCurrentValuePress[i] = true;
            listSizeNotePress[i] = 0;
            listAlphaCurrentKey[i] = 0;
            listCheckValueInput[i] = false;
        }
        checkIsDrawing = false;
        checkIsDrawCurrent = false;
        checkIsDrawDefaultKey = false;
    }

    /**
     * Spreads countKey strings evenly over the key area's width, starting at string startIndexKey,
     * which is clamped so the window fits in 0..20. Example: a key area 1050 wide with top 0 and
     * 21 strings from 0 gives spacing 50 and rightHozKey 23. String i is then centred at 50 * i +
     * 25, string 0's touch rect spans 2..48, and the window is 0..20. Strings before the start get
     * centres left of the area.
     */
    public void setVariableCountKey(int countKey, int startIndexKey) {
        this.valueViewCount = countKey;
        // The clamp touches only the stored count; the spacing below uses countKey as it was
        // passed.
        if (valueViewCount < currentViewCount) {
            valueViewCount = currentViewCount;
        }
        float widthKey = rectKeyboard.width();
        offsetHeight = widthKey / (float) countKey;
        rightHozKey = (int) (offsetHeight / 2) - 2;
        if (startIndexKey < 0) startIndexKey = 0;
        int newTopMiddleWhiteKey = rectKeyboard.top + (rectKeyboard.width() - (int) (offsetHeight * countKey)) / 2;
        currentNumberKey = startIndexKey;
        numberKeyboards = currentNumberKey + countKey - 1;
        // A window that would run past string 20 is slid back to end there; with countKey 21 this
        // always gives a start of 0.
        if (currentNumberKey + countKey >= 21) {
            currentNumberKey = 21 - countKey;
            numberKeyboards = 20;
        }
        if (currentNumberKey < 0) currentNumberKey = 0;
        if (numberKeyboards >= 21) numberKeyboards = 20;
        for (int i = 0; i < 21; i++) {
            listRectSizeKey[i].top = rectKeyboard.top;
            listRectSizeKey[i].bottom = rectKeyboard.bottom;
        }

        for (int i = 0; i < 21; i++) {
            listSpaceHeight[i] = newTopMiddleWhiteKey + (int) (offsetHeight * (i - currentNumberKey) + offsetHeight / 2);
            listRectSizeKey[i].left = listSpaceHeight[i] - rightHozKey;
            listRectSizeKey[i].right = listSpaceHeight[i] + rightHozKey;
        }
    }

    /**
     * Appends one event while recording: the action code, touch slot, string index, and y scaled
     * by 140 for codes 0-2 or by the key area's height otherwise. Codes used here are 0 bend
     * start, 1 bend move, 2 bend end, 3 touch down on the strings, 4 slide, and 5 pluck or
     * release. Times are deltas from the previous event, with 0 for the first. At 50000 events
     * recording stops and the incoming event is dropped.
     */
    private void recordEvent(int statusInput, int pointerSlot, int valueY, int keyIndex) {
        long valueMilisAt;
        if (isRecording) {
            if (recordCount >= 50000) {
                isRecording = false;
                return;
            }
            float offset = valueY / ((statusInput < 3)? 140.0f : rectKeyboard.height());
            listRecordAction[recordCount] = statusInput;
            listRecordSlot[recordCount] = pointerSlot;
            listRecordScaledY[recordCount] = offset;
            listRecordKey[recordCount] = keyIndex;
            if (recordCount == 0) {
                currentValueMilis = SystemClock.uptimeMillis();
                valueMilisAt = currentValueMilis;
                listRecordTimeDelta[recordCount] = valueMilisAt - currentValueMilis;
            } else {
                valueMilisAt = SystemClock.uptimeMillis();
                if (valueMilisAt < currentValueMilis) {
                    listRecordTimeDelta[recordCount] = (Integer.MAX_VALUE - currentValueMilis) + valueMilisAt;
                } else {
                    listRecordTimeDelta[recordCount] = valueMilisAt - currentValueMilis;
                }
                currentValueMilis = valueMilisAt;
            }
            recordCount++;
        }
    }

    /**
     * Hit test over the visible window only; returns the absolute index of the first string rect
     * that contains the point, or -1.
     */
    private int getIndexSizeKey(int x, int y) {
        for (int i = currentNumberKey; i <= numberKeyboards; i++) {
            if (isContainRect(x, y, listRectSizeKey[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same test, but returns the index relative to currentNumberKey; onTouchEvent's move loop adds
     * currentNumberKey back when it restarts a wobble.
     */
    public int getKeyNumberFromPointInput(int x, int y) {
        for (int i = currentNumberKey; i <= numberKeyboards; i++) {
            if (isContainRect(x, y, listRectSizeKey[i])) {
                return i - currentNumberKey;
            }
        }
        return -1;
    }

    /**
     * Resets bend state for every string (none active, amount 0, level 0, no starting slot) and
     * empties the ring of played streams, whose write position restarts at 0.
     */
    private void createValueInitInput() {
        checkPointXValue = new boolean[21];
        listCurrentKey = new int[21];
        listFlag = new int[21];
        listOffsetSound = new float[21];
        listPointY = new int[21];
        listWhichs = new int[21];
        listIDSoundPoolPlay = new int[21];
        listIDSoundPool = new int[21];
        for (int i = 0; i < 21; i++) {
            checkPointXValue[i] = false;
            listPointY[i] = 0;
            listCurrentKey[i] = 0;
            listWhichs[i] = -1;
            listFlag[i] = 0;
            listOffsetSound[i] = 0;
        }
        currentSoundPool = 0;
        for (int i = 0; i < 21; i++) {
            listIDSoundPoolPlay[i] = 0;
            listIDSoundPool[i] = 0;
        }
    }

    /**
     * Frees all 21 touch slots and clears the armed corner-square taps and the last move
     * positions.
     */
    private void initFlagCreateValue() {
        checkValues = new boolean[21];
        listSlotKey = new int[21];
        checkValue2 = new boolean[21];
        checkValue3 = new boolean[21];
        listTouch2 = new int[21];
        listTouch3 = new int[21];
        listLastTouchX = new int[21];
        listLastTouchY = new int[21];
        checkLineKey = false;
        checkPressKeyboard = false;
        for (int i = 0; i < 21; i++) {
            checkValues[i] = false;
            listSlotKey[i] = 0;
            checkValue2[i] = false;
            checkValue3[i] = false;
            listTouch2[i] = 0;
            listTouch3[i] = 0;
            listLastTouchX[i] = 0;
            listLastTouchY[i] = 0;
        }
    }

    /**
     * Allocates the slide state: a 40-sample y trail per string, trail counts, no string vibrating
     * and no owning slot (-1). The ten-entry listPointX holds each slot's x at touch down.
     */
    private void initValueGuzheng() {
        listTwoArrayVibration = new int[21][40];
        checkPressKey = new boolean[21];
        listVibrationKey = new int[21];
        listPointX = new int[10];
        listCurrentNumberKey = new int[21];
        listValueDefaultKey = new int[21];
        listValueKey = new int[21];
        paintHozKey = new Paint();
        paintHozKey.setStyle(Paint.Style.FILL);
        paintHozKey.setAntiAlias(true);
        paintHozKey.setAlpha(30);
        checkCurrentNumberKey = new boolean[21];
        listCheckVibrated = new boolean[21];
        listNumberKey = new int[21];
        listCheckNumberKey = new boolean[21];
        listCheckInputFile = new boolean[21];
        listVolumeKey = new float[21];
        listOffsetVolumeKey = new int[21];
        valueOffsetKey = 15;

        for (int i = 0; i < 21; i++) {
            for (int j = 0; j < 40; j++) {
                listTwoArrayVibration[i][j] = 0;
            }
            checkPressKey[i] = false;
            listVibrationKey[i] = 0;
            checkCurrentNumberKey[i] = false;
            listCheckVibrated[i] = false;
            listCurrentNumberKey[i] = 0;
            listValueDefaultKey[i] = -1;
            listValueKey[i] = -1;
            listVolumeKey[i] = 1.0f;
            listOffsetVolumeKey[i] = 0;
            listNumberKey[i] = 0;
            listCheckNumberKey[i] = false;
            listCheckInputFile[i] = false;
        }
        for (int i = 0; i < 10; i++) {
            listPointX[i] = 0;
        }

        timeDelayDefaultKey = (long) (offsetValue / 16);
    }

    private void initSizeKey() {
        rectSizeCanvas = new Rect();
        // The selection box is kept turned: its top and bottom hold its x span along the strip,
        // its left and right the strip's y span, so touches are tested against it as (y, x).
        rectSizeCanvas.top = rectRoundKeyboard.left + 6;
        rectSizeCanvas.left = rectRoundKeyboard.top + 6;
        rectSizeCanvas.bottom = rectRoundKeyboard.right - 6;
        rectSizeCanvas.right = rectRoundKeyboard.bottom - 6;
        checkSetValueSize = false;
        // Example: a 1053 px wide view gives a box running 63..987 along x, which splits into 21
        // slots of 44 px with no remainder. The box then covers the slots
        // currentNumberKey..numberKeyboards padded by 3 px, here 60..990.
        int valueOffset = rectSizeCanvas.height() / 21;
        int valueRemain = rectSizeCanvas.height() - (valueOffset * 21);
        valueRemain = valueRemain / 2;
        heightKey = rectSizeCanvas.top + valueRemain;
        valueHeight = valueOffset;
        rectSizeCanvas.top = heightKey + currentNumberKey * valueHeight - 3;
        rectSizeCanvas.bottom = heightKey + valueHeight * (numberKeyboards + 1) + 3;
    }

    /**
     * Frees a touch slot so the move loop stops treating it as holding a string; only slots 0..9
     * are cleared.
     */
    public void initKeyboardGZ(int pointerSlot) {
        if (pointerSlot >= 0 && pointerSlot < 10) {
            checkValues[pointerSlot] = false;
            listSlotKey[pointerSlot] = 0;
            checkValue2[pointerSlot] = false;
            checkValue3[pointerSlot] = false;
            listTouch2[pointerSlot] = 0;
            listTouch3[pointerSlot] = 0;
        }
    }

    /**
     * Playback rate for a string's bend level in listFlag: levels 0 and 1 play at rate 1, levels 2
     * and 3 at 1.122462, and level 4 at 1.1892071. SoundPool plays a rate above 1 faster and
     * higher. Example: an 85 px bend is level 3 and gives 1.122462.
     */
    private float getSoundValueGZ(int index) {
        int currentValue;
        float valueSound;
        currentValue = listFlag[index];
        if (currentValue == 0) {
            valueSound = 1;
        } else {
            switch (currentValue) {
                case 1:
                    valueSound = 1;
                    break;
                case 2:
                    valueSound = 1.122462f;
                    break;
                case 3:
                    valueSound = 1.122462f;
                    break;
                case 4:
                    valueSound = 1.1892071f;
                    break;
                default:
                    valueSound = 1;
            }
        }
        return valueSound;
    }

    /**
     * Flips recording. isCheckTrue always returns true, so the else path runs. If
     * listCheckValue5K[2] is on, resetValue turns it off and clears state, and starting a
     * recording sets recordCount to 0 so new events overwrite from index 0.
     */
    private void toggleRecording() {
        listCheckValue5K[3] = !listCheckValue5K[3];
        isRecording = listCheckValue5K[3];
        if (!isCheckTrue()) {
            listCheckValue5K[3] = false;
            isRecording = false;
            recordCount = 0;
        } else {
            if (listCheckValue5K[2]) {
                resetValue();
            }
            if (isRecording) recordCount = 0;
        }
    }

    private void setStatusValueBytes() {
        checkValueBytes = false;
    }

    /**
     * Toggles listCheckValue5K[2]. Turning it off clears the bend and slide flags of every string
     * and frees slots 0..9. Turning it on while recording stops the recording through
     * toggleRecording, which calls back here to turn the flag off, and the assignment after that
     * keeps it off, so the two calls end after one round. Without a recording the flag stays on
     * only when checkIsError is set; indexValueBytes then rewinds to 0 and checkValueBytes is set.
     */
    public void resetValue() {
        listCheckValue5K[2] = !listCheckValue5K[2];
        if (!listCheckValue5K[2]) {
            setStatusValueBytes();
            for (int i = 0; i < 21; i++) {
                checkPointXValue[i] = false;
                listCurrentKey[i] = 0;
                checkCurrentNumberKey[i] = false;
                listCheckNumberKey[i] = false;
                checkCurrentNumberKey[i] = false;
                listCheckValueInput[i] = false;
                listValueDefaultKey[i] = -1;
                listFlag[i] = 0;
                listOffsetSound[i] = 0;
            }
            for (int i = 0; i < 10; i++) {
                initKeyboardGZ(i);
            }

        } else {
            if (!isCheckTrue()) {
                listCheckValue5K[2] = false;
            } else {
                if (listCheckValue5K[3]) {
                    toggleRecording();
                    listCheckValue5K[2] = false;
                } else {
                    if (checkIsError) {
                        indexValueBytes = 0;
                        setStatusValueBytes();
                        if (!checkValueBytes) checkValueBytes = true;
                    } else listCheckValue5K[2] = false;
                }
            }
        }
    }

    /**
     * Appends y to the string's trail. At 40 samples the oldest is dropped by shifting left, so
     * the newest is always last: samples 1..39 move to 0..38 and y goes into 39.
     * listCurrentNumberKey keeps the latest y.
     */
    public void setValueVibrationKey(int index, int valueY) {
        int number = listVibrationKey[index];
        if (listVibrationKey[index] >= 40) {
            for (int i = 1; i < number; i++) {
                listTwoArrayVibration[index][i - 1] = listTwoArrayVibration[index][i];
            }
            listTwoArrayVibration[index][number - 1] = valueY;
        } else {
            listTwoArrayVibration[index][number] = valueY;
            listVibrationKey[index] += 1;
        }

        listCurrentNumberKey[index] = valueY;
    }

    /**
     * Handles a finger landing, or in luyen mode lifting, at (x, y). In the bend area it starts a
     * bend and records code 0. Elsewhere, if the string is not vibrating, it stores the finger's
     * x, anchors the slide's start y on the string and claims the slot with checkValue3 set, then
     * records code 3.
     */
    public void touchIndexKey(int indexFinger, int x, int y) {
        int currentIndex = getIndexSizeKey(x, y);
        if (currentIndex >= 0) {
            // check area luyen
            if ((IS_SHOW_LUYEN && (mHeight - y) <= 370) || (!IS_SHOW_LUYEN && (mHeight - y) < listCurrentKey[currentIndex] + 120)) {
                checkAreaLuyen(indexFinger, currentIndex, x, y);
                return;
            }

            if (!checkCurrentNumberKey[currentIndex]) {
                listPointX[indexFinger] = x;
                listOffsetVolumeKey[currentIndex] = y;
                resetCheckFalse(indexFinger, currentIndex, false, true, x, y);
            }
            recordEvent(3, indexFinger, y, currentIndex);
        }
    }

    /**
     * Starts a bend on the string. It anchors listPointY at y, which makes listCurrentKey 0, so
     * initValueGuzheng sets level 0. It stores which slot began the bend and claims that slot with
     * checkValue2 set, so move and lift handling treat it as a bend.
     */
    public void checkAreaLuyen(int indexListTouchKey, int currentIndex, int x, int y){
        checkPointXValue[currentIndex] = true;
        listPointY[currentIndex] = y;
        listCurrentKey[currentIndex] = listPointY[currentIndex] - y;
        initValueGuzheng(currentIndex);
        listWhichs[currentIndex] = indexListTouchKey;
        resetCheckFalse(indexListTouchKey, currentIndex, true, false, x, y);
        setRectSizeKey(currentIndex);
        recordEvent(0, indexListTouchKey, y, currentIndex);
    }

    /**
     * Same note-to-string walk as calculateKeyPositionNews, but it needs no layout. Note index 4
     * (the first 5) gives string 3, index 28 gives 20, and any index outside 0..28 gives -1.
     */
    public int getNumberKeyboardFromNoteKey7(int indexNote){
        ArrayList<Integer> noteSequence = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            for (int j = 1; j <= 7; j++) {
                noteSequence.add(j);
            }
        }
        noteSequence.add(1);

        int currentIndexSpaceHeight = 0;
        for (int i = 0; i < 29; i++) {
            int currentNote = noteSequence.get(i);
            if (i == indexNote) {
                return currentIndexSpaceHeight;
            }
            if (currentNote != 4 && currentNote != 7) {
                currentIndexSpaceHeight++;
            }
        }
        return -1;
    }

    /**
     * Plucks a string at rate 1, or at 1.122462 when check is set, and restarts its wobble at 4.
     * The wobble phase is reset only if the string was idle, so a string plucked again mid-wobble
     * keeps alternating. A failed play (id 0) returns false and is left out of the ring. Otherwise
     * the stream id and string go into the 20-entry ring, overwriting the oldest entry.
     */
    public boolean setSoundPoolNewsGuzheng(int index, boolean check) {
        if (index >= 0 && index < 21) {
            if (listCurrentValuePressKey[index] <= 0) {
                listCheckCurrentValuePress[index] = true;
            }
            listCurrentValuePressKey[index] = 4;
            int id1 = arrayLoadSound[index];
            float valueNCC = 1.0f;
            if (check) {
                valueNCC = 1.122462f;
            }
            int id = soundPool.play(id1, 1.0f, 1.0f, 1, 0, valueNCC);
            if (id == 0) return false;
            listIDSoundPoolPlay[currentSoundPool] = id;
            listIDSoundPool[currentSoundPool] = index;
            currentSoundPool++;
            if (currentSoundPool >= 20) {
                currentSoundPool = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Same as setSoundPoolNewsGuzheng, except that the rate comes from the string's bend level,
     * isLuyenKey7 forces 1.122462, and the rate is never below 1.
     */
    public boolean setSoundPoolGuzheng(int index) {
        if (index >= 0 && index < 21) {
            if (listCurrentValuePressKey[index] <= 0) {
                listCheckCurrentValuePress[index] = true;
            }
            listCurrentValuePressKey[index] = 4;
            int id1 = arrayLoadSound[index];
            float valueNCC = getSoundValueGZ(index);
            if (isLuyenKey7) valueNCC = 1.122462f;
            if (valueNCC < 1.0f) valueNCC = 1.0f;
            Log.e(TAG_LOG, "play: " + valueNCC);
            int id = soundPool.play(id1, 1.0f, 1.0f, 1, 0, valueNCC);
            if (id == 0) return false;
            listIDSoundPoolPlay[currentSoundPool] = id;
            listIDSoundPool[currentSoundPool] = index;
            currentSoundPool++;
            if (currentSoundPool >= 20) {
                currentSoundPool = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Scrolls this view and the piano roll when a key lies outside the current scroll window. The
     * key's x span is scaled by the zoom and compared with [minRange, maxScrollAuto], and the new
     * progress is the key's left edge as a percentage of the full width. Example: left 800 at
     * scale 1.4 is 1120, which with a full width of 1646 gives progress 68.
     */
    public void autoScrollNew(GuzhengKey guzhengKey, PianoRollView pianoRollView) {
        if (guzhengKey != null) {
            Rect rectKeyGZ = guzhengKey.getAreaOfKey();
            if (rectKeyGZ != null) {
                int leftKey = (int) (rectKeyGZ.left * mScaleFactor);
                int rightKey = (int) (rectKeyGZ.right * mScaleFactor);
                if (leftKey < minRange || rightKey > maxScrollAuto) {
                    int progresses = (int) (leftKey * 100.0f / getFullWidthGZ());
                    scroll(progresses);
                    if (pianoRollView != null) pianoRollView.scroll(progresses);
                }
            }
        }
    }

    /**
     * Reads the piano roll entry at notePressed - 21 and takes its letter name, or the previous
     * entry's name when that one is empty. It asks the piano roll for that note's position and
     * returns the listGuzhengKey entry for positions 0..28. It returns null when the activity or
     * piano list is absent or no position comes back. listGuzhengKey has to be filled by
     * calculateKeyPositionNews beforehand.
     */
    public GuzhengKey getGuzhengKeyFromNoteNumberListGZKey(int notePressed) {
        if (ConstantGame.instancePianoActivity != null) {
            PianoRollView pianoRollView = ConstantGame.instancePianoActivity.pianoRollView;
            if (pianoRollView.listPiano != null && pianoRollView.listPiano.size() > 0) {
                PianoKeyEntity pianoKeyEntity;
                int positionGZKey = -1;
                int index = notePressed - 21;
                pianoKeyEntity = pianoRollView.listPiano.get(index);
                if (pianoKeyEntity.getPianoKey().getLetterName() != null && !pianoKeyEntity.getPianoKey().getLetterName().equals("")) {
                    positionGZKey = pianoRollView.getPositionKeyGZFromNoteLabel(pianoKeyEntity.getPianoKey().getLetterName());
                } else {
                    positionGZKey = pianoRollView.getPositionKeyGZFromNoteLabel(pianoRollView.listPiano.get(index - 1).getPianoKey().getLetterName());
                }
                if (positionGZKey != -1 && positionGZKey < 29) {
                    return listGuzhengKey.get(positionGZKey);
                }
            }
        }
        return null;
    }

    /**
     * Drops the oldest trail sample by shifting left; the last slot keeps its old value but is no
     * longer counted.
     */
    public void resetKeyVibrations(int index) {
        int number = listVibrationKey[index];
        if (listVibrationKey[index] > 0) {
            for (int i = 1; i < number; i++) {
                listTwoArrayVibration[index][i - 1] = listTwoArrayVibration[index][i];
            }
            listVibrationKey[index] -= 1;
        }
    }

    /**
     * Slide handling without touchLuyenKey's bend-area check or distance threshold: any move on a
     * string that is not vibrating starts its vibration. A slot's first touch on a string it does
     * not own claims the string and anchors the slide's start, and the latest position is stored.
     * A new vibration gives this slot ownership, restarts the trail at y, and sets the direction
     * flag when x is at or right of the finger's down x. Later moves extend the trail only for the
     * owning slot.
     */
    public void pressVibrationKey(int indexListTouchKey, int x, int y) {
        int currentNumberINdexKey = getIndexSizeKey(x, y);
        if (currentNumberINdexKey >= 0) {
            if (!listCheckCurrentNumberKey[currentNumberINdexKey]) {
                if (listValueDefaultKey[currentNumberINdexKey] != indexListTouchKey) {
                    listPointY[indexListTouchKey] = y;
                    listOffsetVolumeKey[currentNumberINdexKey] = y;
                    resetCheckFalse(indexListTouchKey, currentNumberINdexKey, false, false, x, y);
                    listCheckCurrentNumberKey[currentNumberINdexKey] = true;
                    listPointIndexFind[currentNumberINdexKey] = indexListTouchKey;
                }
            }
            if (listCheckCurrentNumberKey[currentNumberINdexKey]) {
                listTouch2[indexListTouchKey] = y;
                listTouch3[indexListTouchKey] = x;
            }
            if (!checkCurrentNumberKey[currentNumberINdexKey]) {
                int currentSubtractValue = (int) mHeight - y - listPointY[indexListTouchKey] + 20;
                if (listCheckCurrentNumberKey[currentNumberINdexKey]) {
                    listCheckCurrentNumberKey[currentNumberINdexKey] = false;
                    resetCheckFalse(indexListTouchKey, currentNumberINdexKey, false, true, x, y);
                }
                listValueDefaultKey[currentNumberINdexKey] = indexListTouchKey;
                listVibrationKey[currentNumberINdexKey] = 0;
                setValueVibrationKey(currentNumberINdexKey, y);
                checkCurrentNumberKey[currentNumberINdexKey] = true;
                listCheckNumberKey[currentNumberINdexKey] = false;
                listNumberKey[currentNumberINdexKey] = listCurrentNumberKey[currentNumberINdexKey];
                if (x - listPointX[indexListTouchKey] >= 0) {
                    listCheckInputFile[currentNumberINdexKey] = true;
                }
                valueOffsetKey = 15;
                // The return runnable is posted once per burst: checkIsDrawDefaultKey stays set
                // until onTouchEvent clears it when a finger lifts.
                if (!checkIsDrawDefaultKey) {
                    checkIsDrawDefaultKey = true;
                    handlerReturnDefaultKeyboardGZ.postDelayed(runnableReturnDefaultKeyboardGZ, timeDelayDefaultKey);
                }
            } else {
                if (indexListTouchKey == listValueDefaultKey[currentNumberINdexKey]) {
                    setValueVibrationKey(currentNumberINdexKey, y);
                }
            }
            recordEvent(4, indexListTouchKey, y, currentNumberINdexKey);
        }
    }

    /**
     * Called for each pointer moving inside the key area. In the bend area it updates the bend.
     * Elsewhere it claims and anchors the string like pressVibrationKey, then starts a vibration
     * only when |anchor - y + 20| > 60, that is more than 40 px up or more than 80 px down.
     * Example: anchor 500 with y 455 gives 65 and starts; y 560 gives 40 and does not. The
     * direction flag records a downward drag.
     */
    public void touchLuyenKey(int indexListTouchKey, int x, int y) {
        int currentNumberINdexKey = getIndexSizeKey(x, y);
        if (currentNumberINdexKey >= 0) {
            if ((IS_SHOW_LUYEN && (mHeight - y) <= 370) || (!IS_SHOW_LUYEN && (mHeight - y) < listCurrentKey[currentNumberINdexKey] + 120)) {
                createPointAndSound(indexListTouchKey, currentNumberINdexKey, y);
                return;
            }
            if (!listCheckCurrentNumberKey[currentNumberINdexKey]) {
                if (listValueDefaultKey[currentNumberINdexKey] != indexListTouchKey) {
                    listPointY[indexListTouchKey] = y;
                    listOffsetVolumeKey[currentNumberINdexKey] = y;
                    resetCheckFalse(indexListTouchKey, currentNumberINdexKey, false, false, x, y);
                    listCheckCurrentNumberKey[currentNumberINdexKey] = true;
                    listPointIndexFind[currentNumberINdexKey] = indexListTouchKey;
                }
            }
            if (listCheckCurrentNumberKey[currentNumberINdexKey]) {
                listTouch2[indexListTouchKey] = y;
                listTouch3[indexListTouchKey] = x;
            }
            if (!checkCurrentNumberKey[currentNumberINdexKey]) {
                int currentSubtractValue = listPointY[indexListTouchKey] - y + 20;
                if (currentSubtractValue < 0) currentSubtractValue = -currentSubtractValue;

                if (currentSubtractValue > 60) {
                    if (listCheckCurrentNumberKey[currentNumberINdexKey]) {
                        listCheckCurrentNumberKey[currentNumberINdexKey] = false;
                        resetCheckFalse(indexListTouchKey, currentNumberINdexKey, false, true, x, y);
                    }
                    listValueDefaultKey[currentNumberINdexKey] = indexListTouchKey;
                    listVibrationKey[currentNumberINdexKey] = 0;
                    setValueVibrationKey(currentNumberINdexKey, y);
                    listCheckNumberKey[currentNumberINdexKey] = false;
                    listNumberKey[currentNumberINdexKey] = listCurrentNumberKey[currentNumberINdexKey];
                    if (y - listPointY[indexListTouchKey] >= 0) {
                        listCheckInputFile[currentNumberINdexKey] = true;
                    } else {
                        listCheckInputFile[currentNumberINdexKey] = false;
                    }
                    valueOffsetKey = 15;
                    // Only the first vibration while the runnable is pending is marked as
                    // vibrating. Later ones get a trail and an owner, but checkCurrentNumberKey
                    // stays clear, so each move past the threshold restarts them.
                    if (!checkIsDrawDefaultKey) {
                        checkCurrentNumberKey[currentNumberINdexKey] = true;
                        checkIsDrawDefaultKey = true;
                        handlerReturnDefaultKeyboardGZ.postDelayed(runnableReturnDefaultKeyboardGZ, timeDelayDefaultKey);
                    }
                }
            } else {
                if (indexListTouchKey == listValueDefaultKey[currentNumberINdexKey]) {
                    setValueVibrationKey(currentNumberINdexKey, y);
                }
            }
            recordEvent(4, indexListTouchKey, y, currentNumberINdexKey);
        }
    }

    public void setRectSizeKey(int currentNumberKey) {
        Rect rectRes = new Rect(listRectSizeKey[currentNumberKey].left, listRectSizeKey[currentNumberKey].top, listRectSizeKey[currentNumberKey].right, listRectSizeKey[currentNumberKey].bottom);
    }

    /**
     * Resolves a finger at (x, y) on string index; index also serves as the touch slot that gets
     * freed, and isTouchUp is not read. In the bend area it ends the bend. If the string is
     * vibrating and owned by slot index, the vibration stops silently and code 5 is recorded.
     * Otherwise the string is plucked: its slot is freed, the press y is kept for the highlight,
     * the 20-frame fade starts unless a trail has been drawn for the string, and the sound plays.
     */
    public void checkInput(boolean isTouchUp, int index, int x, int y) {
        if (index >= 0) {
            if ((IS_SHOW_LUYEN && (mHeight - y) <= 370) || (!IS_SHOW_LUYEN && (mHeight - y) < listCurrentKey[index] + 120)) {
                createPointGuzheng(index, index, y);
                return;
            }
            if (checkCurrentNumberKey[index] || checkValue3[index]) {
                if (listValueDefaultKey[index] == index) {
                    listCurrentNumberKey[index] = y;
                    checkCurrentNumberKey[index] = false;
                    listCheckNumberKey[index] = false;
                    initKeyboardGZ(index);
                    listCheckValueInput[index] = false;
                    listValueDefaultKey[index] = -1;
                    recordEvent(5, index, y, index);
                    return;
                }
            }
            if (listCheckCurrentNumberKey[index]) {
                listCheckCurrentNumberKey[index] = false;
            }
            initKeyboardGZ(index);
            // player press;
            listSizeNotePress[index] = y;
            listCheckValueInput[index] = true;
            if (!listCheckVibrated[index]) {
                listAlphaCurrentKey[index] = 20;
            }
            setSoundPoolGuzheng(index);
            recordEvent(5, index, y, index);
        }
    }

    /**
     * Plucks whatever string lies under (x, y) without bend or vibration checks, with check
     * choosing the raised rate; the given slot is freed and code 5 recorded.
     */
    public void pressTouchLoadSound(boolean check, int indexListTouchKey, int x, int y) {
        int currentIndex = getIndexSizeKey(x, y);
        if (currentIndex >= 0) {
            initKeyboardGZ(indexListTouchKey);
            // player press;
            listSizeNotePress[currentIndex] = y;
            listCheckValueInput[currentIndex] = true;
            if (!listCheckVibrated[currentIndex])
                listAlphaCurrentKey[currentIndex] = 20;
            setSoundPoolNewsGuzheng(currentIndex, check);
            recordEvent(5, indexListTouchKey, y, currentIndex);
        }
    }

    public void createValueRect(int indexListTouchKey) {
        Rect rectRes = new Rect(listRectSizeKey[indexListTouchKey]);
        rectRes.top = (int)(rectRes.top - offsetHeight);
        if (rectRes.top < 0) {
            rectRes.top = 0;
        }

        rectRes.bottom = (int)(rectRes.bottom + offsetHeight);
        if (rectRes.bottom > bottomWidthPressKeyboard - 1)
            rectRes.bottom = bottomWidthPressKeyboard - 1;

        Rect rectSin = new Rect(rectRes.left, rectRes.top, rectRes.right, rectRes.bottom);
    }

    /**
     * Updates an active bend. The amount is how far the finger has risen above the bend's anchor,
     * clamped to 0..140, and initValueGuzheng turns it into a level. Example: anchor 700 and y 615
     * give 85, level 3, so the string's playing streams switch to rate 1.122462. A finger at or
     * below the anchor gives 0, which leaves the playing rates as they were.
     */
    public void createPointAndSound(int indexListTouchKey, int currentNumberINdexKey, int y) {
        if (checkPointXValue[currentNumberINdexKey]) {
            listCurrentKey[currentNumberINdexKey] = listPointY[currentNumberINdexKey] - y;
            if (listCurrentKey[currentNumberINdexKey] < 0) {
                listCurrentKey[currentNumberINdexKey] = 0;
            }
            if (listCurrentKey[currentNumberINdexKey] > 140) {
                listCurrentKey[currentNumberINdexKey] = 140;
            }
            initValueGuzheng(currentNumberINdexKey);
            if (listCurrentKey[currentNumberINdexKey] > 0) {
                if (isCheckTrue()) {
                    // setRate takes a stream id: every stream of this string kept in the ring of
                    // played streams takes the new rate.
                    for (int i = 0; i < 20; i++) {
                        int id = listIDSoundPoolPlay[i];
                        if (id > 0 && listIDSoundPool[i] == currentNumberINdexKey) {
                            soundPool.setRate(id, getSoundValueGZ(currentNumberINdexKey));
                        }
                    }
                }
            }
            setRectSizeKey(currentNumberINdexKey);
            recordEvent(1, indexListTouchKey, y, currentNumberINdexKey);
        }
    }

    /**
     * Converts a bend amount to a level: 120 px and up is 4, 70-119 is 3, 50-69 is 2, 1-49 is 1
     * and 0 is 0. Levels 1 and 3 also store the amount as a fraction of a 50 px span in
     * listOffsetSound: 30 px gives 0.6 and 95 px gives 0.5.
     */
    public void initValueGuzheng(int index) {
        int flag = 0;
        float oclockNumber = 0;
        if (listCurrentKey[index] > 0) {
            if (listCurrentKey[index] >= 120) {
                flag = 4;
            } else {
                if (listCurrentKey[index] >= 70) {
                    flag = 3;
                    oclockNumber = (listCurrentKey[index] - 70) / 50.0f;
                } else {
                    if (listCurrentKey[index] >= 50) {
                        flag = 2;
                    } else {
                        flag = 1;
                        oclockNumber = listCurrentKey[index] / 50.0f;
                    }
                }

            }
        }
        listFlag[index] = flag;
        listOffsetSound[index] = oclockNumber;
    }

    /**
     * Ends the string's bend if one is active and records code 2; the bend amount and level stay
     * until a finger lifts or a new bend starts.
     */
    public void createPointGuzheng(int indexListTouchKey, int currentNumberINdexKey, int y) {
        if (checkPointXValue[currentNumberINdexKey]) {
            checkPointXValue[currentNumberINdexKey] = false;
            setRectSizeKey(currentNumberINdexKey);
            recordEvent(2, indexListTouchKey, y, currentNumberINdexKey);
        }
    }

    /**
     * Scales x only by the zoom, so strings widen while heights stay fixed. The clip bounds saved
     * here convert later touch points into canvas space, so touch handling depends on a frame
     * having been drawn. The closing invalidate() schedules the next frame straight away, which
     * drives the frame-counted wobble and fade animations, so their speed follows the display's
     * frame rate.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScaleFactor, 1);
        clip = canvas.getClipBounds();
        drawAllGuzheng(canvas);
        RectF rectF = new RectF();
        paintGreen.setARGB(255, 0, 255, 0);
        paintGreen.setAlpha(100);
        paintGreen.setStrokeWidth(3.0f);
        rectF.top = rectPressKeyboard.left - 3;
        rectF.right = rectPressKeyboard.top - 3;
        rectF.bottom = rectPressKeyboard.right - 3;
        rectF.left = rectPressKeyboard.bottom - 3;
        canvas.restore();
        invalidate();
    }

    private void refeshView(){
        postInvalidate();
    }

    /**
     * Dispatches by action. A move updates every pointer, a lifting pointer clears all strings and
     * then resolves what it lifted over, and a landing pointer starts a touch by zone. Zones on
     * down are tested in order: the control strip in edit mode, the top touch strip when enabled,
     * then the key area outside the two bottom squares. Taps on the squares are only armed on down
     * and acted on at lift. It returns true on every path, so all later events of each pointer
     * arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PianoManager pianoManager = null;
        PianoRollView pianoRollView = null;
        if (ConstantGame.instancePianoActivity != null) {
            pianoManager = ConstantGame.instancePianoActivity.pianoManager;
            pianoRollView = ConstantGame.instancePianoActivity.pianoRollView;
        }
        int keyAction = event.getAction();
        // get index finger
        int indexFinger = (keyAction >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0xFF;

        switch ((keyAction) & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                final int pointCount = event.getPointerCount();
                for (int i = 0; i < pointCount; i++) {
                    // Converts to canvas space: undoes the zoom, which scales x only, and adds the
                    // scrolled clip offset.
                    int movingX = (int) (event.getX(i) / mScaleFactor + clip.left);
                    int movingY = (int) (event.getY(i) + clip.top);
                    int currentNumberINdexKey = getKeyNumberFromPointInput(movingX, movingY);
                    if (currentNumberINdexKey >= 0) {
                        // Any pointer over a visible string restarts that string's wobble on every
                        // move event; the relative index is shifted back to an absolute one.
                        listCurrentValuePressKey[currentNumberKey +currentNumberINdexKey] = 4;
                    }
                    // Outside play-along mode the piano manager is told of a press for each
                    // pointer on every move.
                    if (pianoManager != null && pianoManager.getPlayMode() != PianoManager.PlayMode.PLAY_ALONG) {
                        pianoManager.callPressDownNote();
                    }
                    // each pointer's moves are tracked in its own touch slot, the one touch-down
                    // gave it
                    if (movingX == listLastTouchX[i] && movingY == listLastTouchY[i]) {
                        continue;
                    }
                    if (checkValues[i]) {
                        int pos = listSlotKey[i];

                        boolean checkPress = false;
                        // A slide from the strings leaves its string when it enters the bend area.
                        if (!checkValue2[i] && ((IS_SHOW_LUYEN && (mHeight - movingY) <= 370) || (!IS_SHOW_LUYEN && (mHeight - movingY) < listCurrentKey[pos] + 120))) {
                            checkPress = true;
                        } else {
                            // A held slide also leaves its string when it moves off the string's
                            // rect or onto either bottom square.
                            if (!isContainRect(movingX, movingY, listRectSizeKey[pos])) {
                                checkPress = true;
                            } else {
                                if (isContainRect(movingX, movingY, rectLineKeyboard)) {
                                    checkPress = true;
                                }
                                else if (isContainRect(movingX, movingY, rectPressKeyboard)) {
                                    checkPress = true;
                                }
                                else if (checkSetValue) {
                                    isContainRect(movingX, movingY, rectRoundKeyboard);
                                } else {
                                    if (rectKeyEqualRectTouch) {
                                        isContainRect(movingX, movingY, rectRoundTouch);
                                    }
                                }
                            }
                        }
                        // Leaving the held string ends this pointer's slot. A bend is closed, or,
                        // outside luyen mode, the string now under the finger is plucked unless it
                        // is already vibrating.
                        if (checkPress) {
                            float yyyy = mHeight;
                            int valueRect3 = listTouch3[i];
                            int valueRect4 = listTouch2[i];
                            initKeyboardGZ(i);
                            if (checkValue2[i]) {
                                createPointGuzheng(i, pos, movingY);
                            } else {
                                if (!IS_SHOW_LUYEN) {
                                    if (currentNumberINdexKey >= 0) {
                                        if (!(checkCurrentNumberKey[currentNumberINdexKey] && listVibrationKey[currentNumberINdexKey] > 0)) {
                                            checkInput(false, currentNumberINdexKey, movingX, movingY);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Dragging in the control strip in edit mode, after a down inside the
                    // selection box, shifts mCurrentKey and mNumberKey by one string for each drag
                    // of more than valueHeight in y from mPointY, within 0..20. The box moves, the
                    // anchor moves to the new y, and setVariableCountKey re-lays out from the new
                    // start, clamping it.
                    if (isContainRect(movingX, movingY, rectRoundKeyboard) && checkSetValue) {
                        if (checkSetValueSize) {
                            int valueKey = movingY - mPointY;
                            int pdKey = 1;
                            if (valueKey < 0) {
                                valueKey = valueKey * -1;
                                pdKey = pdKey * -1;
                            }
                            if (valueKey > valueHeight) {
                                if (pdKey > 0) {
                                    if (mNumberKey < 20) {
                                        mCurrentKey++;
                                        mNumberKey++;
                                    }
                                } else {
                                    if (mCurrentKey > 0) {
                                        mCurrentKey--;
                                        mNumberKey--;
                                    }
                                }
                                rectSizeCanvas.top = heightKey + valueHeight * mCurrentKey - 3;
                                rectSizeCanvas.bottom = heightKey + valueHeight * (mNumberKey + 1) + 3;
                                mPointY = movingY;
                                currentNumberKey = mCurrentKey;
                                numberKeyboards = mNumberKey;
                                setVariableCountKey(valueViewCount, currentNumberKey);
                            }
                        }
                    } else {
                        // With the top strip enabled, moves inside it are ignored and leave the
                        // last position unchanged.
                        if (rectKeyEqualRectTouch) {
                            if (isContainRect(movingX, movingY, rectRoundTouch)) {
                                continue;
                            }
                        }
                        if (!isContainRect(movingX, movingY, rectPressKeyboard)) {
                            if (!isContainRect(movingX, movingY, rectLineKeyboard)) {
                                if (isContainRect(movingX, movingY, rectKeyboard)) {
                                    // Slides within the key area are credited to the pointer's
                                    // slot.
                                    touchLuyenKey(i, movingX, movingY);
                                }
                            }
                        }
                        listLastTouchX[i] = movingX;
                        listLastTouchY[i] = movingY;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Coordinates of the lifting pointer, taken by its index in the event.
                int movingX = (int) (event.getX(indexFinger) / mScaleFactor + clip.left);
                int movingY = (int) (event.getY(indexFinger) + clip.top);
                // thả tay
                if (pianoRollView != null) {
                    pianoRollView.isTouch = false;
                }
                // Any finger lifting clears the bend, slide and animation state of every string,
                // not only the one under that finger, along with the piano roll's press marks.
                for (int i = 0; i < 21; i ++) {
                    listCurrentValuePressKey[i] = 0;
                    listVibrationKey[i] = 0;
                    listAlphaCurrentKey[i] = 0;
                    checkCurrentNumberKey[i] = false;
                    listValueDefaultKey[i] = -1;
                    listCheckInputFile[i] = false;
                    checkPointXValue[i] = false;
                    listCurrentKey[i] = 0;
                    listCheckNumberKey[i] = false;
                    listCheckValueInput[i] = false;
                    listFlag[i] = 0;
                    listOffsetSound[i] = 0;
                    checkValue3[i] = false;
                    if (ConstantGame.instancePianoActivity != null) {
                        pianoRollView.listPressKeys[i] = -1;
                    }
                }
                checkIsDrawDefaultKey = false;
                // In luyen mode the lift point is handled like a landing, so it can start a bend
                // or anchor a slide there.
                if (IS_SHOW_LUYEN) {
                    touchIndexKey(indexFinger, movingX, movingY);
                }
                // All zone handling below runs only when the lift point lies inside a visible
                // string's rect, the control strip and corner squares included.
                int currentNumberINdexKey = getKeyNumberFromPointInput(movingX, movingY);
                if (currentNumberINdexKey >= 0) {
                    checkCurrentNumberKey[currentNumberINdexKey] = false;
                    if (ConstantGame.instancePianoActivity != null) {
                        pianoRollView.listPressKeys[currentNumberINdexKey] = -1;
                    }
                    // The breaks in these branches leave the switch, so these lifts skip the final
                    // ACTION_UP reset and performClick below.
                    if (isContainRect(movingX, movingY, rectRoundKeyboard) && checkSetValue) {
                        if (checkSetValueSize) {
                            rectSizeCanvas.top = heightKey + valueHeight * mCurrentKey - 3;
                            rectSizeCanvas.bottom = heightKey + valueHeight * (mNumberKey + 1) + 3;
                            mPointY = movingY;
                            currentNumberKey = mCurrentKey;
                            numberKeyboards = mNumberKey;
                            setVariableCountKey(valueViewCount, currentNumberKey);
                            checkSetValueSize = false;
                            break;
                        }
                    } else if (rectKeyEqualRectTouch && isContainRect(movingX, movingY, rectRoundTouch)) {
                        // A lift in the top strip does nothing beyond the reset above.
                        if (checkRectTouch) {

                        }
                    } else if (!isContainRect(movingX, movingY, rectPressKeyboard)) {
                        if (!isContainRect(movingX, movingY, rectLineKeyboard)) {
                            // A lift on a string plucks it, or ends a vibration owned by that
                            // index, through checkInput.
                            if (isContainRect(movingX, movingY, rectKeyboard)) {
                                checkInput(true, currentNumberINdexKey, movingX, movingY);
                                break;
                            }
                        } else if (checkLineKey) {
                            // A tap on the bottom-left square only turns the top strip on; nothing
                            // here turns it off.
                            if (!rectKeyEqualRectTouch) {
                                rectKeyEqualRectTouch = true;
                                setValueKeyboard(rectKeyEqualRectTouch);
                            }
                            checkLineKey = false;
                            break;
                        }
                    } else if (checkPressKeyboard) {
                        // A tap on the bottom-right square toggles the control strip's edit mode.
                        checkSetValue = !checkSetValue;
                        checkPressKeyboard = false;
                        break;
                    }
                }
                // ACTION_UP means the last finger has lifted: the state is cleared a second time
                // and performClick reports the gesture.
                if (keyAction == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < 21; i ++) {
                        listCurrentValuePressKey[i] = 0;
                        listVibrationKey[i] = 0;
                        listAlphaCurrentKey[i] = 0;
                        checkCurrentNumberKey[i] = false;
                        listValueDefaultKey[i] = -1;
                        listCheckInputFile[i] = false;
                        checkPointXValue[i] = false;
                        listCurrentKey[i] = 0;
                        listCheckNumberKey[i] = false;
                        listCheckValueInput[i] = false;
                        listFlag[i] = 0;
                        listOffsetSound[i] = 0;
                        checkValue3[i] = false;
                    }
                    performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                movingX = (int) (event.getX(indexFinger) / mScaleFactor + clip.left);
                movingY = (int) (event.getY(indexFinger) + clip.top);
                // actionDown
                currentNumberINdexKey = getKeyNumberFromPointInput(movingX, movingY);
                if (currentNumberINdexKey >= 0) {

                    // The string is marked pressed and unfocused on the piano roll. Outside
                    // play-along mode, the first MIDI note mapped to it that has not been played
                    // yet is scored at velocity 127, and its focus entries are cleared.
                    if (pianoRollView != null) {
                        pianoRollView.listPressKeys[currentNumberINdexKey] = 1;
                        pianoRollView.isTouch = true;
                        pianoRollView.listCheckFocusTouchs[currentNumberINdexKey] = false;
                    }
                    if (pianoManager != null && pianoManager.getPlayMode() != PianoManager.PlayMode.PLAY_ALONG) {
                        IndexKeyMidiNoteEntity indexKey = getMidiNoteFromMidiNoteIndexKey(currentNumberINdexKey);
                        if (indexKey != null) {
                            pianoManager.setScoreKeyPress(indexKey.getMidiNote(), 127, false);
                        }
                        pianoManager.listNumberNoteFocusKeys[currentNumberINdexKey] = null;
                        pianoManager.listMidiNoteFocusTouchs[currentNumberINdexKey] = -1;
                    }
                }
                if (pianoManager != null && pianoManager.getPlayMode() != PianoManager.PlayMode.PLAY_ALONG) {
                    pianoManager.callPressDownNote();
                }
                if (isContainRect(movingX, movingY, rectRoundKeyboard) && checkSetValue) {
                    // Resizing starts only from a down inside the selection box, saving the
                    // current window and the down y.
                    if (isContainRect(movingY, movingX, rectSizeCanvas)) {
                        checkSetValueSize = true;
                        mPointY = movingY;
                        mCurrentKey = currentNumberKey;
                        mNumberKey = numberKeyboards;
                    }
                } else if (rectKeyEqualRectTouch && isContainRect(movingX, movingY, rectRoundTouch)) {
                    checkRectTouch = true;
                } else if (!isContainRect(movingX, movingY, rectPressKeyboard)) {
                    if (!isContainRect(movingX, movingY, rectLineKeyboard)) {
                        if (isContainRect(movingX, movingY, rectKeyboard)) {
                            touchIndexKey(indexFinger, movingX, movingY);
                        }
                    } else {
                        // checkLineKey here and checkPressKeyboard below are consumed in
                        // ACTION_UP.
                        checkLineKey = true;
                    }
                } else {
                    checkPressKeyboard = true;
                }
                break;
        }
        return true;
    }

    /**
     * Returns the first piano-roll mapping for this string whose MIDI note pianoPlaying has not
     * marked as played, or null. It reads the activity without a null check; onTouchEvent calls it
     * only when a piano manager came from that activity.
     */
    private IndexKeyMidiNoteEntity getMidiNoteFromMidiNoteIndexKey(int indexKeyX) {
        MainActivity pianoActivity = ConstantGame.instancePianoActivity;
        ArrayList<IndexKeyMidiNoteEntity> listIndexMidiNotes = pianoActivity.pianoRollView.listIndexMidiNotes;
        for (int i = 0; i < listIndexMidiNotes.size(); i ++) {
            IndexKeyMidiNoteEntity indexKeyMidiNoteEntity = listIndexMidiNotes.get(i);
            if (indexKeyMidiNoteEntity.getIndexKey() == indexKeyX && !pianoActivity.pianoManager.pianoPlaying.wasNotePlayed(indexKeyMidiNoteEntity.getMidiNote())) {
                return indexKeyMidiNoteEntity;
            }
        }
        return null;
    }

    private int valueOS;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Unloads every sample and releases the pool, then removes a pending return runnable so it
     * does not run on the detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < 21; i++) {
            soundPool.unload(arrayLoadSound[i]);
        }
        soundPool.release();
        handlerReturnDefaultKeyboardGZ.removeCallbacks(runnableReturnDefaultKeyboardGZ);
        removeCallbacks(() -> scroll(progress));
        System.gc();
        System.runFinalization();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Returns true on every call, so each caller that tests it takes its enabled path.
     */
    public boolean isCheckTrue() {
        return true;
    }

    @Override
    public void surfaceChanged(
            SurfaceHolder holder,
            int format,
            int width,
            int height) {
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /* Variables Luyen */
    public int[] listRecordAction;
    /**
     * Together with listRecordAction, listRecordScaledY and listRecordKey it forms parallel arrays
     * holding one entry per recorded event, filled up to recordCount.
     */
    public int[] listRecordSlot;
    /**
     * Slide trail per string: up to 40 y samples, oldest first; listVibrationKey holds how many
     * are in use.
     */
    private int[][] listTwoArrayVibration;
    private boolean[] checkPressKey;
    public int[] listVibrationKey;
    /**
     * Bend level per string, 0..4, chosen by initValueGuzheng.
     */
    private int[] listFlag;
    public float[] listRecordScaledY;
    private int[] listPointX;
    /**
     * Bend anchor y; checkAreaLuyen and createPointAndSound index it by string, the slide handlers
     * by touch slot.
     */
    private int[] listPointY;
    /**
     * Slot that began the bend on each string, or -1 when none did.
     */
    private int[] listWhichs;
    /**
     * Per touch slot: the slot is active; checkValue2 marks a slot that holds a bend.
     */
    public boolean[] checkValues;
    public boolean[] checkValue2;
    private boolean[] checkValue3;
    /**
     * Slot that owns each string's vibration, -1 when none; only the owner extends the trail or
     * stops it on release.
     */
    private int[] listValueDefaultKey;
    /**
     * Wobble count per string: 4 after a pluck, counted down by drawAllGuzheng;
     * listCheckCurrentValuePress is its alternating phase.
     */
    public int[] listCurrentValuePressKey;
    public int[] listRecordKey;
    /**
     * y of the last pluck on each string, where the fade highlight is drawn.
     */
    private int[] listSizeNotePress;
    /**
     * Fade counter per string, set to 20 frames by a pluck.
     */
    public int[] listAlphaCurrentKey;
    private boolean[] listCheckValueInput;
    public boolean[] listCheckCurrentValuePress;
    /**
     * Per string: a bend is in progress.
     */
    public boolean[] checkPointXValue;
    private int[] listPointIndexFind;
    /**
     * Per string: a slide slot has claimed it and anchored its start before any vibration begins.
     */
    private boolean[] listCheckCurrentNumberKey;
    public int[] listCurrentNumberKey;
}
