// H2-SKELETON
package com.quaviro.sled.view;

public class DialogFrameLayout extends android.widget.FrameLayout {
    public DialogFrameLayout(android.content.Context context) {
        super(context);
    }

    public DialogFrameLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
