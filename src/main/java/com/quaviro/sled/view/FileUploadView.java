/*
 * Stacks a text line over a horizontal progress bar, both made in code, and updates the two
 * together through change.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.sled.util.UnitConverter;

/**
 * The progress of an upload: a bar and a line of text (e.g. "uploading 2 of 5").
 */
public class FileUploadView extends LinearLayout {

    protected final ProgressBar progressBar;
    protected final TextView textView;

    /**
     * Passes no attributes, so both constructors build the same children.
     */
    public FileUploadView(Context context) {
        this(context, null);
    }

    public FileUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = UnitConverter.dip2px(context, 16);
        setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(14);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The horizontal style gives a bar that fills with progress rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Half the padding separates the bar from the text.
        lp.topMargin = pad / 2;
        addView(progressBar, lp);
    }

    /**
     * percent is 0..100.
     */
    public void change(int percent, String text) {
        // Clamps input outside the range, e.g. -5 shows as 0 and 130 as 100, matching setMax(100).
        progressBar.setProgress(Math.max(0, Math.min(100, percent)));
        textView.setText(text);
    }
}
