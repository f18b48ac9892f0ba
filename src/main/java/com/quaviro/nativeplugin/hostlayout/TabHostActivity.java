/*
 * Hosts one engine page per tab, built from the "tabs" extra: a list of maps, each with an
 * entryInfo and an optional title. A row of equal-width buttons sits below the pages. onCreate
 * finds the fragments the fragment manager restored, using their "tab"+index tags, and reuses the
 * saved container id so those fragments attach to the same frame again. selectTab hides the
 * current page and shows the chosen one, creating it from its EntryInfo the first time it is
 * picked. currentIndex and the container id are saved so a recreated activity keeps its tab.
 */
package com.quaviro.nativeplugin.hostlayout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 底部标签布局：extra "tabs"中每项的entryInfo为一个标签页，title为标签文字。
 * 标签页在首次选中时创建，切换时隐藏其余标签页。
 */
public class TabHostActivity extends FragmentActivity {
    protected FrameLayout contentView;
    protected List<Map<String, Object>> tabs;
    protected Fragment[] tabFragments;
    /**
     * -1 means no tab is shown yet. selectTab then skips hiding, and onCreate selects tab 0.
     */
    protected int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = (List<Map<String, Object>>) getIntent().getSerializableExtra("tabs");
        // A missing extra gives an empty tab bar and no page.
        if (tabs == null) tabs = new ArrayList<>();
        tabFragments = new Fragment[tabs.size()];
        for (int i = 0; i < tabFragments.length; i++) {
            // Slots with no restored fragment stay null, and selectTab creates them when they are
            // first chosen.
            tabFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        if (savedInstanceState != null) currentIndex = savedInstanceState.getInt("currentIndex", -1);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        contentView = new FrameLayout(this);
        // The saved id is reused because restored fragments attach to their container by id. A
        // fresh id would leave them without a view.
        contentView.setId(savedInstanceState != null ? savedInstanceState.getInt("containerId", View.generateViewId()) : View.generateViewId());
        // Height 0 with weight 1 makes the page frame fill all space above the tab bar.
        layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout tabBar = new LinearLayout(this);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            Button tabView = new Button(this);
            Object title = tabs.get(i).get("title");
            // An untitled tab shows its position counted from 1, so index 2 shows "3".
            tabView.setText(title == null ? String.valueOf(i + 1) : title.toString());
            tabView.setOnClickListener(v -> selectTab(index));
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        // A restored activity keeps the tab it showed; the fragment manager restores its fragments.
        if (!tabs.isEmpty() && currentIndex < 0) selectTab(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("containerId", contentView.getId());
        outState.putInt("currentIndex", currentIndex);
    }

    public void selectTab(int index) {
        // Choosing the tab already shown does nothing, so it is not hidden and shown again.
        if (index == currentIndex) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // For example, with three tabs, moving from 0 to 2 hides and pauses tab 0 and then creates
        // tab 2.
        if (currentIndex >= 0) {
            ft.hide(tabFragments[currentIndex]);
            if (tabFragments[currentIndex] instanceof IHostFragment) {
                ((IHostFragment) tabFragments[currentIndex]).onFragmentPause();
            }
        }
        // A tab created here is added with its tag so onCreate can find it later. Only a tab shown
        // again gets onFragmentResume here.
        if (tabFragments[index] == null) {
            EntryInfo entryInfo = (EntryInfo) tabs.get(index).get("entryInfo");
            tabFragments[index] = (Fragment) EngineFragmentFactory.getInstance().create(entryInfo);
            ft.add(contentView.getId(), tabFragments[index], "tab" + index);
        } else {
            ft.show(tabFragments[index]);
            if (tabFragments[index] instanceof IHostFragment) {
                ((IHostFragment) tabFragments[index]).onFragmentResume();
            }
        }
        // The change runs now, and also after state is saved. currentIndex changes only after the
        // transaction has run.
        ft.commitNowAllowingStateLoss();
        currentIndex = index;
    }
}
