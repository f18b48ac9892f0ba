package com.quaviro.sled.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line above every row of a list but the first, starting leftPadding dp from the left.
 * drawLine can be overridden to leave out lines.
 */
public class LeftPaddingDividerItemDecoration extends RecyclerView.ItemDecoration {
    protected final RecyclerView.Adapter adapter;
    protected final int leftPaddingDp;
    protected final Paint paint = new Paint();

    public LeftPaddingDividerItemDecoration(RecyclerView.Adapter adapter, int leftPaddingDp) {
        this.adapter = adapter;
        this.leftPaddingDp = leftPaddingDp;
        paint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) > 0 ? 1 : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + (int) (leftPaddingDp * parent.getResources().getDisplayMetrics().density);
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position <= 0 || position >= adapter.getItemCount())
                continue;
            int bottom = child.getTop();
            drawLine(c, left, bottom - 1, right, bottom, paint, position);
        }
    }

    /** Draws the line above the row at position (never the first). */
    protected void drawLine(Canvas c, int left, int top, int right, int bottom, Paint paint, int position) {
        c.drawRect(left, top, right, bottom, paint);
    }
}
