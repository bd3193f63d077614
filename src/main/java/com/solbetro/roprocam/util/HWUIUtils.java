package com.solbetro.roprocam.util;

import android.content.Context;

/**
 * UI size helpers of the album pages.
 */
public class HWUIUtils {
    /**
     * This rounds the same way as SystemMethod.dip2px: 1.5 dp at density 2 gives 3 px.
     */
    public static int dip2px(Context context, float dpValue) {
        return SystemMethod.dip2px(context, dpValue);
    }
}
