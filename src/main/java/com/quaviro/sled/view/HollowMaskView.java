/*
 * On every onDraw, draws one path made of the view's full rectangle plus an optional centred
 * circle, filled with maskColor. The setters store the value and invalidate, so a change shows on
 * the next draw.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A coloured cover with a round see-through hole in its centre, e.g. over the camera preview
 * of face recognition.
 */
public class HollowMaskView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int maskColor = 0x99000000;
    private int circularRadius;

    public HollowMaskView(Context context) {
        super(context);
    }

    public HollowMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    public void setCircularRadius(int circularRadius) {
        this.circularRadius = circularRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With even-odd filling, the area inside both the rectangle and the circle is covered
        // twice and so left unpainted, which cuts the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // A radius of 0 (the default) or below draws the mask with no hole.
        if (circularRadius > 0)
            path.addCircle(getWidth() / 2f, getHeight() / 2f, circularRadius, Path.Direction.CW);
        paint.setColor(maskColor);
        canvas.drawPath(path, paint);
    }
}
