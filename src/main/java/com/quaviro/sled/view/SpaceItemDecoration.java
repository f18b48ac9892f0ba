/*
 * Gives each item the same px insets regardless of its position, so neighbouring items are
 * separated by the sum of their facing sides, for example a bottom of 8 plus a top of 8 gives 16.
 */
package com.quaviro.sled.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Fixed space (px) around every item of a list: left, top, right, bottom. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    protected final int left;
    protected final int top;
    protected final int right;
    protected final int bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Sets all four sides, so the first and last items get the outer space too.
        outRect.set(left, top, right, bottom);
    }
}
