package com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles;

/**
 * One of the tile columns of the roll view: its number (1 to 4) and its edges in pixels.
 */
public class BorderNoteEntity {
    private int numberBorder;
    private int left, top, right, bottom;

    /**
     * The edges are stored as given. Nothing checks that right exceeds left or that bottom exceeds
     * top.
     */
    public BorderNoteEntity(int numberBorder, int left, int top, int right, int bottom) {
        this.numberBorder = numberBorder;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getNumberBorder() {
        return numberBorder;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
