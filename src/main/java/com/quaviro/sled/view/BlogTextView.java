// H2-SKELETON
package com.quaviro.sled.view;

public class BlogTextView extends android.widget.TextView {
    public BlogTextView(android.content.Context context) {
        super(context);
    }

    public BlogTextView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
