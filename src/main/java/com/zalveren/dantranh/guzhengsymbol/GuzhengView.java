/*
 * Draws a horizontally zoomable row of 21 vertical strings and turns multi-touch into plucks,
 * pitch bends and slide vibrations, playing one SoundPool sample per string. On its first pass,
 * onMeasure sizes the view and calls loadInitFirtGZ, which builds the layout rects, the per-string
 * and per-pointer arrays and the sounds; setVariableCountKey places each string's x center in
 * listSpaceHeight. onDraw scales the canvas by mScaleFactor, draws through drawAllGuzheng and
 * calls invalidate again, so per-frame countdowns such as the string wobble and the press flash
 * advance once per frame. onTouchEvent maps each pointer through that scale and the clip bounds
 * onDraw saved, then routes down, move and up events to touchIndexKey, touchLuyenKey and
 * checkInput, which share per-string state (bend level, vibration history, owning pointer) and
 * per-pointer slot arrays. When ConstantGame.instancePianoActivity is set, touches also clear
 * focus flags, report scores and highlight strings in its piano roll.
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
import com.midilibsheetmusic.MidiNote;

import java.util.ArrayList;

public class GuzhengView extends View implements SurfaceHolder.Callback {
    /**
     * Per string: set on the first slide contact in touchLuyenKey or pressVibrationKey, and
     * cleared once that slide has moved far enough to start a vibration, or when checkInput plucks
     * the string.
     */
    private boolean[] listCheckCurrentNumberKey;
    public boolean checkRectTouch;
    private boolean isRecording;
    public boolean checkValueBytes;
    public boolean checkIsError;
    public boolean checkIsDrawing;
    public boolean[] listCheckCurrentValuePress;//kiem tra tai moi key co value press tiep theo hay khong
    public boolean checkIsDrawCurrent;
    public boolean checkIsDrawDefaultKey;//kiem tra co phim default tra ve vi tri ban dau
    /**
     * Per string: true from the moment a touch lands in the bend zone (checkAreaLuyen) until
     * createPointGuzheng ends the bend or the last finger lifts; createPointAndSound ignores
     * strings where it is false.
     */
    public boolean[] checkPointXValue;
    /**
     * Per pointer slot: true while resetCheckFalse has bound the slot to a string in listSlotKey;
     * initKeyboardGZ clears it, and ACTION_MOVE only runs its leave-the-string check for bound
     * slots.
     */
    public boolean[] checkValues;
    /**
     * Per pointer slot: true when the slot started in the bend zone. A slot that leaves its string
     * with this flag set ends the bend rather than plucking.
     */
    public boolean[] checkValue2;
    private boolean[] checkValue3;
    public boolean checkLineKey;
    public boolean checkSetValue;

    public boolean rectKeyEqualRectTouch;
    /**
     * Per string: true while the string is vibrating from a slide. drawAllGuzheng draws ripples
     * when this is set or history remains, and checkInput uses it to decide between plucking and
     * stopping the vibration.
     */
    public boolean[] checkCurrentNumberKey;
    public boolean checkPressKeyboard;
    public boolean checkSetValueSize;
    public Handler handlerReturnDefaultKeyboardGZ;
    public Runnable runnableReturnDefaultKeyboardGZ;

    /**
     * Per string bend level 0 to 4, set by initValueGuzheng(int) from listCurrentKey;
     * getSoundValueGZ turns it into a playback rate and drawLabelTexts colors a label green when
     * it is 2 or 4.
     */
    private int[] listFlag;
    private int[] listWhichs;
    private long currentValueMilis;
    public int indexValueBytes;
    public int valueViewCount;
    public int currentNumberKey;
    public int numberKeyboards;
    private int[] listPointIndexFind;
    private int bottomWidthPressKeyboard;//chieu rong cua view khi measure
    private int rightHeightPressKeyboard;//chieu cao cua view khi measure
    public int[] listNumberKey;
    private int valueOS;

    public int[] listSpaceHeight;// mang chua vi tri X cua moi key
    public Rect[] listRectSizeKey;
    private int[] listValueKey;
    private int currentViewCount;
    public int[] listCurrentNumberKey;
    /**
     * Per string press-flash countdown: checkInput and pressTouchLoadSound set it to 20, and
     * drawAllGuzheng subtracts one per frame and fades the flash alpha with it.
     */
    public int[] listAlphaCurrentKey;
    /**
     * Per string bend amount in pixels, 0 to 140: the finger's upward travel since the bend
     * started. The pad is drawn 120 plus this value tall, and the bend-zone test uses the same
     * height.
     */
    public int[] listCurrentKey;
    public int[] listRecordKey;
    public int[] listCurrentValuePressKey;//mang chua gia tri khi click hoac keo tay
    public int rightHozKey;
    public int heightKey;
    public int mPointY;
    public int currentDraw;
    public int recordCount;

    private Rect clip;
    public Rect rectSizeCanvas;
    public Rect rectKeyboard;//kich thuoc view ban phim
    public Rect rectLineKeyboard;
    public Rect rectPressKeyboard;
    public Rect rectRoundTouch;
    public Rect rectRoundKeyboard;

    /**
     * Buffers indexed by recordCount that recordEvent fills while recording; every one of them
     * must hold the 50000 events recordEvent allows.
     */
    public long[] listRecordTimeDelta;
    public long timeDelayDefaultKey;
    public float offsetValue;
    private float offsetHeight;
    public float[] listVolumeKey;
    private float[] listOffsetSound;
    public float mHeight;
    /**
     * Per string: the y where the current slide first touched it. Ripple widths in drawAllGuzheng
     * grow with distance from this y.
     */
    public int[] listOffsetVolumeKey;
    public boolean[] listCheckNumberKey;
    public boolean[] listCheckInputFile;
    public float[] listRecordScaledY;
    public int[] listRecordAction;
    public int[] listRecordSlot;
    public boolean[] listCheckValue5K;
    private boolean[] listCheckValueInput;
    public boolean[] listCheckVibrated;
    /**
     * Per string: the pointer slot whose movement feeds this string's vibration history, or -1
     * when no slot owns it. Only that slot's further moves call setValueVibrationKey.
     */
    private int[] listValueDefaultKey;
    private boolean[] checkPressKey;
    /**
     * Per string: how many y values in listTwoArrayVibration are live, from 0 up to 40. Lifting a
     * finger sets it to 0, which stops the ripples.
     */
    public int[] listVibrationKey;
    public int valueOffsetKey;
    public void setStatusShowLuyen(boolean isShow){
        IS_SHOW_LUYEN = isShow;
    }
    private int[] listSizeNotePress;// mang chua vi tri Y khi phim duoc press
    public Paint paintLineKeyboard;
    public int valueHeight;
    private int currentSoundPool;
    /**
     * Per pointer slot: the string index the slot is bound to, valid only while checkValues for
     * that slot is true.
     */
    public int[] listSlotKey;
    public int[] listTouch2;
    public int[] listTouch3;
    public int[] listLastTouchX;
    public int[] listLastTouchY;
    public int mCurrentKey;
    public int mNumberKey;

    /**
     * Ring of the last 20 SoundPool stream ids, with listIDSoundPool holding the string of each.
     * currentSoundPool is the next write position. createPointAndSound walks this ring to re-rate
     * a bent string's sounding streams.
     */
    private int[] listIDSoundPoolPlay;
    private int[] listIDSoundPool;

    /**
     * SoundPool sample ids filled by loadInitSoundGame, indexed by string 0 to 20.
     */
    private int[] arrayLoadSound;
    private int progress = 0;
    private int minRange = 0;
    private int maxScrollAuto = 0;
    private int[] listPointX;
    private int[] listPointY;
    private SoundPool soundPool;//he thong phat sound

    private int[][] listTwoArrayVibration;//mang 2 chieu chua cac gia tri toa do Y

    private Paint paintLineBlack;
    private Paint paintHozKey;
    private Paint paintPressKeyboard;
    private Paint paintBlueKeyboard;
    private Paint paintDefaultKeyBoard;
    private Paint paintGreen;
    private Paint paintFocusTouchKey;

    /**
     * When true, the bend zone grows to the 370 px above the bottom, guide lines are drawn, and
     * each string gets two extra labels; on lift, touchIndexKey also runs.
     */
    public boolean IS_SHOW_LUYEN = false;
    private boolean isLoadStartGame = false;
    public static final boolean[] IS_WHITE_KEY = new boolean[]{
            true, false, true, false, true, true, false, true, false, true, false, true
    };
    /**
     * String index j gets the accent color when j % 5 equals WHITE_KEY + 3, that is strings 3, 8,
     * 13 and 18.
     */
    public final int WHITE_KEY = 0;
    Handler mHandlerInitGame = new Handler();
    public ArrayList<GuzhengKey> listGuzhengKey = new ArrayList<GuzhengKey>();
    Context context;
    private String TAG_LOG = "Guzheng Symbol";
    /**
     * When true, setSoundPoolGuzheng plays at rate 1.122462 whatever the string's bend level.
     */
    public boolean isLuyenKey7 = false;
    public GuzhengView(Context context) {
        this(context, null);
    }

    public GuzhengView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Width is taken as offered, and height is a share of the offered height that depends on
     * ConstantGame.TypeSelectDanhMucLoaiDan. For example, 1900 px offered gives 1000 for NORMAL
     * (divided by 1.9), 1900 for DANDON and 863 for DANDOI (divided by 2.2). For any other type
     * the height keeps its previous value.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bottomWidthPressKeyboard = MeasureSpec.getSize(widthMeasureSpec);// width
        if(ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.NORMAL) {
            rightHeightPressKeyboard = (int) (MeasureSpec.getSize(heightMeasureSpec) / 1.9f);
            this.mHeight = rightHeightPressKeyboard;
        }
        else if(ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.DANDON) {
            rightHeightPressKeyboard = MeasureSpec.getSize(heightMeasureSpec);
            this.mHeight = rightHeightPressKeyboard;
        }
        else if (ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.DANDOI) {
            rightHeightPressKeyboard = (int) (MeasureSpec.getSize(heightMeasureSpec) / 2.2f);
            this.mHeight = rightHeightPressKeyboard;
        }
        // Setup runs only on the first measure and uses the size from that pass. Later measures
        // change the measured dimension but do not rebuild the rects or string positions.
        if(!isLoadStartGame)
        {
            loadInitFirtGZ();
            isLoadStartGame = true;
        }
        setMeasuredDimension(bottomWidthPressKeyboard, rightHeightPressKeyboard);
    }

    /**
     * Rebuilds the layout rects from the current measured size, then recreates the paints and
     * per-string geometry arrays. The rects must exist first: createPaintVariable calls
     * setVariableCountKey, which reads rectKeyboard, and initSizeKey reads rectRoundKeyboard.
     */
    private void createInitGame()
    {
        // The press box and the line box are 56 px squares at the bottom corners. The round bar
        // runs between them. All are inset 3 px on the right and 1 px on the bottom. The touch
        // strip, which the line box turns on, is the round bar's twin along the top.
        rectPressKeyboard = new Rect(bottomWidthPressKeyboard - 3 - 56, rightHeightPressKeyboard - 1 - 56, bottomWidthPressKeyboard - 3, rightHeightPressKeyboard - 1);
        rectKeyboard = new Rect(0, 0, bottomWidthPressKeyboard - 3, rightHeightPressKeyboard - 1);
        rectRoundKeyboard = new Rect(57, rightHeightPressKeyboard - 1 - 56, bottomWidthPressKeyboard - 3 - 1 - 56, rightHeightPressKeyboard - 1);
        rectLineKeyboard = new Rect(0, rightHeightPressKeyboard - 1 - 56, 56, rightHeightPressKeyboard - 1);
        rectRoundTouch = new Rect(57, 0, bottomWidthPressKeyboard - 3 - 1 - 56, 56);
        createPaintVariable();// khoi tao mang bien cho ban phim
        initSizeKey();
        setValueKeyboard(this.rectKeyEqualRectTouch);// kich thuoc View ban phim
    }

    /**
     * One-time setup run from the first onMeasure. The order matters: the rects come before
     * createPaintVariable because its setVariableCountKey call measures rectKeyboard; offsetValue
     * is set before initValueGuzheng derives timeDelayDefaultKey from it; and initSizeKey comes
     * after the visible range is fixed.
     */
    private void loadInitFirtGZ()
    {
        handlerReturnDefaultKeyboardGZ = new Handler();
        runnableReturnDefaultKeyboardGZ = new RunnableDefaultKeyboardGuzheng(this);

        currentViewCount = 21;
        valueViewCount = currentViewCount;
        currentNumberKey = 0;
        numberKeyboards = 21;
        // Drives timeDelayDefaultKey in initValueGuzheng: 1000 / 16 gives a 62 ms delay before the
        // return-to-default runnable fires.
        offsetValue = 1000.0f;
        loadInitSoundGame(context, 1.0f);
        valueOS = 2;

        rectPressKeyboard = new Rect(bottomWidthPressKeyboard - 3 - 56, rightHeightPressKeyboard - 1 - 56, bottomWidthPressKeyboard - 3, rightHeightPressKeyboard - 1);
        rectKeyboard = new Rect(0, 0, bottomWidthPressKeyboard - 3, rightHeightPressKeyboard - 1);
        rectRoundKeyboard = new Rect(57, rightHeightPressKeyboard - 1 - 56, bottomWidthPressKeyboard - 3 - 1 - 56, rightHeightPressKeyboard - 1);
        rectLineKeyboard = new Rect(0, rightHeightPressKeyboard - 1 - 56, 56, rightHeightPressKeyboard - 1);
        rectRoundTouch = new Rect(57, 0, bottomWidthPressKeyboard - 3 - 1 - 56, 56);

        paintGreen = new Paint();
        paintGreen.setAntiAlias(true);
        paintGreen.setStyle(Paint.Style.STROKE);
        checkSetValue = false;
        paintDefaultKeyBoard = new Paint();
        paintDefaultKeyBoard.setAntiAlias(true);

        createPaintVariable();// khoi tao bien
        createValueInitInput();
        initFlagCreateValue();
        initValueGuzheng();//khoi tao info dan tranh
        initSizeKey();
        paintLineKeyboard = new Paint();
        paintLineKeyboard.setAntiAlias(true);
        paintLineKeyboard.setARGB(255, 255, 255, 255);
        paintLineKeyboard.setStrokeWidth(2);

        setValueKeyboard(this.rectKeyEqualRectTouch);// kich thuoc View ban phim
    }

    /**
     * Maps 29 note positions (four groups of the numbers 1 to 7, plus a final 1) onto the 21
     * strings. Each position gets {0, left, right} from its string's center plus or minus
     * rightHozKey, and listGuzhengKey is rebuilt with a rect from y 40 to 150. Without string
     * positions every entry stays {0, 0}. Example: positions 3 and 4 (notes 4 and 5) both use
     * string 3, and position 28 uses string 20.
     */
    public int[][] calculateKeyPositionNews() {
        int[][] listGuzhengKeyPosition = new int[29][2];
        if(listSpaceHeight !=null)
        {
            ArrayList<Integer> listKeys = new ArrayList<Integer>();
            for (int i = 1; i <5; i++){
                for (int j = 1; j < 8; j++) {
                    listKeys.add(j);
                }
            }
            listKeys.add(1);
            listGuzhengKey = new ArrayList<GuzhengKey>();
            int indexVTKey = 0;
            for (int i = 0; i < 29; i++){
                int value = listKeys.get(i);
                float valuePoint = listSpaceHeight[indexVTKey];
                int winPosition[] = {0,(int)(valuePoint - rightHozKey), (int)(valuePoint + rightHozKey)};
                listGuzhengKeyPosition[i] = winPosition;
                Rect rectNoteKey = new Rect((int)(valuePoint - rightHozKey), 40, (int)(valuePoint + rightHozKey),150);
                GuzhengKey key = new GuzhengKey(i, rectNoteKey);
                listGuzhengKey.add(key);
                // notes 4 and 7 have no string of their own
                if(value !=4 && value !=7){
                    indexVTKey++;
                }
            }
        }
        return listGuzhengKeyPosition;
    }

    public float mScaleFactor = 1.4f;
    private float minScaleZoom = 1.0f;
    private float maxScaleZoom = 2.0f;

    /**
     * Raises the zoom by valueZoom but caps it at maxScaleZoom. For example, 1.4 plus 0.7 gives
     * 2.0, not 2.1.
     */
    public void pressZoomIn(float valueZoom){
        if(mScaleFactor + valueZoom >= maxScaleZoom){
            mScaleFactor = maxScaleZoom;
        }else{
            mScaleFactor += valueZoom;
        }
        refeshView();
    }

    /**
     * Lowers the zoom by valueZoom but never below minScaleZoom, then posts a redraw.
     */
    public void pressZoomOut(float valueZoom){
        if(mScaleFactor - valueZoom <= minScaleZoom){
            mScaleFactor = minScaleZoom;
        }else{
            mScaleFactor -= valueZoom;
        }
        refeshView();
    }
    /**
     * Turns a 0 to 100 percentage into a horizontal scroll offset across the zoomed width beyond
     * one screen. Example: full width 2000 and view 1000 at progress 25 gives offset 250. The
     * visible window minRange to maxScrollAuto, which autoScrollNew tests against, becomes 250 to
     * 1250.
     */
    public void scroll(int progress) {
        int vt = 0;
        if(progress != 0) {
            if (progress != 100) {
                vt = (int) (((float) progress / 100.0f) * (getFullWidthGZ() - getLayoutOctaveWidthGZ()));
            } else {
                vt = getFullWidthGZ() - getLayoutOctaveWidthGZ();
            }
        }
        currentDraw = vt;
        minRange = vt;
        maxScrollAuto = vt+bottomWidthPressKeyboard;
        scrollTo(vt, 0);
        this.progress = progress;
    }
    /**
     * At zoom 1 the content is exactly one view wide. Otherwise imin and imax are both the first
     * string's center, so leng is one string's width (2 * rightHozKey), plus 10 px per string,
     * times the zoom. Example: rightHozKey 23 at zoom 1.4 gives (int)(46*1.4*21) + (int)(14*21) =
     * 1352 + 294 = 1646.
     */
    public int getFullWidthGZ() {
        if(mScaleFactor == 1f) return bottomWidthPressKeyboard;
        int imin = listSpaceHeight[0];
        int imax = listSpaceHeight[0];
        int leng = (( imax + rightHozKey ) - ( imin - rightHozKey ));
        int countKey = 21;
        return (int) (((leng * mScaleFactor) * countKey)) + (int) ((10 * mScaleFactor) * countKey);
    }
    public int getLayoutOctaveWidthGZ() {
        return bottomWidthPressKeyboard;
    }
    public float getScaleZoomPiano() {
        return mScaleFactor;
    }
    /**
     * Binds pointer slot touch to string value. It records whether the slot began in the bend zone
     * (value2), the value3 flag, and the x and y of the contact. Slots outside 0 to 20 are
     * ignored.
     */
    private void resetCheckFalse(int touch, int value, boolean value2, boolean value3, int toa_do_x, int toa_do_y) {
        if (touch < 0 || touch >= 21)
            return;
        checkValues[touch] = true;
        listSlotKey[touch] = value;
        checkValue2[touch] = value2;
        checkValue3[touch] = value3;
        listTouch2[touch] = toa_do_x;
        listTouch3[touch] = toa_do_y;
    }
    //load sound dan tranh
    private void loadInitSoundGame(Context context, float amplitude){
        int[] listAll = new int[]{
                R.raw.guzheng_1_1, R.raw.guzheng_1_2, R.raw.guzheng_1_3, R.raw.guzheng_1_5, R.raw.guzheng_1_6,
                R.raw.guzheng_2_1, R.raw.guzheng_2_2, R.raw.guzheng_2_3, R.raw.guzheng_2_5, R.raw.guzheng_2_6,
                R.raw.guzheng_3_1, R.raw.guzheng_3_2, R.raw.guzheng_3_3, R.raw.guzheng_3_5, R.raw.guzheng_3_6,
                R.raw.guzheng_4_1, R.raw.guzheng_4_2, R.raw.guzheng_4_3, R.raw.guzheng_4_5, R.raw.guzheng_4_6,
                R.raw.guzheng_5_1
        };

        // arrayLoadSound[i] holds the sample for string i, so the sample list above must keep
        // exactly one entry per string in string order.
        arrayLoadSound = new int[listAll.length];
        // At most 10 streams sound at once on the music stream; further plays are left to
        // SoundPool to resolve.
        soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < listAll.length; i++) {
            arrayLoadSound[i] = soundPool.load(context, listAll[i], 1);
        }
    }

    /**
     * Draws each string in the visible range: guide lines, the wobbling string line, vibration
     * ripples, the press flash, the pad at the bottom whose height follows the bend, and labels.
     * It also steps the per-frame countdowns, which advance only because onDraw keeps
     * invalidating.
     */
    private void drawAllGuzheng(Canvas canvas) {
        float leftBoard = rectKeyboard.left;
        float rightBoard = rectKeyboard.right;
        RectF bottomBoard = new RectF();
        float rightHoz = rightHozKey / 4f;
        RectF bottomCenter = new RectF();
        PianoManager pianoManager = null;
        PianoRollView pianoRollView = null;
        if(ConstantGame.instancePianoActivity != null){
            pianoManager = ConstantGame.instancePianoActivity.pianoManager;
            pianoRollView = ConstantGame.instancePianoActivity.pianoRollView;
        }
        paintFocusTouchKey.setARGB(130, 113, 230, 179);
        //ve tung phim
        for (int j = 0; j < 21; j++) {
            // Strings outside currentNumberKey to numberKeyboards have their state cleared, and
            // any of pointer slots 0 to 9 bound to them are released. A string inside the range is
            // drawn only when its extent lies between half a zoomed view width left of currentDraw
            // and one view width right of it.
            if (j < currentNumberKey || j > numberKeyboards) {
                listAlphaCurrentKey[j] = 0;
                listVibrationKey[j] = 0;
                listCurrentValuePressKey[j] = 0;
                listCheckCurrentNumberKey[j] = false;
                checkCurrentNumberKey[j] = false;
                listCheckValueInput[j] = false;
                listValueDefaultKey[j] = -1;
                for (int i = 0; i < 10; i++) {
                    if (listSlotKey[i] == j) {
                        initKeyboardGZ(i);
                    }
                }
            } else if ((listSpaceHeight[j] - rightHozKey >= currentDraw - bottomWidthPressKeyboard * mScaleFactor / 2
                    && listSpaceHeight[j] + rightHozKey <= currentDraw + bottomWidthPressKeyboard)){
                paintLineKeyboard.setARGB(255, 64, 64, 64);
                if(IS_SHOW_LUYEN){
                    //draw line before note
                    canvas.drawLine(listSpaceHeight[j]-10, mHeight-170f, listSpaceHeight[j]-rightHoz, mHeight-170f, paintLineKeyboard);
                    canvas.drawLine(listSpaceHeight[j]-10, mHeight-190f, listSpaceHeight[j]-rightHoz, mHeight-190f, paintLineKeyboard);
                    //draw line after note
                    canvas.drawLine(listSpaceHeight[j]-10, mHeight-240f, listSpaceHeight[j]-rightHoz, mHeight-240f, paintLineKeyboard);
                    canvas.drawLine(listSpaceHeight[j]-10, mHeight-260f, listSpaceHeight[j]-rightHoz, mHeight-260f, paintLineKeyboard);
                }
                // Wobble trace: a pluck sets the counter to 4 with the flag true. Successive
                // frames then give moveKey -4, 3, -3, 2, -2, 1, -1, 0, because the flag flips
                // every frame and the counter drops on every second one.
                int moveKey = 0;
                //press long on screen the value note of key will increase
                if (listCurrentValuePressKey[j] > 0) {
                    listCheckCurrentValuePress[j] = !listCheckCurrentValuePress[j];
                    if (listCheckCurrentValuePress[j]) {
                        listCurrentValuePressKey[j]--;
                    }
                    moveKey = listCheckCurrentValuePress[j] ? listCurrentValuePressKey[j] : -listCurrentValuePressKey[j];

                }

                paintLineBlack.setStrokeWidth(5);
                paintLineBlack.setAlpha(250);
                // Without a piano roll, the line gets the fixed accent or plain color. With one,
                // the first focused string is drawn in the focus color instead.
                if(pianoRollView == null) {
                    if (j % 5 == WHITE_KEY + 3) {
                        paintLineBlack.setARGB(130, 202, 114, 227);
                    } else {
                        paintLineBlack.setARGB(130, 255, 255, 255);
                    }
                }else{
                    if(checkFocusTouchNoteFirst(pianoRollView, j)){
                        paintLineBlack.setARGB(130, 113, 230, 179);
                    }else{
                        if (j % 5 == WHITE_KEY + 3) {
                            paintLineBlack.setARGB(130, 202, 114, 227);
                        } else {
                            paintLineBlack.setARGB(130, 255, 255, 255);
                        }
                    }
                }
                canvas.drawLine(listSpaceHeight[j] + moveKey, leftBoard, listSpaceHeight[j] + moveKey, rightBoard, paintLineBlack);//vẽ key
                if (j % 5 == WHITE_KEY + 3) {
                    paintLineBlack.setARGB(130, 202, 114, 227);
                    paintHozKey.setARGB(130, 202, 114, 227);
                } else {
                    paintLineBlack.setARGB(130, 255, 255, 255);
                    paintHozKey.setARGB(130, 216, 216, 216);
                }
                if (checkCurrentNumberKey[j] || listVibrationKey[j] > 0) {
                    //ve cac hinh rung tren day dan
                    listCheckVibrated[j] = true;
                    // Ripple width for each stored y is its distance from the slide's start y
                    // (listOffsetVolumeKey), divided by the room left in that direction, times the
                    // string width, minus 6. Room is down to the keyboard bottom minus 4, or up to
                    // the pad top plus 4.
                    RectF value2 = new RectF();
                    float value_width;
                    int lengthVibration = listVibrationKey[j];
                    for (int i = 0; i < lengthVibration; i++) {
                        float vitriY = listTwoArrayVibration[j][i];
                        float distance = vitriY - listOffsetVolumeKey[j];
                        int range;
                        if (distance > 0) {
                            range = rectKeyboard.bottom - 4 - listOffsetVolumeKey[j];
                        } else {
                            distance = -distance;
                            range = listOffsetVolumeKey[j] - (listCurrentKey[j] + 124);
                        }
                        // Example: start 400, bottom 996, rightHozKey 23, ripple at 700 gives 300
                        // / 592 * 46 - 6 ≈ 17.3 px half-width. distance is a float, so the
                        // division keeps the fraction.
                        value_width = distance / range * (rightHozKey * 2) - 6;
                        // Older entries are fainter. With 40 entries, alpha runs from 30 for index
                        // 0 up to 176 for index 39.
                        paintHozKey.setAlpha((150 * i / lengthVibration) + 30);
                        value2.set(listSpaceHeight[j] - value_width, vitriY - 6, listSpaceHeight[j] + value_width, vitriY + 6);
                        canvas.drawRoundRect(value2, 3, 3, paintHozKey);
                    }
                }
                if (j % 5 == WHITE_KEY + 3) {
                    paintBlueKeyboard.setARGB(130, 202, 114, 227);
                    paintPressKeyboard.setARGB(130, 202, 114, 227);
                } else {
                    paintBlueKeyboard.setARGB(130, 252, 252, 253);
                    paintPressKeyboard.setARGB(130, 252, 252, 253);
                }
                int vitri;
                int vitri2;
                // The flash box is centered on the touch y and is 1.5 string widths above and
                // below, and two thirds of a string width left and right. For rightHozKey 23 that
                // is ±34 by ±15. Its alpha fades as 255 * remaining / 20, so the first frame draws
                // at 242.
                if (listAlphaCurrentKey[j] > 0) {
                    listAlphaCurrentKey[j]--;
                    vitri = 3 * rightHozKey / 2;
                    vitri2 = 2 * rightHozKey / 3;
                    bottomBoard.top = listSizeNotePress[j] - vitri;//up
                    bottomBoard.bottom = listSizeNotePress[j] + vitri;//down
                    bottomBoard.left = listSpaceHeight[j] - vitri2;//left
                    bottomBoard.right = listSpaceHeight[j] + vitri2;//right
                    paintPressKeyboard.setAlpha(255 * listAlphaCurrentKey[j] / 20);
                    canvas.drawRoundRect(bottomBoard, vitri2, vitri2, paintPressKeyboard);
                    // The pad alpha then follows the wobble counter: 4 gives 235 and 0 gives 128.
                    // Without a flash it stays at 100.
                    paintPressKeyboard.setAlpha(listCurrentValuePressKey[j] * 107 / 4 + 128);//alpha color
                } else {
                    listCheckValueInput[j] = false;
                    paintPressKeyboard.setAlpha(100);
                }

                vitri = rightHozKey;
                vitri2 = rightHozKey;
                bottomCenter.left = listSpaceHeight[j] - vitri;
                bottomCenter.right = listSpaceHeight[j] + vitri2;
                // The pad spans from 120 px plus the bend amount above the bottom to 20 px below
                // it, so bending a string visibly lengthens its pad. For example, a bend of 140
                // puts its top at mHeight - 260.
                bottomCenter.top = mHeight - (120 + listCurrentKey[j]);//up
                bottomCenter.bottom = mHeight + 20;//down
                if(pianoRollView == null) {
                    canvas.drawRoundRect(bottomCenter, 20, rightHozKey, paintPressKeyboard);
                }else{
                    if(checkFocusTouchNoteFirst(pianoRollView, j)){
                        canvas.drawRoundRect(bottomCenter, 20, rightHozKey, paintFocusTouchKey);
                    }else {
                        canvas.drawRoundRect(bottomCenter, 20, rightHozKey, paintPressKeyboard);
                    }
                }
                paintLineKeyboard.setARGB(255, 255, 255, 255);
                drawLabelTexts(canvas, listSpaceHeight[j] - 3, j);
            }

        }
    }
    /**
     * True only when indexPiano is the lowest-index string flagged in listCheckFocusTouchs. If
     * strings 2 and 5 are both flagged, only string 2 returns true.
     */
    private boolean checkFocusTouchNoteFirst(PianoRollView pianoRollView, int indexPiano){
        int findCheckTouch = -1;
        for(int m = 0; m < pianoRollView.listCheckFocusTouchs.length; m++){
            if(pianoRollView.listCheckFocusTouchs[m] == true){
                findCheckTouch = m;
                break;
            }
        }
        if (findCheckTouch != -1 && findCheckTouch == indexPiano) {
            return true;
        }
        return false;
    }
    /**
     * Draws a faint line from the top down to mYValue at every string center. It steps the same
     * wobble counters as drawAllGuzheng, so each call also advances that countdown.
     */
    public void drawLineNoteNew(Canvas canvas, float mYValue) {
        for (int i = 0; i < 21; i++) {
            float xValue = listSpaceHeight[i];
            if (listCurrentValuePressKey[i] > 0) {
                listCheckCurrentValuePress[i] = !listCheckCurrentValuePress[i];
                if (listCheckCurrentValuePress[i]) {
                    listCurrentValuePressKey[i]--;
                }
            }
            Paint paintLine2 = new Paint();
            paintLine2.setStrokeWidth(3.5f);
            paintLine2.setAlpha(280);
            if (i % 5 == WHITE_KEY + 3) {
                paintLine2.setARGB(30, 115, 214, 223);
            } else {
                paintLine2.setARGB(30, 255, 253, 251);
            }
            canvas.drawLine(xValue, 0, xValue, mYValue, paintLine2);//draw sóng trên từng key
        }
    }
    /**
     * Draws a number with dots at (x, y - 12) in text size 17. corner dots go below the number at
     * y - 8 and y - 4 when isTop is false, and above it at y - 26, y - 30 and so on when it is
     * true.
     */
    private void drawTextPointUpDown(Canvas canvas, float x, float y, int text, boolean isTop, int corner){
        paintLineKeyboard.setTextSize(17);
        if(!isTop){
            for (int j = 0; j < corner; j++) {
                canvas.drawPoint(x+3, y-(4 +(4*(1-j))), paintLineKeyboard);
            }
        }
        canvas.drawText(String.valueOf(text), x, y-12, paintLineKeyboard);
        if(isTop){
            for (int j = 0; j < corner; j++) {
                canvas.drawPoint(x+3, y-(26 +(4*(j))), paintLineKeyboard);
            }
        }
    }
    private void drawLabelTexts(Canvas canvas, float xValue, int id){
        // Strings are numbered in groups of five as 1, 2, 3, 5, 6. For example, id 13 gives 13 % 5
        // + 1 = 4, which the step below turns into 5.
        int valueNumber = ((id % 5) + 1);//number
        if(valueNumber >= WHITE_KEY + 4){
            valueNumber = valueNumber+1;
        }
        int corner;
        boolean isTop;
        // Dot count and side mark the octave. Ids 0 to 4 get 2 dots below, 5 to 9 one below, 10 to
        // 14 none, 15 to 19 one above, and 20 two above.
        if (id < 15) {
            corner = 2 - (id / 5);
            isTop = false;
        } else {
            corner = ((id - 15) / 5) + 1;
            isTop = true;
        }
        paintLineKeyboard.setARGB(255, 255, 255, 255);
        drawTextPointUpDown(canvas, xValue-20, mHeight -126, valueNumber, isTop, corner);
        int fl = 0;
        if(IS_SHOW_LUYEN) {
            // The two extra labels are drawn at mHeight - 164 and mHeight - 234. nextNumber tracks
            // when they pass 7, so the dots shift an octave: for id 14 (6, no dots below), the
            // second label is drawn with one dot above.
            int nextNumber = valueNumber;
            for (int i = 0; i < 2; i++) {
                paintLineKeyboard.setARGB(255, 245, 254, 146);

                fl = listFlag[id];
                nextNumber++;
                if (nextNumber > 7) {// higher octave?
                    if (!isTop) {
                        corner--;
                        if (corner < 0) {
                            isTop = true;
                            corner = 1;
                            nextNumber = 1;
                        } else {
                            nextNumber = 1;
                        }
                    } else {
                        corner++;
                        nextNumber = 1;
                    }
                }
                if (fl == 2 && i == 0) {
                    paintLineKeyboard.setARGB(255, 0, 255, 0);
                }
                if (fl == 4 && i == 1) {
                    paintLineKeyboard.setARGB(255, 0, 255, 0);
                }
                // Only the first two entries are read. For every valueNumber this method receives
                // (1, 2, 3, 5 or 6), those are the pair the matching case adds first.
                ArrayList<Integer> listKeyNote = getListLabelKey(valueNumber);

                drawTextPointUpDown(canvas, xValue - 20, mHeight - ((i == 1) ? 240 : 170) + 6, listKeyNote.get(i), isTop, corner);
            }
        }
    }
    /**
     * Returns the two numbers that label a string's higher positions, starting at the case for
     * key. Keys 4 and 7 have no case and give an empty list.
     */
    private ArrayList<Integer> getListLabelKey(int key){
        ArrayList<Integer> listKey = new ArrayList<Integer>();
        switch (key) {
            case 1:
                listKey.add(2);
                listKey.add(3);
                break;
            case 2:
                listKey.add(3);
                listKey.add(4);
            case 3:
                listKey.add(4);
                listKey.add(5);
            case 5:
                listKey.add(6);
                listKey.add(7);
            case 6:
                listKey.add(7);
                listKey.add(1);
        }
        return listKey;
    }

    /**
     * With the touch strip on, the keyboard starts just below rectRoundTouch (y 57); otherwise at
     * y 0. String positions are then recomputed so their rects follow the new top.
     */
    public void setValueKeyboard(boolean isTxtKey) {
        if(isTxtKey){
            rectKeyboard.top = rectRoundTouch.bottom + 1;
        }else{
            rectKeyboard.top = 0;
        }
        rectKeyEqualRectTouch = isTxtKey;
        setVariableCountKey(valueViewCount, currentNumberKey);
    }

    /**
     * Edges are excluded: a point exactly on a rect's border is outside.
     */
    public boolean isContainRect(int x, int y, Rect rect) {
        return (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom);
    }

    /**
     * Allocates the per-string layout and press arrays and the paints. It calls
     * setVariableCountKey before the press arrays exist, which works only because that method
     * touches just listSpaceHeight and listRectSizeKey, both allocated just above it.
     */
    private void createPaintVariable() {
        paintLineBlack = new Paint();//border
        paintLineBlack.setAntiAlias(true);
        paintLineBlack.setStrokeWidth(5);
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
     * Divides rectKeyboard's width into count equal slots and centers string i in slot i - start.
     * Example: width 1050, count 21, start 0 gives slot 50, rightHozKey 23, centers 25, 75 … 1025
     * and rects 2–48, 52–98, leaving a 4 px gap where no string is hit.
     */
    public void setVariableCountKey(int count, int start) {
        this.valueViewCount = count;
        if (valueViewCount < currentViewCount) {
            valueViewCount = currentViewCount;
        }
        float w = (float) rectKeyboard.width();
        w = w / count;
        offsetHeight = w;
        w /= 2f;
        rightHozKey = (int) (w) - 2;
        if (start < 0) {
            start = 0;
        }
        // fixView centers any width left over after count whole slots, plus rectKeyboard.top. That
        // top offset is added to every x center.
        int fixView = (rectKeyboard.width() - (int) (count * offsetHeight)) / 2 + rectKeyboard.top;
        currentNumberKey = start;//phim dau tien hien thi trong view
        // The visible range is clamped to 0–20. For example, start 5 with count 21 gives 5 + 21 ≥
        // 21, so the range becomes 0–20.
        numberKeyboards = (currentNumberKey + count - 1);
        if (currentNumberKey + count >= 21) {
            currentNumberKey = 21 - count;
            numberKeyboards = 20;
        }
        if (currentNumberKey < 0) {
            currentNumberKey = 0;
        }
        if (numberKeyboards >= 21) {
            numberKeyboards = 20;
        }
        for (int i = 0; i < 21; i++) {
            listRectSizeKey[i].top = rectKeyboard.top;
            listRectSizeKey[i].bottom = rectKeyboard.bottom;
        }
        for (int i = 0; i < 21; i++) {
            listSpaceHeight[i] = ((int) ((i - currentNumberKey) * offsetHeight + w) + fixView);

            listRectSizeKey[i].left = listSpaceHeight[i] - rightHozKey;
            listRectSizeKey[i].right = listSpaceHeight[i] + rightHozKey;
        }
    }

    /**
     * Appends one event while recording, up to 50000. Codes: 0 bend start, 1 bend move, 2 bend
     * end, 3 touch down, 4 slide, 5 pluck. y is stored scaled, so for example a bend y of 70 is
     * stored as 0.5.
     */
    private void recordEvent(int eventAction, int pointerSlot, int y, int keyIndex) {
        if (!isRecording) {
        } else {
            // Recording stops itself at 50000 events, the size that listRecordAction and the other
            // buffers must hold.
            if (recordCount >= 50000) {
                isRecording = false;
            } else {
                float offset;
                // Bend events are scaled by 140, the largest bend amount createPointAndSound
                // allows; other events are scaled by the keyboard height.
                if (eventAction < 3) {
                    offset = (float) y / 140f;
                } else {
                    offset = (float) y / rectKeyboard.height();
                }
                listRecordAction[recordCount] = eventAction;
                listRecordSlot[recordCount] = pointerSlot;
                listRecordScaledY[recordCount] = offset;
                listRecordKey[recordCount] = keyIndex;
                // The first event's delta is 0; each later one stores the milliseconds since the
                // previous event, not since the start.
                if (recordCount == 0) {
                    long now = SystemClock.uptimeMillis();
                    currentValueMilis = now;
                    listRecordTimeDelta[recordCount] = now - currentValueMilis;
                } else {
                    long now = SystemClock.uptimeMillis();
                    if (now < currentValueMilis) {
                        listRecordTimeDelta[recordCount] = ((Integer.MAX_VALUE - currentValueMilis) + now);
                    } else {
                        listRecordTimeDelta[recordCount] = now - currentValueMilis;
                    }
                    currentValueMilis = now;
                }
                recordCount++;
            }
        }
    }

    /**
     * Returns the absolute index of the visible string whose rect holds (x, y), or -1 in the gaps
     * between strings or outside the range.
     */
    private int getIndexSizeKey(int x, int y) {//lay key, noi dang touch
        int offimin = currentNumberKey;
        while (offimin <= numberKeyboards) {
            if (isContainRect(x, y, listRectSizeKey[offimin])) {
                return offimin;
            }
            offimin++;
        }
        return -1;
    }
    /**
     * Same search as getIndexSizeKey but returns the index counted from currentNumberKey. The two
     * agree while the view starts at string 0.
     */
    public int getKeyNumberFromPointInput(int x, int y) {//lay key noi dang touch
        int offimin = currentNumberKey;
        while (offimin <= numberKeyboards) {
            if (isContainRect(x, y, listRectSizeKey[offimin])) {
                return offimin - currentNumberKey;
            }
            offimin++;
        }
        return -1;
    }

    /**
     * Allocates and zeroes the per-string bend state and the played-stream ring. currentSoundPool
     * restarts at 0.
     */
    private void createValueInitInput() {//khởi tạo data tính toán khi touch
        checkPointXValue = new boolean[21];
        listCurrentKey = new int[21];
        listFlag = new int[21];
        listOffsetSound = new float[21];
        listPointY = new int[21];
        listWhichs = new int[21];
        listIDSoundPoolPlay = new int[21];
        listIDSoundPool = new int[21];
        for (int i = 0; i < 21; i++) {//khoi tao gia tri ban dau = 0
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
     * Allocates the per-pointer slot arrays. They are sized 21, although initKeyboardGZ and
     * drawAllGuzheng manage only slots 0 to 9.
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
     * Allocates the vibration state. Each string keeps up to 40 recent slide y values, owner -1,
     * volume 1.0, and ten pointer x entries in listPointX.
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
            for (int y = 0; y < 40; y++) {
                listTwoArrayVibration[i][y] = 0;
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
        //Multi point
        for (int i = 0; i < 10; i++) {
            listPointX[i] = 0;
        }
        // (long)(1000 / 16) truncates 62.5 to 62 ms, the delay before
        // runnableReturnDefaultKeyboardGZ runs after a vibration starts.
        timeDelayDefaultKey = (long) (offsetValue / 16f);
    }

    /**
     * Builds the size box along the round bar and divides its length into 21 steps. For a 1050 px
     * view the bar spans 57–990: the box runs 63–984, the step is 921 / 21 = 43, the leftover 18
     * px is split to give heightKey 72, and the visible 0–20 range gives a box from 69 to 978.
     */
    private void initSizeKey() {
        rectSizeCanvas = new Rect();
        // The size box is kept turned: its top and bottom hold its x span along the round bar, its
        // left and right the bar's y span, so touches are tested against it as (y, x).
        rectSizeCanvas.top = rectRoundKeyboard.left + 6;
        rectSizeCanvas.left = rectRoundKeyboard.top + 6;
        rectSizeCanvas.bottom = rectRoundKeyboard.right - 6;
        rectSizeCanvas.right = rectRoundKeyboard.bottom - 6;
        checkSetValueSize = false;
        int valueHeight = rectSizeCanvas.height() / 21;
        heightKey = (rectSizeCanvas.height() - valueHeight * 21) / 2 + rectSizeCanvas.top;
        this.valueHeight = valueHeight;
        rectSizeCanvas.top = heightKey + valueHeight * currentNumberKey - 3;
        rectSizeCanvas.bottom = heightKey + valueHeight * (numberKeyboards + 1) + 3;//bottom border
    }

    /*
     * khoi tao lai thong tin touch
     */
    public void initKeyboardGZ(int pointerSlot) {
        // Releases a pointer slot from its string. Slots outside 0 to 9 are left alone.
        if (pointerSlot < 0 || pointerSlot >= 10)
            return;
        checkValues[pointerSlot] = false;
        listSlotKey[pointerSlot] = 0;
        checkValue2[pointerSlot] = false;
        checkValue3[pointerSlot] = false;
        listTouch2[pointerSlot] = 0;
        listTouch3[pointerSlot] = 0;
    }

    /**
     * Playback rate by bend level: levels 0 and 1 play at 1.0, levels 2 and 3 at 1.122462, and
     * level 4 at 1.1892071. Any other value falls back to 1.0.
     */
    private float getSoundValueGZ(int id) {//chon toc do phat sound
        int tem = listFlag[id];
        if(tem==0) return 1.0f;
        switch (tem) {
            case 1:
                return 1.0f;
            case 2:
                return 1.122462f;
            case 3:
                return 1.122462f;
            case 4:
                return 1.1892071f;
        }
        return 1.0f;
    }

    /**
     * Flips the recording flag in listCheckValue5K[3]. If the reset flag [2] is on, resetValue
     * runs first. Starting a recording rewinds recordCount to 0 so the buffers refill from the
     * beginning.
     */
    private void toggleRecording() {
        listCheckValue5K[3] = !listCheckValue5K[3];
        isRecording = listCheckValue5K[3];
        if (!isCheckTrue()) {
            isRecording = false;
            listCheckValue5K[3] = isRecording;
            recordCount = 0;
            return;
        }
        if (listCheckValue5K[2]) {
            resetValue();
        }
        if (isRecording) {
            recordCount = 0;
        }
    }

    public boolean isCheckTrue() {
        return true;
    }

    private void setStatusValueBytes() {
        checkValueBytes = false;
    }

    /**
     * Toggles listCheckValue5K[2]. Turning it off clears every string's bend and vibration state
     * and releases pointer slots 0 to 9. Turning it on stops any recording and drops the flag
     * again, unless checkIsError is set; in that case it resets indexValueBytes and sets
     * checkValueBytes to true.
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
            if(isCheckTrue()){
                if (listCheckValue5K[3]) {
                    toggleRecording();
                    listCheckValue5K[2] = false;
                }
                else {
                    if (!checkIsError) {//check co loi khong
                        listCheckValue5K[2] = false;
                    }else{
                        indexValueBytes = 0;
                        setStatusValueBytes();
                        if (!checkValueBytes) {
                            checkValueBytes = true;
                        }
                    }
                }
            }
            else
            {
                listCheckValue5K[2] = false;
            }
        }
    }

    /**
     * Appends a y value to the string's vibration history. When the history is full at 40, entries
     * 1–39 shift down to 0–38, dropping the oldest, and the new value goes at 39.
     * listCurrentNumberKey keeps the latest value.
     */
    public void setValueVibrationKey(int index, int value) {
        int lengthKey = listVibrationKey[index];
        if (listVibrationKey[index] >= 40) {
            for (int i = 1; i < lengthKey; i++) {
                listTwoArrayVibration[index][i - 1] = listTwoArrayVibration[index][i];
            }
            listTwoArrayVibration[index][lengthKey - 1] = value;
        } else {
            listTwoArrayVibration[index][lengthKey] = value;
            listVibrationKey[index]++;
        }
        listCurrentNumberKey[index] = value;
    }

    /**
     * Touch-down on a string. In the bend zone it starts a bend. Elsewhere, if the string is not
     * vibrating, the pointer slot is bound to it with the contact point and the string's slide
     * start y. Either way the event is recorded.
     */
    public void touchIndexKey(int numberKey, int x, int y) {

        int indexTouch = getIndexSizeKey(x, y);
        if (indexTouch < 0)
            return;
        // Bend zone: with IS_SHOW_LUYEN on, anything within 370 px of the bottom; otherwise the
        // pad, 120 px plus the current bend amount tall.
        if( (IS_SHOW_LUYEN==true?(mHeight -y<=370) : (mHeight - y < (120 + listCurrentKey[indexTouch])) ))
        {
            checkAreaLuyen(numberKey, indexTouch, x, y);
            return;
        }
        if (!checkCurrentNumberKey[indexTouch]) {
            listPointX[numberKey] = x;
            listOffsetVolumeKey[indexTouch] = y;
            resetCheckFalse(numberKey, indexTouch, false, true, x, y);
        }
        recordEvent(3, numberKey, y, indexTouch);
    }

    /**
     * Starts a bend: marks the string as bending, stores the start y, resets the bend amount to 0
     * so initValueGuzheng sets level 0, and binds the pointer slot with its bend flag set.
     */
    public void checkAreaLuyen(int indexKey, int touch, int x, int y) {
        checkPointXValue[touch] = true;
        listPointY[touch] = y;
        listCurrentKey[touch] = listPointY[touch] - y;
        initValueGuzheng(touch);
        listWhichs[touch] = indexKey;
        resetCheckFalse(indexKey, touch, true, false, x, y);
        setRectSizeKey(touch);
        recordEvent(0, indexKey, y, touch);
    }
    /**
     * Same 29-position to 21-string mapping as calculateKeyPositionNews. Returns the string for
     * position num_key, or -1 outside 0 to 28. Example: 3 gives 3, 6 gives 5, 28 gives 20.
     */
    public int getNumberKeyboardFromNoteKey7(int num_key) {
        ArrayList<Integer> listKeys = new ArrayList<Integer>();
        for (int index = 1; index < 5; index++){
            for (int j = 1; j < 8; j++) {
                listKeys.add(j);
            }
        }
        listKeys.add(1);
        int indexVTKey = 0;
        for (int i = 0; i < 29; i++){
            int value = listKeys.get(i);
            if(num_key == i) {
                return indexVTKey;
            }
            if(value !=4 && value !=7){
                indexVTKey++;
            }
        }
        return -1;
    }

    /**
     * Plays string idcustomSound at volume 0.3 without starting the on-screen wobble. A stream id
     * of 0 means the play failed, and nothing is stored in the ring.
     */
    public boolean setSoundPoolNewsGuzhengNhacDem(int idcustomSound,boolean isLuyen) {
        if (idcustomSound < 0 || idcustomSound >= 21)
            return false;
        int streamId = arrayLoadSound[idcustomSound];
        float rate = isLuyen?1.122462f:1.0f;

        streamId = soundPool.play(streamId, 0.3f, 0.3f, 1, 0, rate);
        if (streamId == 0)
            return false;

        // Stores the stream in the ring so a later bend can re-rate it. The index wraps at 20, so
        // the 21st play overwrites the oldest entry.
        listIDSoundPoolPlay[currentSoundPool] = streamId;
        listIDSoundPool[currentSoundPool] = idcustomSound;
        currentSoundPool++;
        if (currentSoundPool >= 20) {
            currentSoundPool = 0;
        }
        return true;
    }

    /**
     * Plays at full volume and restarts the string's wobble at 4. A fresh wobble starts with the
     * flag true, so it opens with the -4 frame.
     */
    public boolean setSoundPoolNewsGuzheng(int idcustomSound,boolean isLuyen) {
        if (idcustomSound < 0 || idcustomSound >= 21)
            return false;
        if (listCurrentValuePressKey[idcustomSound] <= 0) {
            listCheckCurrentValuePress[idcustomSound] = true;
        }
        listCurrentValuePressKey[idcustomSound] = 4;
        int streamId = arrayLoadSound[idcustomSound];
        float rate = isLuyen?1.122462f:1.0f;
        streamId = soundPool.play(streamId, 1, 1, 1, 0, rate);
        if (streamId == 0)
            return false;

        listIDSoundPoolPlay[currentSoundPool] = streamId;
        listIDSoundPool[currentSoundPool] = idcustomSound;
        currentSoundPool++;
        if (currentSoundPool >= 20) {
            currentSoundPool = 0;
        }
        return true;
    }

    /**
     * Plays at full volume at the rate for the string's current bend level, so a string plucked
     * while bent sounds at the bent rate.
     */
    public boolean setSoundPoolGuzheng(int idcustomSound) {
        if (idcustomSound < 0 || idcustomSound >= 21)
            return false;
        if (listCurrentValuePressKey[idcustomSound] <= 0) {
            listCheckCurrentValuePress[idcustomSound] = true;
        }
        listCurrentValuePressKey[idcustomSound] = 4;
        int streamId = arrayLoadSound[idcustomSound];
        float soundValue = getSoundValueGZ(idcustomSound);
        if(isLuyenKey7){
            soundValue = 1.122462f;
        }
        if(soundValue < 1.0f){
            soundValue = 1.0f;
        }
        Log.e(TAG_LOG, "play: "+soundValue);
        streamId = soundPool.play(streamId, 1, 1, 1, 0, soundValue);
        if (streamId == 0)
            return false;

        listIDSoundPoolPlay[currentSoundPool] = streamId;
        listIDSoundPool[currentSoundPool] = idcustomSound;
        currentSoundPool++;
        if (currentSoundPool >= 20) {
            currentSoundPool = 0;
        }
        return true;
    }
    /**
     * Scrolls the view and the piano roll when the key's zoomed span falls outside the visible
     * window. Example: key left 1000 at zoom 1.4 gives 1400; over a full width of 1646 that is
     * (int)(140000 / 1646) = 85 percent.
     */
    public void autoScrollNew(GuzhengKey guzhengKey, PianoRollView pianoRollView) {
        if (guzhengKey ==null) return;
        Rect rect2 = guzhengKey.getAreaOfKey();

        if (rect2 !=null) {
            int imin = (int)(rect2.left * (mScaleFactor));
            int imax = (int)(rect2.right * (mScaleFactor));
            if (imin < minRange || imax > maxScrollAuto) {
                int vt = (int) ((imin * 100.0f) / getFullWidthGZ());
                scroll(vt);
                if(pianoRollView != null) pianoRollView.scroll(vt);
            }
        }
    }
    /**
     * Finds the key shape for a note number. listPiano is indexed from note 21. A note whose key
     * has an empty letter name uses the key one below it, and the label's position 0 to 28 selects
     * the entry in listGuzhengKey.
     */
    public GuzhengKey getGuzhengKeyFromNoteNumberListGZKey(int notenumber){
        if(ConstantGame.instancePianoActivity != null){
            PianoRollView pianoRollView = ConstantGame.instancePianoActivity.pianoRollView;
            if(pianoRollView.listPiano !=null && pianoRollView.listPiano.size() > 0)
            {
                int indexKey = -1;
                PianoKeyEntity pianoKeyEntity = pianoRollView.listPiano.get(notenumber - 21);
                if(pianoKeyEntity.getPianoKey().getLetterName() !=null && !pianoKeyEntity.getPianoKey().getLetterName().equals(""))
                {
                    indexKey = pianoRollView.getPositionKeyGZFromNoteLabel(pianoKeyEntity.getPianoKey().getLetterName());
                }else{
                    pianoKeyEntity = pianoRollView.listPiano.get(notenumber - 21 - 1);
                    indexKey = pianoRollView.getPositionKeyGZFromNoteLabel(pianoKeyEntity.getPianoKey().getLetterName());
                }
                if(indexKey !=-1 && indexKey < 29){
                    return listGuzhengKey.get(indexKey);
                }
            }
        }
        return null;
    }
    /**
     * Drops the oldest y from a string's vibration history and shortens it by one. An empty
     * history is left as it is.
     */
    public void  resetKeyVibrations(int key){
        int lengthKey = listVibrationKey[key];
        if(lengthKey > 0){
            for (int i = 1; i < lengthKey; i++){
                listTwoArrayVibration[key][i-1] = listTwoArrayVibration[key][i];
            }
            listVibrationKey[key]--;
        }
    }
    /**
     * Slide handling without the distance threshold of touchLuyenKey. The first contact stores the
     * pointer's start y. The next call on a non-vibrating string starts the vibration, owned by
     * this pointer. After that, only the owning pointer's moves extend the history.
     */
    public void pressVibrationKey(int vitri, int x, int y) {
        int indexTouch = getIndexSizeKey(x, y);
        if (indexTouch < 0)
            return;

        // A first contact is one the string has not registered yet and whose pointer does not
        // already own the string's vibration.
        if (!listCheckCurrentNumberKey[indexTouch] && listValueDefaultKey[indexTouch] != vitri) {//first touch
            listPointY[vitri] = y;
            listOffsetVolumeKey[indexTouch] = y;
            resetCheckFalse(vitri, indexTouch, false, false, x, y);
            listCheckCurrentNumberKey[indexTouch] = true;
            listPointIndexFind[indexTouch] = vitri;
        }
        if (listCheckCurrentNumberKey[indexTouch]) {
            listTouch2[vitri] = y;
            listTouch3[vitri] = x;
        }
        if (!checkCurrentNumberKey[indexTouch]) {
            int vt = (int) mHeight - y;
            vt = vt - listPointY[vitri];
            vt += 20;
            if (listCheckCurrentNumberKey[indexTouch]) {
                listCheckCurrentNumberKey[indexTouch] = false;
                resetCheckFalse(vitri, indexTouch, false, true, x, y);
            }

            // The owner must be set before setValueVibrationKey runs, so the else branch below
            // accepts further moves only from this pointer.
            listValueDefaultKey[indexTouch] = vitri;

            listVibrationKey[indexTouch] = 0;
            setValueVibrationKey(indexTouch, y);

            checkCurrentNumberKey[indexTouch] = true;
            listCheckNumberKey[indexTouch] = false;
            listNumberKey[indexTouch] = listCurrentNumberKey[indexTouch];
            // listCheckInputFile records whether the finger is at or right of where this pointer
            // first touched.
            vt = x - listPointX[vitri];
            if (vt >= 0) {
                listCheckInputFile[indexTouch] = true;
            }
            valueOffsetKey = 15;
            if (!checkIsDrawDefaultKey) {
                checkIsDrawDefaultKey = true;
                handlerReturnDefaultKeyboardGZ.postDelayed(runnableReturnDefaultKeyboardGZ, timeDelayDefaultKey);
            }

        } else {
            if (vitri == listValueDefaultKey[indexTouch]) {
                setValueVibrationKey(indexTouch, y);
            }
        }
        recordEvent(4, vitri, y, indexTouch);
    }

    /**
     * Slide across a string. In the bend zone it updates the bend. Otherwise it works like
     * pressVibrationKey, but the vibration starts only after enough vertical travel. The
     * return-to-default runnable is posted once until the next lift clears checkIsDrawDefaultKey.
     */
    public void touchLuyenKey(int numberKey, int x, int y) {

        int indexTouch = getIndexSizeKey(x, y);
        if (indexTouch < 0) return;
        if( (IS_SHOW_LUYEN==true?(mHeight -y<=370) : (mHeight - y < (120 + listCurrentKey[indexTouch])) ))
        {
            createPointAndSound(numberKey, indexTouch, y);
            return;
        }
        if (!listCheckCurrentNumberKey[indexTouch] && listValueDefaultKey[indexTouch] != numberKey) {//first touch
            listPointY[numberKey] = y;
            listOffsetVolumeKey[indexTouch] = y;
            resetCheckFalse(numberKey, indexTouch, false, false, x, y);
            listCheckCurrentNumberKey[indexTouch] = true;
            listPointIndexFind[indexTouch] = numberKey;
        }
        if (listCheckCurrentNumberKey[indexTouch]) {
            listTouch2[numberKey] = y;
            listTouch3[numberKey] = x;
        }
        if (!checkCurrentNumberKey[indexTouch]) {
            // Trigger test: |start − y + 20| > 60. From start 500, moving up to 459 gives 61 and
            // starts the vibration. Moving down needs y 581: 500 − 581 + 20 = −61.
            int vt = listPointY[numberKey] - y;
            vt += 20;
            if (vt < 0) {
                vt = -vt;
            }
            if (vt > 60) {
                if (listCheckCurrentNumberKey[indexTouch]) {
                    listCheckCurrentNumberKey[indexTouch] = false;
                    resetCheckFalse(numberKey, indexTouch, false, true, x, y);
                }

                listValueDefaultKey[indexTouch] = numberKey;

                listVibrationKey[indexTouch] = 0;
                setValueVibrationKey(indexTouch, y);

                listCheckNumberKey[indexTouch] = false;
                listNumberKey[indexTouch] = listCurrentNumberKey[indexTouch];
                // listCheckInputFile is true when the finger moved down from the start or stayed
                // level.
                vt = y - listPointY[numberKey];
                if (vt >= 0) {
                    listCheckInputFile[indexTouch] = true;
                } else {
                    listCheckInputFile[indexTouch] = false;
                }
                valueOffsetKey = 15;
                // checkCurrentNumberKey is set only here, together with posting the runnable. A
                // second string that crosses the threshold while the runnable is pending therefore
                // gets an owner and history but is not marked as vibrating.
                if (!checkIsDrawDefaultKey) {
                    checkCurrentNumberKey[indexTouch] = true;
                    checkIsDrawDefaultKey = true;
                    handlerReturnDefaultKeyboardGZ.postDelayed(runnableReturnDefaultKeyboardGZ, timeDelayDefaultKey);
                }

            }
        } else {
            if (numberKey == listValueDefaultKey[indexTouch]) {
                setValueVibrationKey(indexTouch, y);
            }
        }
        recordEvent(4, numberKey, y, indexTouch);
    }

    public void setRectSizeKey(int vitri) {
        Rect rect = new Rect(listRectSizeKey[vitri].left, listRectSizeKey[vitri].top, listRectSizeKey[vitri].right,
                listRectSizeKey[vitri].bottom);
    }

    /**
     * Pluck, or end of a bend, on string number. In the bend zone the bend ends. Otherwise, the
     * condition reads (not vibrating and no value3 flag) or (owner differs from number). When it
     * holds, the string flashes, plays at its bend rate and records a pluck. When it does not, the
     * vibration stops silently.
     */
    public void checkInput(boolean isCreate, int number, int x, int y) {
        if (number < 0)
            return;
        if( (IS_SHOW_LUYEN==true?(mHeight -y<=370) : (mHeight - y < (120 + listCurrentKey[number])) ))
        {
            createPointGuzheng(number, number, y);
            return;
        }

        if (!checkCurrentNumberKey[number] && !checkValue3[number] || listValueDefaultKey[number] != number) {
            if (listCheckCurrentNumberKey[number]) {
                listCheckCurrentNumberKey[number] = false;
            }
            initKeyboardGZ(number);
            listSizeNotePress[number] = y;
            listCheckValueInput[number] = true;
            if (!listCheckVibrated[number]) {
                listAlphaCurrentKey[number] = 20;
            }
            setSoundPoolGuzheng(number);
            recordEvent(5, number, y, number);
        } else {
            // Stopping a vibration keeps the lift y as the latest value and clears ownership, so
            // the next contact is treated as a first touch.
            listCurrentNumberKey[number] = y;
            checkCurrentNumberKey[number] = false;
            listCheckNumberKey[number] = false;
            initKeyboardGZ(number);
            listCheckValueInput[number] = false;
            listValueDefaultKey[number] = -1;
            recordEvent(5, number, y, number);
        }
    }
    /**
     * Flashes and plays the string under (x, y) at the isLuyen rate and releases pointer slot
     * number. Unlike checkInput, it does not check the bend zone or the vibration state.
     */
    public void pressTouchLoadSound(boolean isLuyen, int number, int x, int y) {
        int indexTouch = getIndexSizeKey(x, y);
        if(indexTouch < 0) return;
        initKeyboardGZ(number);
        listSizeNotePress[indexTouch] = y;
        listCheckValueInput[indexTouch] = true;
        if (!listCheckVibrated[indexTouch]) {
            listAlphaCurrentKey[indexTouch] = 20;
        }
        setSoundPoolNewsGuzheng(indexTouch,isLuyen);
        recordEvent(5, number, y, indexTouch);
    }
    public void createValueRect(int value) {
        Rect rect2 = new Rect(listRectSizeKey[value]);
        rect2.top -= offsetHeight;
        if (rect2.top < 0) {
            rect2.top = 0;
        }
        rect2.bottom += offsetHeight;
        if (rect2.bottom > bottomWidthPressKeyboard - 1) {
            rect2.bottom = bottomWidthPressKeyboard - 1;
        }

        rect2 = new Rect(rect2.left, rect2.top, rect2.right, rect2.bottom);
    }

    /**
     * Updates a bend from the current y. The amount is the start y minus y, clamped to 0–140, so
     * only upward travel bends. Example: start 900, now 820 gives 80, level 3 and rate 1.122462;
     * every ring stream of that string is re-rated.
     */
    public void createPointAndSound(int number, int vitri, int y) {
        if (!checkPointXValue[vitri])
            return;
        listCurrentKey[vitri] = (listPointY[vitri] - y);
        if (listCurrentKey[vitri] < 0) {
            listCurrentKey[vitri] = 0;
        }
        if (listCurrentKey[vitri] > 140) {
            listCurrentKey[vitri] = 140;
        }
        initValueGuzheng(vitri);
        setRectSizeKey(vitri);

        if (isCheckTrue() && listCurrentKey[vitri] > 0) {
            // SoundPool.setRate acts on a stream id: every stream of this string kept in the ring
            // of played streams takes the new rate.
            for (int i = 0; i < 20; i++) {
                int tem = listIDSoundPoolPlay[i];
                if (tem > 0 && listIDSoundPool[i] == vitri) {
                    soundPool.setRate(tem, getSoundValueGZ(vitri));
                }
            }
        }
        recordEvent(1, number, y, vitri);
    }

    /**
     * Bend amount to level: 120 or more gives 4, 70–119 gives 3, 50–69 gives 2, 1–49 gives 1, and
     * 0 gives 0. Levels 1 and 3 also store a fraction: 80 gives (80 − 70) / 50 = 0.2, and 25 gives
     * 0.5.
     */
    public void initValueGuzheng(int number) {
        float valueFlag = 0;
        int mIndex = listCurrentKey[number];
        if (mIndex > 0) {
            if (listCurrentKey[number] >= 120) {
                mIndex = 4;
            } else if (listCurrentKey[number] >= 70) {
                valueFlag = (float) (listCurrentKey[number] - 70) / 50f;
                mIndex = 3;
            } else if (listCurrentKey[number] >= 50) {
                mIndex = 2;
            } else {
                valueFlag = (float) listCurrentKey[number] / 50f;
                mIndex = 1;
            }
        } else {
            mIndex = 0;
        }
        listFlag[number] = mIndex;
        listOffsetSound[number] = valueFlag;
    }

    /**
     * Ends a bend on string number and records it under pointer key. The bend amount stays until
     * the last finger lifts, so the pad stays raised until then.
     */
    public void createPointGuzheng(int key, int number, int y) {
        if (!checkPointXValue[number])
            return;
        checkPointXValue[number] = false;
        setRectSizeKey(number);
        recordEvent(2, key, y, number);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Only x is scaled, so strings spread out horizontally while heights keep screen pixels.
        // Touch handlers divide x by the same factor.
        canvas.scale(mScaleFactor, 1);
        // clip is set only here, and every touch handler adds its origin, so touches are mapped
        // only after the first draw.
        clip = canvas.getClipBounds();
        drawAllGuzheng(canvas);
        RectF recti2 = new RectF();
        paintGreen.setARGB(255, 0, 255, 0);
        paintGreen.setAlpha(100);
        paintGreen.setStrokeWidth(3);
        recti2.top = (float) rectPressKeyboard.left - 3;
        recti2.right = (float) rectPressKeyboard.top - 3;
        recti2.bottom = (float) rectPressKeyboard.right - 3;
        recti2.left = (float) rectPressKeyboard.bottom - 3;
        canvas.restore();
        // Requesting another frame from inside onDraw keeps drawing continuously, which the
        // wobble, flash and ripple countdowns depend on.
        invalidate();
    }
    private void refeshView() {
        postInvalidate();
    }
    /**
     * When several notes are focused, a touch on one string plays the rest. Every sorted note maps
     * to a string, and each focused string other than indexScore is marked touched, scored unless
     * in play-along mode, cleared and played. Notes whose label number is 4 or 7 play at the
     * raised rate.
     */
    private void PressAllNoteFocusTouchAutoPlay(PianoManager pianoManager, int indexScore){
        if(ConstantGame.instancePianoActivity != null){
            PianoRollView pianoRollView = ConstantGame.instancePianoActivity.pianoRollView;
            for(int n = 0; n < pianoRollView.listMidiNoteSort.size(); n++){
                if(pianoRollView.listPiano !=null && pianoRollView.listPiano.size() > 0)
                {
                    int indexKey = -1;
                    MidiNote midiNote = pianoRollView.listMidiNoteSort.get(n);
                    PianoKeyEntity pianoKeyEntity = pianoRollView.listPiano.get(midiNote.getNumber() - 21);
                    //check key null
                    if(pianoKeyEntity.getPianoKey().getLetterName() !=null && !pianoKeyEntity.getPianoKey().getLetterName().equals(""))
                    {
                        indexKey = pianoRollView.getPositionKeyGZFromNoteLabel(pianoKeyEntity.getPianoKey().getLetterName());
                    }else{
                        pianoKeyEntity = pianoRollView.listPiano.get(midiNote.getNumber() - 21 - 1);
                        indexKey = pianoRollView.getPositionKeyGZFromNoteLabel(pianoKeyEntity.getPianoKey().getLetterName());
                    }
                    int vitris = ConstantGame.instancePianoActivity.mGuzhengView.getNumberKeyboardFromNoteKey7(indexKey);
                    int sumNum = pianoRollView.getNumberNoteLabelKey7FromLabel(pianoKeyEntity.getPianoKey().getLetterName());
                    boolean isLuyenKey7 = (sumNum==4)||(sumNum==7);
                    if(vitris!=-1 && vitris < 21)
                    {
                        if(vitris != indexScore)
                        {
                            if(pianoRollView.listCheckFocusTouchs[vitris] != false) {
                                if(pianoManager!=null){
                                    pianoRollView.isTouch = true;
                                    pianoRollView.isTouchEffectCircle = false;
                                    pianoRollView.isShowVisualizer = true;

                                    if(pianoManager.getPlayMode() != PianoManager.PlayMode.PLAY_ALONG) {
                                        IndexKeyMidiNoteEntity indexKeyMidiNoteEntity = getMidiNoteFromMidiNoteIndexKey(vitris);
                                        if (indexKeyMidiNoteEntity != null) {
                                            //set score
                                            pianoRollView.midiNotePressKey = indexKeyMidiNoteEntity.getMidiNote();
                                            pianoManager.setScoreKeyPress(indexKeyMidiNoteEntity.getMidiNote(), 127, false);
                                        }else{
                                            pianoRollView.midiNotePressKey = null;
                                        }

                                        //set null value
                                        pianoManager.listNumberNoteFocusKeys[vitris] = null;
                                        pianoManager.listMidiNoteFocusTouchs[vitris] = -1;
                                    }
                                    pianoRollView.listCheckFocusTouchs[vitris] = false;
                                }
                                setSoundPoolNewsGuzheng(vitris,isLuyenKey7);
                            }
                        }
                    }
                }
            }
        }

    }
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        PianoManager pianoManager = null;
        PianoRollView pianoRollView = null;
        if(ConstantGame.instancePianoActivity != null){
            pianoManager = ConstantGame.instancePianoActivity.pianoManager;
            pianoRollView = ConstantGame.instancePianoActivity.pianoRollView;
        }
        int action = paramMotionEvent.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pointer index comes from the action bits, so ACTION_POINTER_DOWN handles the
                // finger that just landed, not pointer 0.
                int indexDown = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0xff;
                // onDraw scales the canvas horizontally by mScaleFactor and the view is scrolled,
                // so touch x is divided by the scale and shifted by the clip origin to land in the
                // same coordinates as listSpaceHeight and listRectSizeKey. y is not scaled.
                int xDown = (int) (paramMotionEvent.getX(indexDown) / mScaleFactor + clip.left);
                int yDown = (int) (paramMotionEvent.getY(indexDown) + clip.top);

                // Piano-roll handling runs first: a focused string is marked pressed and the
                // animation restarts. If the touched string is focused, the other focused strings
                // play, the touched note is scored, and its focus is cleared.
                int indexSizeKey = getKeyNumberFromPointInput(xDown, yDown);
                if (indexSizeKey >= 0) {
                    if(pianoManager != null){
                        if(checkFocusTouchNoteFirst(pianoRollView, indexSizeKey))
                        {
                            pianoRollView.listPressKeys[indexSizeKey] = 1;
                            if(ConstantGame.instancePianoActivity != null){
                                pianoRollView.stopAnimation();
                                pianoRollView.startAnimation();
                            }
                        }
                    }
                    if(pianoManager != null){
                        if(pianoRollView.listCheckFocusTouchs[indexSizeKey])
                        {
                            PressAllNoteFocusTouchAutoPlay(pianoManager, indexSizeKey);
                            pianoRollView.isTouch = true;
                            pianoRollView.isTouchEffectCircle = false;
                            pianoRollView.isShowVisualizer = true;

                            if(pianoManager.getPlayMode() != PianoManager.PlayMode.PLAY_ALONG) {
                                IndexKeyMidiNoteEntity indexKeyMidiNoteEntity = getMidiNoteFromMidiNoteIndexKey(indexSizeKey);
                                if (indexKeyMidiNoteEntity != null) {
                                    //set score
                                    pianoRollView.midiNotePressKey = indexKeyMidiNoteEntity.getMidiNote();
                                    pianoManager.setScoreKeyPress(indexKeyMidiNoteEntity.getMidiNote(), 127, false);
                                }
                                else{
                                    pianoRollView.midiNotePressKey = null;
                                }

                                //set null value
                                pianoManager.listNumberNoteFocusKeys[indexSizeKey] = null;
                                pianoManager.listMidiNoteFocusTouchs[indexSizeKey] = -1;
                                pianoManager.callPressDownNote();

                            }
                            pianoRollView.listCheckFocusTouchs[indexSizeKey] = false;
                        }
                    }

                }

                // Region order decides the meaning. In resize mode the round bar wins. Then comes
                // the touch strip when shown, then the press box, which arms the resize toggle,
                // then the line box, which arms showing the touch strip. Anything else on the
                // keyboard is a string touch.
                if (isContainRect(xDown, yDown, rectRoundKeyboard) && checkSetValue) {
                    // rectSizeCanvas is stored turned, so the point is passed as (y, x) to test
                    // the bar position against its top and bottom.
                    if (isContainRect(yDown, xDown, rectSizeCanvas)) {
                        checkSetValueSize = true;
                        mPointY = yDown;
                        mCurrentKey = currentNumberKey;
                        mNumberKey = numberKeyboards;
                    }
                } else if (rectKeyEqualRectTouch && isContainRect(xDown, yDown, rectRoundTouch)) {
                    checkRectTouch = true;
                } else if (!isContainRect(xDown, yDown, rectPressKeyboard)) {
                    if (!isContainRect(xDown, yDown, rectLineKeyboard)) {
                        if (isContainRect(xDown, yDown, rectKeyboard))
                        {
                            touchIndexKey(indexDown, xDown, yDown);
                        }
                    } else {
                        checkLineKey = true;
                    }
                } else {
                    checkPressKeyboard = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lift handling. First every string's press, bend and vibration state is cleared,
                // and so are all focus and press flags in the piano roll, even when other fingers
                // are still down. The lifted point then plucks, finishes a resize or toggles a
                // mode, depending on the region.
                int indexUp = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0xff;
                int xUp = (int) (paramMotionEvent.getX(indexUp) / mScaleFactor + clip.left);
                int yUp = (int) (paramMotionEvent.getY(indexUp) + clip.top);
                if(pianoRollView!=null) {
                    pianoRollView.isTouch = false;
                    pianoRollView.mBottomNote = -1;
                    pianoRollView.listMidiNoteSort = new ArrayList<MidiNote>();
                    resetEffectVisualizer();
                }
                for(int iPianoReset = 0; iPianoReset < 21; iPianoReset++){
                    if(pianoRollView!=null)
                        pianoRollView.listCheckFocusTouchs[iPianoReset] = false;
                    listCurrentValuePressKey[iPianoReset] = 0;
                    listVibrationKey[iPianoReset] = 0;
                    listAlphaCurrentKey[iPianoReset] = 0;
                    checkCurrentNumberKey[iPianoReset] = false;
                    listValueDefaultKey[iPianoReset] = -1;
                    listCheckInputFile[iPianoReset] = false;
                    checkPointXValue[iPianoReset] = false;
                    listCurrentKey[iPianoReset] = 0;
                    listCheckNumberKey[iPianoReset] = false;
                    listCheckValueInput[iPianoReset] = false;
                    listFlag[iPianoReset] = 0;
                    listOffsetSound[iPianoReset] = 0;
                    checkValue3[iPianoReset] = false;
                    if(ConstantGame.instancePianoActivity != null){
                        pianoRollView.listPressKeys[iPianoReset] = -1;
                    }
                }
                checkIsDrawDefaultKey = false;
                // With IS_SHOW_LUYEN on, the lift point is run through touchIndexKey before the
                // region checks, so it can start a bend or bind the slot at the lift position.
                if(IS_SHOW_LUYEN) {
                    touchIndexKey(indexUp, xUp, yUp);
                }
                // The region checks below run only when the lift lands on a string rect. A lift in
                // a gap between strings skips them.
                indexSizeKey = getKeyNumberFromPointInput(xUp, yUp);
                if (indexSizeKey >= 0) {
                    checkCurrentNumberKey[indexSizeKey] = false;
                    if(ConstantGame.instancePianoActivity != null){
                        pianoRollView.listPressKeys[indexSizeKey] = -1;
                    }
                    // Finishing a resize commits the dragged window and relays out the strings.
                    if (isContainRect(xUp, yUp, rectRoundKeyboard) && checkSetValue) {
                        if (checkSetValueSize) {
                            rectSizeCanvas.top = heightKey + valueHeight * mCurrentKey - 3;
                            rectSizeCanvas.bottom = heightKey + valueHeight * (mNumberKey + 1) + 3;
                            checkSetValueSize = false;
                            mPointY = yUp;
                            currentNumberKey = mCurrentKey;
                            numberKeyboards = mNumberKey;
                            setVariableCountKey(valueViewCount, currentNumberKey);
                            break;
                        }
                    } else if (rectKeyEqualRectTouch && isContainRect(xUp, yUp, rectRoundTouch)) {
                        // no action for rectRoundTouch
                    } else if (!isContainRect(xUp, yUp, rectPressKeyboard)) {
                        if (!isContainRect(xUp, yUp, rectLineKeyboard)) {
                            if (isContainRect(xUp, yUp, rectKeyboard)) {
                                checkInput(true, indexSizeKey, xUp, yUp);
                                break;
                            }
                        } else if (checkLineKey) {
                            if (!rectKeyEqualRectTouch) {
                                rectKeyEqualRectTouch = true;
                                setValueKeyboard(rectKeyEqualRectTouch);
                            }
                            checkLineKey = false;
                            break;
                        }
                    } else if (checkPressKeyboard) {
                        // The press box toggles resize mode only when the touch also went down
                        // there, since checkPressKeyboard is set only on that down.
                        checkSetValue = !checkSetValue;
                        checkPressKeyboard = false;
                        break;
                    }
                }
                // Only the last finger lifting clears all state a second time and reports a click.
                // A pointer-up with other fingers down ends above.
                if (action == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < 21; i++) {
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
            case MotionEvent.ACTION_MOVE:
                // Every pointer in the event is processed on each move, using its own index as its
                // slot.
                int count = paramMotionEvent.getPointerCount();
                int x, y, h;
                for (int index = 0; index < count; index++) {
                    x = (int) (paramMotionEvent.getX(index) / mScaleFactor + clip.left);
                    y = (int) (paramMotionEvent.getY(index) + clip.top);
                    indexSizeKey = getKeyNumberFromPointInput(x, y);
                    if (indexSizeKey >= 0) {
                        // Any pointer resting on a string keeps restarting that string's wobble at
                        // 4, so a held string keeps shaking.
                        listCurrentValuePressKey[currentNumberKey + indexSizeKey] = 4;
                        if (pianoManager != null){
                            if(pianoManager.getPlayMode() != PianoManager.PlayMode.PLAY_ALONG && pianoRollView.listCheckFocusTouchs[indexSizeKey] == true) {
                                pianoManager.callPressDownNote();
                            }
                        }
                    }
                    // Each pointer's previous position is tracked in its own slot of listLastTouchX and
                    // listLastTouchY, the slot that touch-down gave it. Slide handling runs only when
                    // that pointer has actually moved.
                    if (x != listLastTouchX[index] || y != listLastTouchY[index]) {
                        if (checkValues[index]) {
                            int touchKey = listSlotKey[index];
                            boolean book;
                            // A slide from the strings counts as leaving the string if it enters the
                            // bend area, moves off the string's rect, or moves into the line or
                            // press box.
                            if (!checkValue2[index] && (IS_SHOW_LUYEN==true?(mHeight-y<=370) : (mHeight - y < (120 + listCurrentKey[touchKey])))) {
                                book = true;
                            } else if (!isContainRect(x, y, listRectSizeKey[touchKey])) {
                                book = true;
                            } else if (isContainRect(x, y, rectLineKeyboard)) {
                                book = true;
                            } else if (isContainRect(x, y, rectPressKeyboard)) {
                                book = true;
                            } else {
                                if (checkSetValue) {
                                    isContainRect(x, y, rectRoundKeyboard);
                                }
                                else if (rectKeyEqualRectTouch) {
                                    isContainRect(x, y, rectRoundTouch);
                                }
                                book = false;
                            }
                            if(book)
                            {
                                // Leaving the string releases the slot. A bend slot ends its bend.
                                // Otherwise, with IS_SHOW_LUYEN off, a string now under the finger
                                // that is not vibrating, or has no history, gets plucked, so a
                                // slide across strings strums them.
                                float mCurrent = mHeight;
                                int touch4 = listTouch3[index];
                                int touch5 = listTouch2[index];
                                initKeyboardGZ(index);
                                if(checkValue2[index]){
                                    createPointGuzheng(index, touchKey, y);
                                }
                                else if(!IS_SHOW_LUYEN) {
                                    if (indexSizeKey >= 0 &&
                                            (!checkCurrentNumberKey[indexSizeKey] || listVibrationKey[indexSizeKey] <= 0)) {
                                        checkInput(false, indexSizeKey, x, y);
                                    }
                                }
                            }
                        }
                        if (isContainRect(x, y, rectRoundKeyboard) && checkSetValue) {
                            if (checkSetValueSize) {
                                // Dragging the resize box moves the visible window one string per
                                // step: only once the drag exceeds valueHeight (for example 43
                                // px), and only while the window stays within 0–20. With all 21
                                // strings visible, neither direction can move.
                                h = y - mPointY;
                                int valueX = 1;
                                if (h < 0) {
                                    h = -h;
                                    valueX = -1;
                                }
                                if (h > valueHeight) {
                                    if (valueX > 0) {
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
                                    mPointY = y;
                                    currentNumberKey = mCurrentKey;
                                    numberKeyboards = mNumberKey;
                                    setVariableCountKey(valueViewCount, currentNumberKey);
                                }
                            }
                        } else if (!rectKeyEqualRectTouch || !isContainRect(x, y, rectRoundTouch)) {
                            // Slides on the keyboard, outside the press and line boxes, go to
                            // touchLuyenKey. The last position is stored only on this branch, so
                            // the moved-check above compares against it.
                            if (!isContainRect(x, y, rectPressKeyboard)
                                    && !isContainRect(x, y, rectLineKeyboard)
                                    && isContainRect(x, y, rectKeyboard)) {//touch day dan
                                // Each pointer drives press and vibrate handling with its own
                                // slot.
                                touchLuyenKey(index, x, y);
                            }
                            listLastTouchX[index] = x;
                            listLastTouchY[index] = y;
                        }
                    }
                }
                break;
        }
        return true;
    }
    public Handler mHandlerResetVisualizer = new Handler();
    public void resetEffectVisualizer(){
        // The visualizer stays on for 2 s after the last lift: an earlier pending delay is removed.
        mHandlerResetVisualizer.removeCallbacks(mResetVisualizerTask);
        mHandlerResetVisualizer.postDelayed(mResetVisualizerTask, 2000);
    }

    /**
     * Runs 2 s after the last lift and turns off the piano roll's visualizer.
     */
    public Runnable mResetVisualizerTask = new Runnable() {
        @Override
        public void run() {
            if(ConstantGame.instancePianoActivity != null){
                ConstantGame.instancePianoActivity.pianoRollView.isShowVisualizer = false;
            }
        }
    };

    /**
     * Returns the first index-to-note entry for this string whose note has not been played, or
     * null when none is left. It reads ConstantGame.instancePianoActivity without a null check, so
     * callers must have an activity set.
     */
    public IndexKeyMidiNoteEntity getMidiNoteFromMidiNoteIndexKey(int indexKey){
        MainActivity mainActivity = ConstantGame.instancePianoActivity;
        ArrayList<IndexKeyMidiNoteEntity> listIndexMidiNoteEntities = mainActivity.pianoRollView.listIndexMidiNotes;
        for(int i = 0; i < listIndexMidiNoteEntities.size(); i++){
            IndexKeyMidiNoteEntity indexKeyMidiNoteEntity = listIndexMidiNoteEntities.get(i);
            if(indexKeyMidiNoteEntity.getIndexKey() == indexKey && !mainActivity.pianoManager.pianoPlaying.wasNotePlayed(indexKeyMidiNoteEntity.getMidiNote())){
                return indexKeyMidiNoteEntity;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    /**
     * Unloads the 21 samples before releasing the pool, and removes the pending return-to-default
     * and visualizer tasks so they cannot run after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < 21; i++) {
            soundPool.unload(arrayLoadSound[i]);
        }
        soundPool.release();
        handlerReturnDefaultKeyboardGZ.removeCallbacks(runnableReturnDefaultKeyboardGZ);
        mHandlerResetVisualizer.removeCallbacks(mResetVisualizerTask);
        removeCallbacks(() -> {scroll(progress);});
        System.gc();
        System.runFinalization();
    }
    /**
     * The SurfaceHolder.Callback methods do nothing; all drawing goes through onDraw.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
