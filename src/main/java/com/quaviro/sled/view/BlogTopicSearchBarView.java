package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The search entry at the top of the topic list: a centred search bar that opens the topic
 * search when tapped.
 */
public class BlogTopicSearchBarView extends LinearLayout {

    protected final SearchBarCenterView searchBarCenterView;

    public BlogTopicSearchBarView(Context context) {
        this(context, null);
    }

    public BlogTopicSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchBarCenterView = new SearchBarCenterView(context);
        addView(searchBarCenterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SearchBarCenterView getSearchBarCenterView() {
        return searchBarCenterView;
    }
}
