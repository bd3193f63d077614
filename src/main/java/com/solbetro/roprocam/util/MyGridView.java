/*
 * A GridView that, when placed inside a scrolling parent, reports the full height of all its rows
 * instead of being clipped to one screen.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyGridView(Context context)
    {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**

     * 重写该方法，达到使GridView适应ScrollView的效果

     */

    @Override

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)

    {

        // A measure spec keeps its size in the low 30 bits, so Integer.MAX_VALUE >> 2 is the
        // largest height it can carry. With AT_MOST, the grid measures every row and reports that
        // total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(

                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
