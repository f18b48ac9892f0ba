/*
 * Builds the menu in code as a vertical LinearLayout with a white rounded border, an optional grey
 * title and one row per item. It wraps the layout in a focusable PopupWindow and places it so both
 * are centred on the anchor. The window is kept in a field, so item taps and dismiss() can close
 * it; each showPopupWindow call replaces it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.sled.util.UnitConverter;

/**
 * The long-press menu of a list row: an optional title and one line per item, shown over the
 * pressed view. A tap on an item closes the menu and reports the item's index.
 */
public class CommonPopupWindow {

    /**
     * index is the item's position in the items array passed to showPopupWindow.
     */
    public interface PopupWindowItemClickListener {
        void itemClick(int index);
    }

    protected final Context context;
    protected PopupWindow popupWindow;

    public CommonPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * items must not be null; an empty array shows only the title, or an empty box. A null or
     * empty title adds no title row.
     */
    public void showPopupWindow(View anchor, String title, String[] items, final PopupWindowItemClickListener listener) {
        int pad = UnitConverter.dip2px(context, 14);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(UnitConverter.dip2px(context, 6));
        bg.setStroke(1, 0xFFDDDDDD);
        layout.setBackground(bg);
        layout.setMinimumWidth(UnitConverter.dip2px(context, 160));

        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.GRAY);
            titleView.setTextSize(14);
            titleView.setSingleLine(true);
            titleView.setPadding(pad, pad, pad, pad / 2);
            layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Focusable, so the popup takes touches and the back key. With outside touches on and a
        // background drawable set, a tap outside closes it.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new GradientDrawable());
        for (int i = 0; i < items.length; i++) {
            // A per-row final copy, so each click listener reports its own position.
            final int index = i;
            TextView itemView = new TextView(context);
            itemView.setText(items[i]);
            itemView.setTextColor(Color.BLACK);
            itemView.setTextSize(16);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(pad, pad, pad, pad);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, so the listener is free to open
                    // another popup or dialog.
                    popupWindow.dismiss();
                    if (listener != null)
                        listener.itemClick(index);
                }
            });
            layout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The layout is measured before showing because its size is needed for the offsets and it
        // has not been laid out yet.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Offsets count from showAsDropDown's default spot below the anchor's left edge. With an
        // anchor of 300x100 and a popup of 200x160: xoff is 50 and yoff is -130, so the popup
        // spans from 30 above the anchor's top to 30 below its bottom.
        int xoff = (anchor.getWidth() - layout.getMeasuredWidth()) / 2;
        int yoff = -(anchor.getHeight() + layout.getMeasuredHeight()) / 2;
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Safe to call before any show or after the popup has already closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
