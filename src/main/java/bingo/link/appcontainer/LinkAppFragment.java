/*
 * Hosts a container app page inside a workbench fragment. init stores the app code, entry point
 * and params, and onViewCreated builds a child AppFragmentEx from them and places it in a
 * full-size wrapper, with a watermark view layered above. Tab attach and detach, as well as resume
 * and pause, are forwarded to the child. resetApp reruns init and swaps in a new child.
 */
package bingo.link.appcontainer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.app.AppFragment;
import com.quaviro.app.IAppModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.view.BGWatermarkView;
import com.quaviro.weex.nativeplugin.WeexFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于替换AppEntryInfo的方式，在原工作台fragment里面加载weex/cordova的界面
 */
public class LinkAppFragment extends BaseAppFragment {
    protected String appCode;
    protected String enterPoint;
    /**
     * init replaces this default map with whatever is passed in, including null.
     */
    protected Map params = new HashMap<>();
    protected FrameLayout rootView;
    protected FrameLayout fragmentWrapperLayout;
    protected AppFragmentEx appFragment;

    protected BGWatermarkView watermarkView;

    public void init(String appCode, String enterPoint, Map params) {
        this.appCode = appCode;
        this.enterPoint = enterPoint;
        this.params = params;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built in code, and -1 layout params are MATCH_PARENT. Adding the watermark
        // second puts it on top of the app content.
        rootView = new FrameLayout(getContext());

        fragmentWrapperLayout = new FrameLayout(getContext());
        // This fixed id is the container that createAppFragment replaces into.
        fragmentWrapperLayout.setId(R.id.link_app_fragment_content);
        rootView.addView(fragmentWrapperLayout, new FrameLayout.LayoutParams(-1, -1));

        watermarkView = new BGWatermarkView(getContext());
        rootView.addView(watermarkView, new FrameLayout.LayoutParams(-1, -1));

        return rootView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        createAppFragment();
    }

    /**
     * Uses replace instead of add, so resetApp removes the previous child, and the synchronous
     * commit leaves the new child attached on return. init must run first, or the child receives
     * null code and entry point.
     */
    protected void createAppFragment(){
        appFragment = new AppFragmentEx();
        appFragment.setMode(mode);
        appFragment.init(appCode, enterPoint, params);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.link_app_fragment_content, appFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void onTabAttach() {
        super.onTabAttach();
        if(appFragment != null)
            appFragment.onFragmentResume();
    }

    @Override
    public void onTabDetach() {
        super.onTabDetach();
        if(appFragment != null)
            appFragment.onFragmentPause();
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if(appFragment != null)
            appFragment.onFragmentResume();

        if(watermarkView != null){
            // The watermark visibility is re-read from the system config on every resume.
            watermarkView.setVisibility(SystemConfigModel.isShowLightAppWatermark() ? View.VISIBLE : View.INVISIBLE);
        }

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        appFragment.onFragmentPause();
    }

    /**
     * Both getters delegate to the child, so they need createAppFragment to have run.
     */
    public IAppModel getAppModel(){
        return appFragment.getAppModel();
    }

    public EntryInfo getEntryInfo(){
        return appFragment.getEntryInfo();
    }

    public void resetApp(String appCode, String enterPoint, Map params){
        init(appCode, enterPoint, params);
        createAppFragment();
    }

    public static class AppFragmentEx extends AppFragment {
        CMBaseFragment.Mode mode;
        public void setMode(CMBaseFragment.Mode mode){
            this.mode = mode;
        }

        @Override
        public boolean onBackPress() {
            // In tab mode with a Weex entry page, back presses are never consumed here, and
            // AppFragment's own back handling is skipped.
            if(mode == CMBaseFragment.Mode.TAB
                    && entryFragment instanceof WeexFragment){
                return false;
            }
            return super.onBackPress();
        }
    }
}
