package com.solbetro.roprocam.fragment;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The playback page's player: a JzvdStd that also reports its progress and its end to the page
 * set in Interface.
 */
public class MyJzvdStd extends JzvdStd {

    /**
     * Both hooks run after JzvdStd's own handling, so the page sees the player's updated state.
     */
    public interface Callback {
        void onProgress(int progress, long position, long duration);

        void onStateAutoComplete();
    }

    /**
     * Null means nobody listens; both hooks check it.
     */
    public Callback Interface;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (Interface != null) {
            Interface.onProgress(progress, position, duration);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (Interface != null) {
            Interface.onStateAutoComplete();
        }
    }
}
