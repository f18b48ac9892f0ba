/*
 * Two fixed tabs titled from locale text: index 0 creates the download list, and any other index
 * the upload list.
 */
package com.quaviro.sled.fragment;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.util.UITools;

import java.util.Arrays;
import java.util.List;

/**
 * The drive's transfers: downloads (tab 0) and uploads (tab 1).
 */
public class Disk2TransportFragment extends Disk2TabHostFragment {

    @Override
    protected List<String> getTabTitles() {
        return Arrays.asList(UITools.getLocaleTextResource(R.string.download_list), UITools.getLocaleTextResource(R.string.upload_list));
    }

    @Override
    protected Fragment createTab(int index) {
        return index == 0 ? new Disk2DownloadListFragment() : new Disk2UploadListFragment();
    }
}
