package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose owner decides when the content can still scroll up (and so the
 * pull must not refresh), for contents the layout cannot judge by itself.
 */
public class LinkSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface CanChildScrollUpListener {
        boolean canChildScrollUp();
    }

    private CanChildScrollUpListener canChildScrollUpListener;

    public LinkSwipeRefreshLayout(Context context) {
        super(context);
    }

    public LinkSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpListener(CanChildScrollUpListener listener) {
        this.canChildScrollUpListener = listener;
    }

    @Override
    public boolean canChildScrollUp() {
        if (canChildScrollUpListener != null)
            return canChildScrollUpListener.canChildScrollUp();
        return super.canChildScrollUp();
    }
}
