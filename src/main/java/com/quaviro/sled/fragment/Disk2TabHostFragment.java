/*
 * Subclasses supply the titles and a factory for each tab; the host builds one equal-width button
 * per title with a content container below, then shows the starting tab. showTab puts a newly
 * created fragment in place at each switch. currentIndex remembers the tab shown, so tapping it
 * again does nothing.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.disk2.R;

import java.util.List;

/**
 * A drive page made of tabs: a row of tab buttons over the page of the chosen tab. The intent's
 * "index" picks the first tab shown.
 */
public abstract class Disk2TabHostFragment extends CMBaseFragment {
    protected int contentId;
    /**
     * -1 ensures the first call, even for index 0, is not skipped.
     */
    protected int currentIndex = -1;

    protected abstract List<String> getTabTitles();

    protected abstract Fragment createTab(int index);

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(inflater.getContext());
        List<String> titles = getTabTitles();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            Button tab = new Button(inflater.getContext());
            tab.setText(titles.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // Zero width with weight 1 splits the row evenly among the buttons.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);
        FrameLayout content = new FrameLayout(inflater.getContext());
        contentId = R.id.fragment_layout;
        content.setId(contentId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int index = getIntent() == null ? 0 : getIntent().getIntExtra("index", 0);
        // The index is clamped to the tabs that exist: 5 with 3 tabs shows 2, a negative shows 0,
        // and with no titles min gives -1 and max lifts it to 0.
        showTab(Math.max(0, Math.min(index, getTabTitles().size() - 1)));
    }

    public void showTab(int index) {
        if (index == currentIndex)
            return;
        currentIndex = index;
        // Each switch creates a new fragment, so a tab's state is not kept across switches;
        // committing with state loss allowed lets the switch go through even after state was
        // saved.
        getChildFragmentManager().beginTransaction().replace(contentId, createTab(index)).commitAllowingStateLoss();
    }
}
