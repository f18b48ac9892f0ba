/*
 * On every onDraw, draws one path of the view's full rectangle plus the optional hollowRect,
 * filled with maskColor. The setters invalidate, so a change shows on the next draw.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A coloured cover with a see-through rectangle, e.g. the frame a document photo is taken in.
 * The rectangle is in this view's coordinates.
 */
public class HollowRectMaskView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int maskColor = 0x99000000;
    private Rect hollowRect;

    public HollowRectMaskView(Context context) {
        super(context);
    }

    public HollowRectMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    /**
     * Returns the stored Rect itself; changing its fields does not redraw until setHollowRect or
     * invalidate is called.
     */
    public Rect getHollowRect() {
        return hollowRect;
    }

    public void setHollowRect(Rect hollowRect) {
        this.hollowRect = hollowRect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Even-odd filling leaves the overlap of the two rectangles unpainted, which makes the
        // hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // A null hollowRect (the default) covers the whole view.
        if (hollowRect != null)
            path.addRect(hollowRect.left, hollowRect.top, hollowRect.right, hollowRect.bottom, Path.Direction.CW);
        paint.setColor(maskColor);
        canvas.drawPath(path, paint);
    }
}
