package com.quaviro.contact.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.module.IAppApi;

import java.util.HashMap;

/**
 * An extra entry of the selector's head that belongs to a light app: the page starts the app with
 * the entry's parameters and steps back out of the selector's page stack.
 */
public class ContactSelectorLightAppExtraFragment extends ContactSelectorBaseContentFragment {
    protected String appCode;
    protected String appUrl;
    protected HashMap<String, String> params;

    public void init(String appCode, String appUrl, HashMap<String, String> params) {
        this.appCode = appCode;
        this.appUrl = appUrl;
        this.params = params;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtil.startApp(getActivity(), new IAppApi.StartAppParamsContext()
                .setAppCode(appCode)
                .setAppUrl(appUrl)
                .setParam(params)
                .setAppTitle(getTitle()));
        popBackStackContentFragment();
    }

    @Override
    void notifyDataSetChanged() {
    }
}
