/*
 * Builds a rounded white card in code, sized to 80% of the display width: a FileUploadView on top,
 * a one-pixel divider, and a blue cancel label at the bottom. The dialog only lays out and exposes
 * these views. Progress goes in through getFileUploadView().change, and the cancel action through
 * a click listener the owner sets on getCancelView().
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * A box that shows the progress of an upload with a cancel button; the owner decides what cancel
 * does. It cannot be dismissed by back or by a tap outside.
 */
public class FileUploadDialog extends Dialog {

    protected final FileUploadView fileUploadView;
    protected final TextView cancelView;

    public FileUploadDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(UnitConverter.dip2px(context, 8));
        layout.setBackground(bg);
        fileUploadView = new FileUploadView(context);
        layout.addView(fileUploadView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        cancelView = new TextView(context);
        cancelView.setText(UITools.getString("cancel"));
        cancelView.setTextColor(0xFF1E88E5);
        cancelView.setTextSize(16);
        cancelView.setGravity(Gravity.CENTER);
        int pad = UnitConverter.dip2px(context, 12);
        cancelView.setPadding(0, pad, 0, pad);
        layout.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width is 80% of UnitConverter.getDisplayWidth, cast down, e.g. 1080 gives 864.
        setContentView(layout, new ViewGroup.LayoutParams((int) (UnitConverter.getDisplayWidth(context) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background lets the card's rounded corners show instead of the
        // default dialog frame.
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public FileUploadView getFileUploadView() {
        return fileUploadView;
    }

    public View getCancelView() {
        return cancelView;
    }
}
