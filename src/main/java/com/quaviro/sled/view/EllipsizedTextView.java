// H2-SKELETON
package com.quaviro.sled.view;

public class EllipsizedTextView extends android.widget.TextView {
    public EllipsizedTextView(android.content.Context context) {
        super(context);
    }

    public EllipsizedTextView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
