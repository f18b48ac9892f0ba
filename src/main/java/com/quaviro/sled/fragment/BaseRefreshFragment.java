package com.quaviro.sled.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ViewUtil;

import java.util.List;

/**
 * A screen whose list is pulled down to refresh. It takes the first SwipeRefreshLayout of its
 * layout, and lays a status view (loading, empty, reload) over the content. A pull or a refresh
 * hides the status view; a tap on it in RELOAD calls onErrorViewOnClick.
 */
public abstract class BaseRefreshFragment extends CMBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LoaderView mStatusView;

    @Override
    protected void initViews() {
        super.initViews();
        List<SwipeRefreshLayout> layouts = ViewUtil.findViewsByType(rootView, SwipeRefreshLayout.class);
        if (!layouts.isEmpty()) {
            mSwipeRefreshLayout = layouts.get(0);
            ViewUtil.initSwipeRefreshLayoutStyle(mSwipeRefreshLayout);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        mStatusView = new LoaderView(getActivity2());
        mStatusView.setVisibility(View.GONE);
        mStatusView.setClickable(true);
        mStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStatusView.getStatus() == LoaderView.Status.RELOAD)
                    onErrorViewOnClick();
            }
        });
        mStatusView.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorViewOnClick();
            }
        });
        View container = getView();
        if (container instanceof ViewGroup)
            ((ViewGroup) container).addView(mStatusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onRefresh() {
        hideStatusView();
    }

    /**
     * Shows the refresh spinner as if the user had pulled.
     */
    public void showRefreshAuto() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(true);
    }

    public void setSwipeRefreshRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setSwipeRefreshEnable(boolean enable) {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setEnabled(enable);
    }

    public void showStatusView(LoaderView.Status status) {
        showStatusView(status, null);
    }

    public void showStatusView(LoaderView.Status status, String message) {
        mStatusView.setStatus(status, message);
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.bringToFront();
    }

    /**
     * The data is there: the status view goes away.
     */
    public void showContentView() {
        hideStatusView();
    }

    public void hideStatusView() {
        mStatusView.setVisibility(View.GONE);
    }

    public void onErrorViewOnClick() {
        showStatusView(LoaderView.Status.LOADING);
        onRefresh();
    }
}
