/*
 * Reads the display's current width and height in pixels from the resources' display metrics and
 * returns them in a small value holder.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size that the live view's gestures are measured against.
 */
public class GestureUtils {

    public static class Screen {
        public int widthPixels;
        public int heightPixels;
    }

    /**
     * The values reflect the configuration at call time, so they change after a rotation.
     */
    public static Screen getScreenPix(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Screen screen = new Screen();
        screen.widthPixels = dm.widthPixels;
        screen.heightPixels = dm.heightPixels;
        return screen;
    }
}
