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

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public class EngineHostTabFragment extends TabItemFragment {
    private static transient boolean[] $jacocoData;
    FrameLayout frameLayout;
    EntryInfo entryInfo;
    Fragment fragment;
    boolean keepAutoResizeOnApplyWindow;


    public EngineHostTabFragment() {
        $jacocoInit()[0] = true;
    }


    public void setEntryInfo(EntryInfo entryInfo) {
        boolean[] $jacocoInit = $jacocoInit();
        this.entryInfo = entryInfo;
        $jacocoInit[1] = true;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean[] $jacocoInit = $jacocoInit();
        frameLayout = new FrameLayout(getContext());
        $jacocoInit[2] = true;
        // The id lets the child transaction in onViewCreated find this container.
        frameLayout.setId(R.id.normal_fragment_content_id);
        $jacocoInit[3] = true;
        return frameLayout;
    }

    @Override
    protected void onViewCreated() {
        boolean[] $jacocoInit = $jacocoInit();
        super.onViewCreated();
        $jacocoInit[4] = true;
        FragmentManager fm = getChildFragmentManager();
        $jacocoInit[5] = true;
        FragmentTransaction ft = fm.beginTransaction();
        $jacocoInit[6] = true;
        // setFragment must have been called before the view is created. setUserVisibleHint uses
        // the same field.
        ft.add(R.id.normal_fragment_content_id, fragment);
        $jacocoInit[7] = true;
        // The commit runs at once, so the child is attached before this method returns. It does
        // not throw if state has already been saved.
        ft.commitNowAllowingStateLoss();
        $jacocoInit[8] = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean[] $jacocoInit = $jacocoInit();
        super.setUserVisibleHint(isVisibleToUser);
        $jacocoInit[9] = true;
        fragment.setUserVisibleHint(isVisibleToUser);
        $jacocoInit[10] = true;
    }

    public void setFragment(Fragment fragment) {
        boolean[] $jacocoInit = $jacocoInit();
        this.fragment = fragment;
        $jacocoInit[11] = true;
    }

    @Override
    public void onFragmentResume() {
        boolean[] $jacocoInit = $jacocoInit();
        super.onFragmentResume();
        // Resume is forwarded only to hosts that implement IHostFragment.
        if (!(fragment instanceof IHostFragment)) {
            $jacocoInit[12] = true;
        } else {
            $jacocoInit[13] = true;
            ((IHostFragment) fragment).onFragmentResume();
            $jacocoInit[14] = true;
        }
        if (!(getActivity2() instanceof BaseActivity)) {
            $jacocoInit[15] = true;
        } else if (entryInfo.getEngine() != EntryInfo.Engine.flutter) {
            $jacocoInit[16] = true;
        } else {
            $jacocoInit[17] = true;
            BaseActivity baseActivity = (BaseActivity) getActivity2();
            $jacocoInit[18] = true;
            // For flutter entries the activity's current auto-resize setting is saved before it is
            // switched off. onFragmentPause restores it.
            keepAutoResizeOnApplyWindow = baseActivity.isAutoResizeOnApplyWindow();
            $jacocoInit[19] = true;
            baseActivity.setAutoResizeOnApplyWindow(false);
            $jacocoInit[20] = true;
        }
        $jacocoInit[21] = true;
    }

    @Override
    public void onFragmentPause() {
        boolean[] $jacocoInit = $jacocoInit();
        super.onFragmentPause();
        if (!(fragment instanceof IHostFragment)) {
            $jacocoInit[22] = true;
        } else {
            $jacocoInit[23] = true;
            ((IHostFragment) fragment).onFragmentPause();
            $jacocoInit[24] = true;
        }
        if (!(getActivity2() instanceof BaseActivity)) {
            $jacocoInit[25] = true;
        } else if (entryInfo.getEngine() != EntryInfo.Engine.flutter) {
            $jacocoInit[26] = true;
        } else {
            $jacocoInit[27] = true;
            BaseActivity baseActivity = (BaseActivity) getActivity2();
            $jacocoInit[28] = true;
            // Restores the value saved on resume. Without a prior resume, the field's default of
            // false is written.
            baseActivity.setAutoResizeOnApplyWindow(keepAutoResizeOnApplyWindow);
            $jacocoInit[29] = true;
        }
        $jacocoInit[30] = true;
    }

    public void setLazyLoad(boolean isLazyLoad) {
        boolean[] $jacocoInit = $jacocoInit();
        this.isLazyLoad = isLazyLoad;
        $jacocoInit[31] = true;
    }

    private static boolean[] $jacocoInit() {
        // The probe array is created once with 32 slots and cached in the static field.
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-2150365030564638156L, "com/quaviro/sled/fragment/EngineHostTabFragment", 32);
            $jacocoData = probes;
        }
        return probes;
    }
}
