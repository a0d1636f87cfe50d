package com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles;

/**
 * The music-note icon that falls from a tapped tile. Its top-left corner starts at the tap and
 * each drawn frame moves it down, a little faster every frame.
 */
public class NoteFall {
    private static final float START_SPEED = 2f, GRAVITY = 0.6f;
    private float x, y;
    private float speed = START_SPEED;

    public NoteFall(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * The speed grows by 0.6 each frame. The first three frames move 2, 2.6 and 3.2, which is 7.8
     * lower in all.
     */
    public void updateFallDown() {
        y += speed;
        speed += GRAVITY;
    }
}
