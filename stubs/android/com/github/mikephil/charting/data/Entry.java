/*
 * STAND-IN for MPAndroidChart (com.github.mikephil.charting), a chart library that is not served.
 * Only the members the app calls: the chart keeps the data and the style it is given and draws
 * nothing; a run can read them back.
 */
package com.github.mikephil.charting.data;

/** A y value at an index into the chart's x labels. */
public class Entry {
    public final float val;
    public final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

}
