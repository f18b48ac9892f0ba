/*
 * Wraps a library RemoteUrlFragment inside a host fragment. init stores the url and params,
 * onCreateView2 supplies an empty container, and onViewCreated builds the inner
 * RemoteUrlFragmentExtension with the same values and attaches it through the child fragment
 * manager. Resume and pause notifications are forwarded to the inner fragment.
 */
package bingo.link.appcontainer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.app.RemoteUrlFragment;

import java.util.HashMap;

public class LinkRemoteUrlFragment extends BaseAppFragment {

    protected String url;
    protected HashMap params;

    protected RemoteUrlFragmentExtension remoteUrlFragment;

    /**
     * Must be called before the fragment is added, because the values are only read later in
     * onViewCreated.
     */
    public void init(String url, HashMap params) {
        this.url = url;
        this.params = params;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getContext());
        // This id is the container that onViewCreated targets when it adds the inner fragment.
        rootView.setId(android.R.id.content);
        return rootView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        remoteUrlFragment = new RemoteUrlFragmentExtension();
        remoteUrlFragment.init(url, params);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, remoteUrlFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Depends on onViewCreated having run first; before that remoteUrlFragment is still null.
        remoteUrlFragment.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        remoteUrlFragment.onFragmentPause();
    }

    public static class RemoteUrlFragmentExtension extends RemoteUrlFragment {
        @Override
        protected void initEntryInfo() {
            super.initEntryInfo();
        }
    }
}
