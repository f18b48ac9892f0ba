// H2-SKELETON
package com.quaviro.sled.view;

public class BlogResourceItemView extends android.widget.LinearLayout {
    public BlogResourceItemView(android.content.Context context) {
        super(context);
    }

    public BlogResourceItemView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
