/*
 * Search version of the topic list. It turns off automatic loading, shows its own search bar and
 * raises the keyboard, and loads topics only when a query is submitted. A submit stores mKeyword,
 * resets the adapter and loads the first page. Any text edit replaces the list with a hint status
 * until the next submit. onLoadNextPage switches between the content view and a "no related
 * content" status, and onScrollEnd widens the cancel button from zero.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class BlogTopicSearchFragment extends BlogTopicFragment implements ITargetScrollToTopFragment{
    protected View cancelSearchView;

    @Override
    protected void initViews() {
        // Cleared before super.initViews() so the flag is already false while the parent sets
        // itself up.
        mAutoGetData = false;
        super.initViews();
        findViewById(R.id.search_bar_root_view).setVisibility(View.VISIBLE);
        mSearchBarView.setVisibility(View.VISIBLE);
        // The parent's topic search bar is hidden, and mSearchBarView takes its place.
        blogTopicSearchBarView.setVisibility(View.GONE);
        cancelSearchView = findViewById(R.id.cancel_search_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initshowSoftInput();
    }

    @Override
    protected  void initshowSoftInput(){
        // Waits 500 ms before focusing the box and showing the keyboard, posted on the text box
        // view.
        mSearchBarView.getTextboxView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchBarView.requestFocus();
                InputMethodManager.showSoftInput(mSearchBarView.getTextboxView());
            }
        }, 500);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchBarView.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String query) {
                // The keyword is stored first so the first-page load uses it. The adapter is
                // emptied and refreshed before loading, so old results never show alongside new
                // ones. Returns false.
                mKeyword = query;
                mTopicAdapter.initDataList();
                mTopicAdapter.notifyAllSectionsDataSetChanged();
                mTopPagingLoader.loadFirstPage();
                showContentView();
                return false;
            }
        });

        mSearchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit covers the list with the EMPTY status and a prompt to search; the
                // list shows again only once a search or page load calls showContentView.
                showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.click_serach_check));
            }
        });


    }


    @Override
    protected void onLoadNextPage(String queryTime) {
        // More than one item means results are present. A first page (queryTime "0") that leaves
        // one item or fewer shows the no-results status.
        if(mTopicAdapter.getItemCount() > 1){
            showContentView();
        }

        if("0".equals(queryTime) && mTopicAdapter.getItemCount() <= 1) {
            showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.no_related_content));
        }

    }

    @Override
    public void onScrollEnd() {
        // Measuring with 0, 0 gives the button its natural width. The width is then animated from
        // 0 to that value over 300 ms, writing the layout params on every frame.
        cancelSearchView.measure(0, 0);
        int cancelViewWidth = cancelSearchView.getMeasuredWidth();
        final ViewGroup.LayoutParams cancelSearchLp =  cancelSearchView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, cancelViewWidth).setDuration(300);
        valueAnimator.start();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                cancelSearchLp.width = (int)animator.getAnimatedValue();
                cancelSearchView.setLayoutParams(cancelSearchLp);

            }
        });
    }

    @Override
    protected void loadOnError(Throwable throwable) {

    }

    @Override
    protected void loadOnStart() {

    }
}
