/*
 * STAND-IN for MPAndroidChart (com.github.mikephil.charting), a chart library that is not served.
 * Only the members the app calls: the chart keeps the data and the style it is given and draws
 * nothing; a run can read them back.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
    public final List<String> xVals;
    public final LineDataSet dataSet;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

}
