/*
 * Draws a faint full ring with a white arc over it. The arc's sweep is progress out of 100 turns
 * of 360 degrees. Calls to setProgress clamp the value and invalidate the view, so onDraw repaints
 * with the new sweep.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.util.UnitConverter;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100.
 */
public class CircleProgressBar extends View {

    public static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * ARGB white at alpha 0x33, drawn under the progress arc.
     */
    private int ringColor = 0x33FFFFFF;
    private int progressColor = Color.WHITE;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UnitConverter.dip2px(getContext(), 3));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        // For example, 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // The ring fits the smaller side of the padded area.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // This centres the square and insets it by half the stroke, so the stroke stays inside the
        // view. With width 100, height 60, no padding and a 6 px stroke: size 60, left 23, top 3,
        // giving an oval from (23,3) to (77,57).
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setColor(ringColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // Angle 0 points right, so -90 starts at the top. Multiplying by 360f gives float
        // division: progress 33 sweeps 118.8 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
