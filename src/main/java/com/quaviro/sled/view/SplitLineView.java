// H2-SKELETON
package com.quaviro.sled.view;

public class SplitLineView extends android.view.View {
    public SplitLineView(android.content.Context context) {
        super(context);
    }

    public SplitLineView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
