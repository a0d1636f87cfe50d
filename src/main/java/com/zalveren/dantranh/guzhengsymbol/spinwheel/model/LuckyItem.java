package com.zalveren.dantranh.guzhengsymbol.spinwheel.model;

/**
 * Model of one item in the Spin the wheel
 */
public class LuckyItem {

    /**
     * Top text of the item
     */
    public String topText;

    /**
     * Drawable id of the icon(below top text)
     */
    public int icon;

    /**
     * Secondary text of the item
     */
    public String secondaryText;

    /**
     * Orientation for secondary text
     */
    public int secondaryTextOrientation;

    /**
     * Color in Integer representation
     */
    public int color;


}
