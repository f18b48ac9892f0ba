package com.quaviro.sled.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;

/**
 * The user's own drive: the root folder's list, whose folders open on top of it. The operate mode
 * says whether files are worked on or picked. The drive's tab names are cached here for the next
 * start.
 */
public class Disk2MainFragment extends CMBaseFragment {
    /** The id of the personal drive's root folder. */
    public static final String ROOT_DIRECTORY_ID = "root";

    public enum OperateMode {
        NORMAL, SELECT, SELECT_MULTIPLE, SELECT_DIRECTORY
    }

    protected OperateMode operateMode = OperateMode.NORMAL;
    protected Disk2FileListFragment rootFragment;

    /** Keeps the drive's tabs for the next start. */
    public static void saveCache(ArrayList<DiskSortNameModel.SortModel> sortModels) {
        BaseApplication.Instance.getSharedPreferences("disk2", Context.MODE_PRIVATE).edit()
                .putString("sortModels", sortModels == null ? null : GsonFactory.getGson().toJson(sortModels)).apply();
    }

    /** The tabs saved last time, or null. */
    public static ArrayList<DiskSortNameModel.SortModel> getCache() {
        String json = BaseApplication.Instance.getSharedPreferences("disk2", Context.MODE_PRIVATE).getString("sortModels", null);
        if (json == null)
            return null;
        return GsonFactory.getGson().fromJson(json, new TypeToken<ArrayList<DiskSortNameModel.SortModel>>() {}.getType());
    }

    protected Disk2FileListFragment createRootFragment() {
        return new Disk2MyselfFileListFragment();
    }

    /** What happens when a row is chosen in a picking mode; true when the pick is taken. */
    protected boolean onDiskModelSelected(DiskModel model, boolean selected) {
        return false;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.fragment_layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootFragment != null)
            return;
        rootFragment = (Disk2FileListFragment) getChildFragmentManager().findFragmentByTag(ROOT_DIRECTORY_ID);
        boolean restored = rootFragment != null;
        if (!restored)
            rootFragment = createRootFragment();
        rootFragment.setOperateMode(operateMode);
        rootFragment.setHasSearchBar(operateMode == OperateMode.NORMAL);
        if (operateMode != OperateMode.NORMAL) {
            rootFragment.setOnDiskModelSelectedListener(new Method.Func2<DiskModel, Boolean, Boolean>() {
                @Override
                public Boolean invoke(DiskModel model, Boolean selected) {
                    return onDiskModelSelected(model, selected);
                }
            });
        }
        if (!restored)
            getChildFragmentManager().beginTransaction().add(R.id.fragment_layout, rootFragment, ROOT_DIRECTORY_ID).commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressedIntercept() {
        if (rootFragment != null && rootFragment.getFragmentManager() != null
                && rootFragment.getFragmentManager().getBackStackEntryCount() > 0) {
            rootFragment.getFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressedIntercept();
    }
}
