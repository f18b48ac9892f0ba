/*
 * A view that paints itself the separator grey and always measures one pixel high, at whatever
 * width its parent offers.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A one-pixel grey line between list rows.
 */
public class SplitLineView extends View {

    public SplitLineView(Context context) {
        this(context, null);
    }

    public SplitLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so a layout_height set in XML has no effect.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 1);
    }
}
