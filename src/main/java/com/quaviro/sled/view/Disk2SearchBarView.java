package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.Disk2FileListFragment;
import com.quaviro.sled.fragment.Disk2MainFragment;
import com.quaviro.sled.util.UnitConverter;

/**
 * The search bar over a drive list, with a sort button. A search opens the user's drive filtered
 * by the words typed; the list may adjust the search page's intent first.
 */
public abstract class Disk2SearchBarView extends SearchBarView {

    public Disk2SearchBarView(Context context) {
        super(context);
        TextView sortView = new TextView(context);
        sortView.setText("\u21C5");
        sortView.setTextSize(18);
        sortView.setTextColor(Color.GRAY);
        int pad = UnitConverter.dip2px(context, 8);
        sortView.setPadding(pad, 0, 0, 0);
        sortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortClickListener(v);
            }
        });
        addView(sortView);
        setOnSearchListener(new OnSearchListener() {
            @Override
            public boolean onSearch(String searchWord) {
                if (TextUtils.isEmpty(searchWord))
                    return false;
                startSearch(searchWord);
                return true;
            }
        });
    }

    public abstract void onSortClickListener(View view);

    /** Lets the list adjust the search page's intent before it opens. */
    public abstract void onStartSearchListener(Intent intent);

    protected void startSearch(String searchWord) {
        Disk2FileListFragment results = new Disk2FileListFragment();
        results.setTitle(searchWord);
        results.setCurrentDirectoryId(Disk2MainFragment.ROOT_DIRECTORY_ID);
        results.mFilter = searchWord;
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), results);
        onStartSearchListener(intent);
        getContext().startActivity(intent);
    }
}
