/*
 * Gives every item of a RecyclerView the same inset in pixels on all four sides, so two
 * neighbouring cells end up twice that amount apart.
 */
package com.solbetro.roprocam.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves space pixels around each cell of the album grid.
 */
public class MySpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public MySpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
