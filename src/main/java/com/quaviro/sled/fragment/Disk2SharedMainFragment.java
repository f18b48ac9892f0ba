/*
 * Chooses the share tabs from the share menu cached as JSON under "clientMenuShare" in the "disk2"
 * preferences; with no cache both tabs show. Titles and tab creation consult the cache separately,
 * so index 1 exists only when both tabs are shown.
 */
package com.quaviro.sled.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.ClientMenuShareModel;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared files: what others shared with the user and the team spaces, as the share menu last
 * fetched from the disk service allows.
 */
public class Disk2SharedMainFragment extends Disk2TabHostFragment {

    /**
     * Overwrites the menu saved before; it takes effect the next time the tab titles are built.
     */
    public static void saveClientMenuShareModelCache(ClientMenuShareModel model) {
        BaseApplication.Instance.getSharedPreferences("disk2", Context.MODE_PRIVATE).edit()
                .putString("clientMenuShare", GsonFactory.getGson().toJson(model)).apply();
    }

    /** The share menu saved last, or null. */
    public static ClientMenuShareModel getClientMenuShareModelCache() {
        String json = BaseApplication.Instance.getSharedPreferences("disk2", Context.MODE_PRIVATE).getString("clientMenuShare", null);
        return json == null ? null : GsonFactory.getGson().fromJson(json, ClientMenuShareModel.class);
    }

    protected boolean showShareToMe() {
        ClientMenuShareModel menu = getClientMenuShareModelCache();
        // With nothing cached the tab is shown.
        return menu == null || menu.isShareToMe();
    }

    protected boolean showTeam() {
        ClientMenuShareModel menu = getClientMenuShareModelCache();
        return menu == null || menu.isTeam();
    }

    @Override
    protected List<String> getTabTitles() {
        List<String> titles = new ArrayList<>();
        if (showShareToMe())
            titles.add(UITools.getLocaleTextResource(R.string.share_to_me));
        if (showTeam())
            titles.add(UITools.getLocaleTextResource(R.string.team_space));
        return titles;
    }

    @Override
    protected Fragment createTab(int index) {
        // Index 0 is "shared to me" only while that tab is shown; every other case gives the team
        // list, including team as the only tab at index 0.
        if (index == 0 && showShareToMe())
            return new Disk2SharedToMeFragment();
        return new Disk2TeamListFragment();
    }
}
