package com.quaviro.sled.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The header of the message center list that holds the extension content (the most used
 * services). When the content changes size it asks to be laid out again, and can bring the list
 * back to its top so the new content shows.
 */
public class MessageCenterExtendListHeader extends FrameLayout {
    protected boolean hasDisplayed;

    public MessageCenterExtendListHeader(Context context) {
        super(context);
    }

    public MessageCenterExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the header has been laid out on screen with a height yet. */
    public boolean isHasDisplayed() {
        return hasDisplayed;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isShown() && bottom > top)
            hasDisplayed = true;
    }

    /** Lays the header out again for its content's new size. */
    public void refresh() {
        requestLayout();
    }

    /** As refresh, then scrolls the list holding the header back to its top. */
    public void refreshToTop() {
        refresh();
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof AbsListView) {
                ((AbsListView) parent).setSelection(0);
                return;
            }
            if (parent instanceof RecyclerView) {
                ((RecyclerView) parent).scrollToPosition(0);
                return;
            }
            parent = parent.getParent();
        }
    }
}
