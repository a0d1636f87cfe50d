/*
 * Draws a prize wheel and spins it onto a chosen slice. setData fills the slices and their icons;
 * a spin runs a ValueAnimator whose updates write angle and redraw, and onDraw rotates the canvas
 * by angle. At the end angle is folded back into 0..360 and the listener gets the target index.
 */
package com.zalveren.dantranh.guzhengsymbol.spinwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalveren.dantranh.guzhengsymbol.spinwheel.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel with one slice per LuckyItem and a fixed pointer at the top. Slice 0 sits under the
 * pointer at rest; slices follow clockwise.
 */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private List<LuckyItem> items = new ArrayList<>();
    /**
     * Parallel to items by index, null where an item has no icon; only setData rebuilds it, and
     * onDraw reads both lists at the same index.
     */
    private final List<Drawable> icons = new ArrayList<>();
    /**
     * Full turns made before the final partial turn; it also sets how long the spin lasts.
     */
    private int round = 5;
    /** Clockwise turn of the wheel in degrees. */
    private float angle = 0f;
    private ValueAnimator animator;
    private LuckyRoundItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Path pointer = new Path();

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setData(List<LuckyItem> data) {
        items = data;
        icons.clear();
        for (LuckyItem item : data) {
            icons.add(item.icon != 0 ? getResources().getDrawable(item.icon) : null);
        }
        invalidate();
    }

    public void setRound(int rounds) {
        round = rounds;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener l) {
        listener = l;
    }

    /**
     * Turns the wheel clockwise for the set number of rounds, slowing down, and stops with slice
     * index under the pointer. Ignored while the wheel is turning.
     */
    public void startLuckyWheelWithTargetIndex(final int index) {
        if (items.isEmpty() || (animator != null && animator.isRunning())) {
            return;
        }
        float sweep = 360f / items.size();
        // rest is the clockwise turn that brings slice index under the pointer, where the wheel
        // must stand at -index*sweep mod 360; the second % corrects Java's negative remainder.
        // Example: 6 items (sweep 60), angle 300, index 2: 360-120-300 = -60, which becomes 300,
        // so end = 300 + 1800 + 300 = 2400, which folds to 240.
        float rest = ((360f - index * sweep - angle) % 360f + 360f) % 360f;
        final float end = angle + round * 360f + rest;
        animator = ValueAnimator.ofFloat(angle, end);
        // 1000 ms per round: 5 rounds spin for 5000 ms, and 0 rounds still spin for 1000 ms.
        animator.setDuration(1000L * Math.max(round, 1));
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Folding keeps angle small across spins and leaves the slice exactly under the
                // pointer, whatever the last animated frame was.
                angle = end % 360f;
                invalidate();
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = items.size();
        if (n == 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The 0.92 factor leaves room for the pointer, whose base sits 0.054r (0.6 of p = 0.09r)
        // beyond the rim.
        float r = Math.min(getWidth(), getHeight()) / 2f * 0.92f;
        float sweep = 360f / n;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        textPaint.setTextSize(r * 0.14f);
        int iconSize = (int) (r * 0.2f);

        canvas.save();
        // Slices, labels and icons all turn with the canvas; the pointer is drawn after the
        // restore, so it stays still.
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < n; i++) {
            LuckyItem item = items.get(i);
            paint.setColor(item.color);
            // Arc angles run clockwise from the right, so -90 is the top and slice i is centred
            // i*sweep clockwise from it; with 4 slices, slice 1 spans -45..45.
            canvas.drawArc(arcRect, -90f - sweep / 2f + i * sweep, sweep, true, paint);
            canvas.save();
            // Turning by the slice's own offset lets the label and icon be placed straight above
            // the centre, in the middle of slice i.
            canvas.rotate(i * sweep, cx, cy);
            if (item.topText != null) {
                canvas.drawText(item.topText, cx, cy - r * 0.78f, textPaint);
            }
            Drawable icon = icons.get(i);
            if (icon != null) {
                int top = (int) (cy - r * 0.72f);
                icon.setBounds((int) cx - iconSize / 2, top, (int) cx + iconSize / 2, top + iconSize);
                icon.draw(canvas);
            }
            canvas.restore();
        }
        canvas.restore();

        // fixed pointer over the rim, pointing at the slice below it
        float p = r * 0.09f;
        pointer.reset();
        // Triangle with its base 0.6p outside the rim and its tip 1.4p inside it.
        pointer.moveTo(cx - p, cy - r - p * 0.6f);
        pointer.lineTo(cx + p, cy - r - p * 0.6f);
        pointer.lineTo(cx, cy - r + p * 1.4f);
        pointer.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(pointer, paint);
    }
}
