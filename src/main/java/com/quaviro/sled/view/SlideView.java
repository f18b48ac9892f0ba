/*
 * Paging works by scrolling this view's own content. onLayout places the visible children left to
 * right from x = 0. A page's target is the scroll offset that brings its child's left edge into
 * view, capped so the last child's right edge never passes this view's right edge. The current
 * index survives layouts and is re-applied after each one unless a Scroller animation is running;
 * computeScroll drives that animation frame by frame. The intercept and touch callbacks share
 * downX, lastX and dragging, and a finished drag snaps to a page through setCurrentItem with 200
 * ms.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side and shows one "page" at a time: page i puts child i at the
 * left edge (as far as the row allows). setCurrentItem moves to a page, animated over animTime
 * ms when given; with setCanDrag(true) the row also follows a horizontal drag and snaps to the
 * nearest page. A child with MATCH_PARENT width is as wide as this view.
 */
public class SlideView extends ViewGroup {

    /**
     * Runs animated page changes; computeScroll reads it each frame.
     */
    private final Scroller scroller;
    /**
     * Horizontal travel beyond this scaled system slop turns a press into a drag.
     */
    private final int touchSlop;
    /**
     * Index of the page to show; it may be out of range while there are no children, and is
     * clamped where it is used.
     */
    private int current;
    private boolean canDrag = true;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurrent() {
        return current;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCurrentItem(int index) {
        // A null time jumps without animation.
        setCurrentItem(index, null);
    }

    public void setCurrentItem(int index, int animTime) {
        // Boxes the int for the Integer overload; 0 or less still jumps.
        setCurrentItem(index, Integer.valueOf(animTime));
    }

    /**
     * A null or non-positive animTime jumps at once.
     */
    public void setCurrentItem(int index, Integer animTime) {
        // With no children yet, only the index is remembered; onLayout scrolls to it, capped at
        // the last child, once children are laid out.
        if (getChildCount() == 0) {
            current = index;
            return;
        }
        // Clamps into range: for example, index 5 with 3 children becomes 2, and -1 becomes 0.
        index = Math.max(0, Math.min(index, getChildCount() - 1));
        current = index;
        // Before the first layout, the width is 0 and child positions are unknown, so the scroll
        // waits for onLayout.
        if (getWidth() == 0) {
            requestLayout();
            return;
        }
        int target = pageScrollX(index);
        // Stops a running animation so the new one starts from the current scroll position, not
        // from where the old one would end.
        if (!scroller.isFinished())
            scroller.abortAnimation();
        if (animTime != null && animTime > 0) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, animTime);
            // Starts the frame loop; each frame runs computeScroll.
            postInvalidateOnAnimation();
        } else {
            scrollTo(target, 0);
        }
    }

    /**
     * Farthest allowed scroll: how far the last child's right edge reaches past this view's width,
     * or 0 when everything fits. For example, a right edge at 1500 in a 1000 px view gives 500.
     */
    private int maxScrollX() {
        if (getChildCount() == 0)
            return 0;
        View last = getChildAt(getChildCount() - 1);
        return Math.max(0, last.getRight() - getWidth());
    }

    /**
     * Target scroll for a page is its child's left edge, but no more than maxScrollX. For example,
     * three 600 px children in a 1000 px view give a max of 800, so page 2 (left 1200) scrolls to
     * 800.
     */
    private int pageScrollX(int index) {
        return Math.min(getChildAt(index).getLeft(), maxScrollX());
    }

    @Override
    public void computeScroll() {
        // True while the animation has frames left; the next frame is requested until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes the full width it is offered, whatever the mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = child.getLayoutParams();
            // MATCH_PARENT children get exactly this view's width; a fixed width is kept as given,
            // and WRAP_CONTENT measures up to this width.
            int childWidthSpec = lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width);
            // Heights follow the usual rules, with vertical padding subtracted; horizontal padding
            // is not applied anywhere.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or smaller parent height win over the tallest child plus
        // padding.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children start at x = 0 and sit edge to edge; GONE children take no space.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // After each layout, unless an animation is running, snaps back to the current page so a
        // size change keeps the same page in view.
        if (scroller.isFinished() && getChildCount() > 0)
            scrollTo(pageScrollX(Math.min(current, getChildCount() - 1)), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel counts; vertical movement never starts a drag here.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    // Stops ancestors, such as a vertical list, from taking the rest of the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Once this is true, later events go to onTouchEvent; until then, children keep them.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event, so this view tracks the gesture
                // itself.
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx and scrolls toward later pages; the
                // result is held between 0 and maxScrollX.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxScrollX())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps to the page whose scroll target is closest to where the drag stopped,
                // animated over 200 ms.
                setCurrentItem(nearestPage(), 200);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Checks every page; on a tie, the lower index wins, because only a strictly smaller distance
     * replaces the best.
     */
    private int nearestPage() {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int distance = Math.abs(pageScrollX(i) - getScrollX());
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }
}
