/*
 * Layout that holds native views and, when focus proxying is on, takes focus on a touch down so a
 * child view can gain it.
 */
package com.quaviro.nativeplugin.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 承载原生视图的布局。开启焦点代理时，触摸即把焦点交给其中的视图（嵌在flutter页面中时需要）。
 */
public class FocusProxyLayout extends FrameLayout {
    protected boolean focusProxyEnable;

    public FocusProxyLayout(Context context) {
        super(context);
    }

    public void setFocusProxyEnable(boolean focusProxyEnable) {
        this.focusProxyEnable = focusProxyEnable;
        setFocusableInTouchMode(focusProxyEnable);
        // With proxying on, children get the first chance at focus and the layout takes it only if
        // none does. Off restores the ViewGroup default of the layout first.
        setDescendantFocusability(focusProxyEnable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Focus is requested only on the first touch down while unfocused, so later moves of the
        // same gesture do not request it again.
        if (focusProxyEnable && ev.getAction() == MotionEvent.ACTION_DOWN && !hasFocus()) {
            requestFocus();
        }
        // The touch is still dispatched as usual, so children receive it.
        return super.onInterceptTouchEvent(ev);
    }
}
