// H2-SKELETON
package com.quaviro.sled.view;

public class NoScrollGridView extends android.widget.GridView {
    public NoScrollGridView(android.content.Context context) {
        super(context);
    }

    public NoScrollGridView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
