package com.solbetro.roprocam.util;

import android.content.Context;

/**
 * Screen measures the title bars lay themselves out by.
 */
public class ScreenUtil {
    /** Height of the system status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // The size is looked up by name in the system's resources; an id of 0 means it is not
        // there.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
