/*
 * Gives the tab host three tabs whose titles come from locale text: index 0 opens the own drive, 1
 * the shared files, and any other index the transfers.
 */
package com.quaviro.sled.fragment;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.util.UITools;

import java.util.Arrays;
import java.util.List;

/**
 * The drive's main page: the user's own drive, shared files, and transfers.
 */
public class Disk2MainTabFragment extends Disk2TabHostFragment {

    @Override
    protected List<String> getTabTitles() {
        return Arrays.asList(UITools.getLocaleTextResource(R.string.disk_text), UITools.getLocaleTextResource(R.string.share),
                UITools.getLocaleTextResource(R.string.transport_list));
    }

    @Override
    protected Fragment createTab(int index) {
        if (index == 0)
            return new Disk2MainFragment();
        if (index == 1)
            return new Disk2SharedMainFragment();
        return new Disk2TransportFragment();
    }
}
