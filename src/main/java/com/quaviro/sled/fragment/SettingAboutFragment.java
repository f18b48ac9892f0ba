/*
 * Fills the about page from the installed package: the icon and label come from ApplicationInfo,
 * and the version name comes from PackageInfo, formatted into a string resource. The back view
 * closes the page. The check-version view passes a built-in command to the discovery module API. A
 * failure to read the version, or a failure of that call, is only logged and leaves the page as it
 * is.
 */
package com.quaviro.sled.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.LogPrint;

/**
 * The about page: the app's icon, name and version as the installed package gives them, and the
 * version check the settings offer.
 */
public class SettingAboutFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_about_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ApplicationInfo appInfo = getActivity2().getApplicationInfo();
        ((ImageView) findViewById(R.id.icon_view)).setImageDrawable(appInfo.loadIcon(getActivity2().getPackageManager()));
        ((TextView) findViewById(R.id.name_view)).setText(appInfo.loadLabel(getActivity2().getPackageManager()));
        try {
            // getPackageInfo throws when the package cannot be found. The exception is caught, and
            // the version view then keeps its layout text.
            PackageInfo info = getActivity2().getPackageManager().getPackageInfo(getActivity2().getPackageName(), 0);
            ((TextView) findViewById(R.id.version_view)).setText(getString3(R.string.setting_about_version, info.versionName));
        } catch (Exception e) {
            LogPrint.error(e);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.check_version_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The request is passed as text: a section header line, then a key line. If
                    // the call throws, the error is only logged and the tap shows nothing.
                    ModuleApiManager.getDiscoveryApi().invoke(getActivity2(), "[OpenBuiltIn]\nkey=CheckVersion", null);
                } catch (Exception e) {
                    LogPrint.error(e);
                }
            }
        });
    }
}
