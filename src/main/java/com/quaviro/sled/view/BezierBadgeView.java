// H2-SKELETON
package com.quaviro.sled.view;

public class BezierBadgeView extends android.widget.TextView {
    public BezierBadgeView(android.content.Context context) {
        super(context);
    }

    public BezierBadgeView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
