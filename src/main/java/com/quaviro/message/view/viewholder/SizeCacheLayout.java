/*
 * A FrameLayout that remembers its single child's measured height under a cache id, in a map
 * shared by all instances, and reuses that height when the child measures to zero. setCacheId
 * needs to be called before measuring so the height is stored and looked up under the right key.
 * With zero or several children it measures like a plain FrameLayout.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quaviro.sled.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>SizeCacheLayout</b>
 * <p/>
 * 缓存子布局尺寸的布局
 * <p/>
 */
public class SizeCacheLayout extends FrameLayout {
    public SizeCacheLayout(Context context) {
        super(context);
        initialize();
    }

    public SizeCacheLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SizeCacheLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public SizeCacheLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    protected void initialize(){
    }

    protected String cacheId;
    protected Rect size;

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    /**
     * Static, so heights outlive individual layouts and survive view recycling; this class never
     * removes an entry.
     */
    protected static Map<String, Integer> sizeCacheMap = new HashMap<String, Integer>();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getChildCount() != 1){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else{
            View child = getChildAt(0);
            // The child gets this layout's width spec but an unspecified height, so its height is
            // what its content needs, not capped by the height spec.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight();
            // A zero height falls back to the last non-zero height stored for cacheId, with 0
            // passed as the default to Util.getMapValue; a non-zero height replaces the stored
            // one, e.g. a child measured at 120 and later at 0 is laid out at 120 both times.
            if(height == 0){
                height = Util.getMapValue(sizeCacheMap, cacheId, 0);
            }
            else{
                sizeCacheMap.put(cacheId, height);
            }
            // The width is the child's, kept within what the parent's spec allows.
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec), height);
        }

    }
}
