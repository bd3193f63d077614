/*
 * STAND-IN for MPAndroidChart (com.github.mikephil.charting), a chart library that is not served.
 * Only the members the app calls: the chart keeps the data and the style it is given and draws
 * nothing; a run can read them back.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    public final List<Entry> yVals;
    public final String label;
    public float lineWidth;
    public float circleSize;
    public int color;
    public int circleColor;
    public int highLightColor;
    public boolean drawCircles = true;
    public boolean drawCubic;
    public float cubicIntensity;
    public boolean drawFilled;
    public int fillColor;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setLineWidth(float width) {
        // Kept as given; MPAndroidChart clamps the width and converts dp to pixels.
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }

    public void setCubicIntensity(float intensity) {
        cubicIntensity = intensity;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
