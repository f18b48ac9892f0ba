/*
 * Hosts a single child Fragment inside a FrameLayout created in code and passes its visibility and
 * resume/pause events down to it. setFragment must be called before onViewCreated, because that
 * method adds the child to the container, and setEntryInfo must be called before the first resume,
 * because resume and pause read its engine. For the flutter engine, resume saves the activity's
 * auto-resize setting and turns it off, and pause restores the saved value.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.sled.R;
import com.quaviro.sled.activity.BaseActivity;

public class EngineHostTabFragment extends TabItemFragment {
    FrameLayout frameLayout;
    EntryInfo entryInfo;
    Fragment fragment;
    boolean keepAutoResizeOnApplyWindow;


    public EngineHostTabFragment() {
    }


    public void setEntryInfo(EntryInfo entryInfo) {
        this.entryInfo = entryInfo;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getContext());
        // The child transaction below looks up the container by this id, so the id must be set
        // before the view is returned.
        frameLayout.setId(R.id.normal_fragment_content_id);
        return frameLayout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.normal_fragment_content_id, fragment);
        // Commits at once, allowing state loss, so the child exists by the time any visibility or
        // resume calls reach it.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwarded directly, so the child must already be set when the hint arrives.
        fragment.setUserVisibleHint(isVisibleToUser);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (fragment instanceof IHostFragment) {
            ((IHostFragment) fragment).onFragmentResume();
        }
        if (getActivity2() instanceof BaseActivity && entryInfo.getEngine() == EntryInfo.Engine.flutter) {
            BaseActivity baseActivity = (BaseActivity) getActivity2();
            // Saves the activity's current setting so that onFragmentPause can restore it after
            // turning it off here.
            keepAutoResizeOnApplyWindow = baseActivity.isAutoResizeOnApplyWindow();
            baseActivity.setAutoResizeOnApplyWindow(false);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (fragment instanceof IHostFragment) {
            ((IHostFragment) fragment).onFragmentPause();
        }
        if (getActivity2() instanceof BaseActivity && entryInfo.getEngine() == EntryInfo.Engine.flutter) {
            BaseActivity baseActivity = (BaseActivity) getActivity2();
            // Restores the value saved on resume. This assumes resume ran before this pause.
            baseActivity.setAutoResizeOnApplyWindow(keepAutoResizeOnApplyWindow);
        }
    }

    public void setLazyLoad(boolean isLazyLoad) {
        // Sets the lazy-load flag inherited from TabItemFragment.
        this.isLazyLoad = isLazyLoad;
    }
}
