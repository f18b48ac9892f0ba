package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top: the content follows the finger, and
 * letting go past the threshold shows the refreshing line and tells the listeners, until
 * onRefreshComplete. Refreshing by pull can be turned off.
 */
public class RefreshListView extends FrameLayout {

    public interface OnRefreshListioner {
        void onRefresh();
    }

    public interface OnRefreshListioner2 {
        void onRefresh(boolean manual);
    }

    protected ListView listView;
    protected View contentView;
    protected TextView headerView;
    protected OnRefreshListioner onRefreshListioner;
    protected OnRefreshListioner2 onRefreshListioner2;
    protected boolean disableRefresh;
    /** 1 while a refresh runs, else 0. */
    protected int state;
    protected float downY = -1;
    protected float offset;
    protected int threshold;

    public RefreshListView(Context context) {
        super(context);
        initialize();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize() {
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    /** Space in dip kept above the first row, as for a bar laid over the list's top. */
    protected int getPaddingTopDip() {
        return 0;
    }

    /**
     * The line over the list that tells the pull and refresh state, and the space above the first
     * row (getPaddingTopDip) as the list's first header.
     */
    protected void addMarginView() {
        headerView = new TextView(getContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setHeight(threshold);
        headerView.setVisibility(GONE);
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
        if (listView != null && getPaddingTopDip() > 0) {
            View margin = new View(getContext());
            margin.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (getPaddingTopDip() * getResources().getDisplayMetrics().density)));
            listView.addHeaderView(margin, null, false);
        }
    }

    public ListView getListView() {
        return listView;
    }

    /** Puts the given view in the place of the list; a ListView becomes the list. */
    public void addListView(View view, LayoutParams params) {
        if (contentView != null)
            removeView(contentView);
        else if (listView != null)
            removeView(listView);
        listView = view instanceof ListView ? (ListView) view : null;
        contentView = view;
        addView(view, params);
    }

    public void setOnRefreshListioner(OnRefreshListioner onRefreshListioner) {
        this.onRefreshListioner = onRefreshListioner;
    }

    public void setOnRefreshListioner2(OnRefreshListioner2 onRefreshListioner2) {
        this.onRefreshListioner2 = onRefreshListioner2;
    }

    public void setDisableRefresh(boolean disableRefresh) {
        this.disableRefresh = disableRefresh;
    }

    /** Shows the refreshing line, as while a refresh runs. */
    public void setRefreshState() {
        state = 1;
        if (headerView != null) {
            headerView.setText("\u21BB");
            headerView.setVisibility(VISIBLE);
        }
    }

    /** Ends the refresh: the line goes and the content returns to its place. */
    public void onRefreshComplete() {
        state = 0;
        if (headerView != null)
            headerView.setVisibility(GONE);
        move(-offset, true);
    }

    protected View content() {
        return contentView != null ? contentView : listView;
    }

    /** Shifts the content by deltaY (never above its place); true when it moved. */
    protected boolean move(float deltaY, boolean auto) {
        float next = Math.max(0, offset + deltaY);
        if (next == offset)
            return false;
        offset = next;
        if (content() != null)
            content().setTranslationY(offset);
        if (headerView != null && state != 1) {
            headerView.setVisibility(offset > 0 ? VISIBLE : GONE);
            headerView.setText(offset >= threshold ? "\u2191" : "\u2193");
        }
        return true;
    }

    protected boolean atTop() {
        return listView == null || listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disableRefresh || state == 1)
            return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0 && ev.getY() - downY > 10 && atTop())
            return true;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableRefresh || state == 1)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    move((event.getY() - downY) / 2 - offset, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (offset >= threshold) {
                    setRefreshState();
                    if (onRefreshListioner != null)
                        onRefreshListioner.onRefresh();
                    if (onRefreshListioner2 != null)
                        onRefreshListioner2.onRefresh(true);
                } else {
                    move(-offset, true);
                }
                return true;
            default:
                return true;
        }
    }
}
