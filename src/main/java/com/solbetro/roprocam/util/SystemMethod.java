package com.solbetro.roprocam.util;

import android.content.Context;

/**
 * Screen-unit helpers.
 */
public class SystemMethod {
    /** dp to pixels on this screen, rounded. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the value: 5 dp at density 1.5 is 7.5, giving 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
