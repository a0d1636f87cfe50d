package com.zalveren.dantranh.guzhengsymbol.effectgame.xfallview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * Music notes falling over a window. The falling layer is a child of the given ViewGroup, found
 * by its tag, so a stopFall() from a new Builder stops what an earlier one started.
 */
public class EffectMusicBuild {
    /**
     * build() finds an existing layer by this tag, so any Builder on the same root can reach a
     * layer an earlier one added.
     */
    private static final String TAG_LAYER = "EffectMusicBuild.fallLayer";
    private static final int[] NOTE_COLORS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    private EffectMusicBuild() {
    }

    public static class Builder {
        private final ViewGroup root;
        private int[] colors = NOTE_COLORS;
        private boolean start, stop;
        private int duration = -1;
        private float alpha = 1f;

        public Builder(ViewGroup root) {
            this.root = root;
        }

        /** Selects the built-in note images (the same set is used when this is not called). */
        public Builder setSrcArrayImage() {
            colors = NOTE_COLORS;
            return this;
        }

        /**
         * startFall and stopFall undo each other, so only the last of the two calls counts.
         */
        public Builder startFall() {
            start = true;
            stop = false;
            return this;
        }

        public Builder stopFall() {
            stop = true;
            start = false;
            return this;
        }

        /** Fades the falling layer in to the given alpha over durationMs. */
        public Builder animate(int durationMs, float value) {
            duration = durationMs;
            alpha = value;
            return this;
        }

        /**
         * Stop runs before start, and start reuses a layer that is already there, so a root never
         * holds two falling layers.
         */
        public EffectMusicBuild build() {
            FallLayer layer = (FallLayer) root.findViewWithTag(TAG_LAYER);
            if (stop && layer != null) {
                root.removeView(layer);
                layer = null;
            }
            if (start && layer == null) {
                layer = new FallLayer(root.getContext(), colors);
                root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Without animate() the duration stays -1 and the alpha is left alone. With it, the
            // new layer or the existing one fades in from 0.
            if (layer != null && duration >= 0) {
                layer.setAlpha(0f);
                layer.animate().alpha(alpha).setDuration(duration);
            }
            return new EffectMusicBuild();
        }
    }

    /** Draws the notes and moves them down by the time since the last frame; takes no touches. */
    private static class FallLayer extends View {
        private static final int COUNT = 14;
        private final int[] colors;
        private final float[] x = new float[COUNT], y = new float[COUNT], speed = new float[COUNT];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Random random = new Random();
        private final float size;
        private long lastFrame = -1;

        FallLayer(Context context, int[] colors) {
            super(context);
            this.colors = colors;
            // The note size is 12 dp in pixels, so notes look the same size on every screen
            // density.
            this.size = 12 * context.getResources().getDisplayMetrics().density;
            setTag(TAG_LAYER);
            setClickable(false);
            setFocusable(false);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            paint.setStrokeWidth(size / 4);
        }

        private void drop(int i, boolean anywhere) {
            x[i] = random.nextFloat() * getWidth();
            y[i] = anywhere ? random.nextFloat() * getHeight() : -4 * size;
            // Speed is 0.1 to 0.25 note sizes per 10 ms. At density 2 (size 24 px) that is 2.4 to
            // 6 px per 10 ms.
            speed[i] = (0.1f + random.nextFloat() * 0.15f) * size; // px per 10 ms
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Before layout the width is 0, and drop() would put every note at x 0. lastFrame
            // stays -1, so the first drawn frame scatters the notes.
            if (getWidth() == 0) return;
            long now = SystemClock.uptimeMillis();
            for (int i = 0; i < COUNT; i++) {
                // The first frame spreads the notes over the whole height. Later frames move them
                // by the time elapsed, so the fall speed does not depend on the frame rate.
                if (lastFrame < 0) drop(i, true);
                else y[i] += speed[i] * (now - lastFrame) / 10f;
                // A note restarts 4 sizes above the top. Its head (radius 1 size) and its stem (3
                // sizes up) both start out of sight.
                if (y[i] > getHeight() + size) drop(i, false);
                // A note: a round head with a stem and a short flag.
                paint.setColor(colors[i % colors.length]);
                canvas.drawCircle(x[i], y[i], size, paint);
                float stemX = x[i] + size * 0.9f;
                canvas.drawLine(stemX, y[i], stemX, y[i] - 3 * size, paint);
                canvas.drawLine(stemX, y[i] - 3 * size, stemX + size, y[i] - 2 * size, paint);
            }
            lastFrame = now;
            // Every draw asks for the next frame, so the animation runs until the layer is
            // removed.
            postInvalidateOnAnimation();
        }
    }
}
