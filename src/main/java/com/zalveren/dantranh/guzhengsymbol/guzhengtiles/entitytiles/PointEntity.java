package com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles;

/**
 * Centre of a ripple effect. typeNote 0 is a hit (white rings), 1 a miss (red rings).
 */
public class PointEntity {
    private final float pX, pY;
    private final int typeNote;

    /**
     * The fields are final. A typeNote other than 0 or 1 is stored without a check.
     */
    public PointEntity(float pX, float pY, int typeNote) {
        this.pX = pX;
        this.pY = pY;
        this.typeNote = typeNote;
    }

    public float getpX() {
        return pX;
    }

    public float getpY() {
        return pY;
    }

    public int getTypeNote() {
        return typeNote;
    }
}
