package com.quaviro.sled.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.SplitLineView;

/**
 * A list adapter that puts a divider line under every row. Subclasses build the row itself in
 * getView2 (receiving their own earlier row to reuse) and say in getPaddingLeftDip how far from
 * the left the line starts.
 */
public abstract class BGAdapter extends BaseAdapter {

    public abstract View getView2(int position, View convertView, ViewGroup parent);

    /**
     * Where the divider starts, in dip from the left edge.
     */
    protected int getPaddingLeftDip() {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowLayout wrapper = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(parent);
        View oldRow = wrapper.getChildCount() > 1 ? wrapper.getChildAt(0) : null;
        View row = getView2(position, oldRow, parent);
        // A row the subclass keeps and returns each time (a list's loader row) stays in the
        // wrapper on screen; a list measuring its rows gets this wrapper without it.
        boolean onScreenElsewhere = row != null && row.getParent() instanceof RowLayout && row.getParent() != wrapper
                && row.getParent().getParent() != null;
        if (row != oldRow && !onScreenElsewhere) {
            if (oldRow != null)
                wrapper.removeView(oldRow);
            if (row != null) {
                ViewParent rowParent = row.getParent();
                if (rowParent instanceof ViewGroup)
                    ((ViewGroup) rowParent).removeView(row);
                wrapper.addView(row, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wrapper.line.getLayoutParams();
        lp.leftMargin = UnitConverter.dip2px(parent.getContext(), getPaddingLeftDip());
        wrapper.line.setLayoutParams(lp);
        wrapper.line.setVisibility(row == null ? View.GONE : View.VISIBLE);
        return wrapper;
    }

    /**
     * A row and the line under it.
     */
    static class RowLayout extends LinearLayout {
        final SplitLineView line;

        RowLayout(ViewGroup parent) {
            super(parent.getContext());
            setOrientation(VERTICAL);
            line = new SplitLineView(parent.getContext());
            addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
