/*
 * Hosts one AppFragment that loads and runs a local app, configured from the intent extras "code",
 * "entryPoint" and "params". onCreate builds a bare FrameLayout as the whole content view. It
 * passes the three extras to the fragment before attaching it, then commits the transaction at
 * once. getAppModel and getEntryInfo both read through the fragment's entryFragment, so both
 * return null until that fragment exists and supplies entry info.
 */
package com.quaviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.appcontainer.R;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.utils.activity.BaseActivity;
import com.noober.background.BackgroundLibrary;

import java.util.Map;

/**
 * 加载并运行本地App
 * <p>
 * AppActivity的启动参数和AppFragment的启动参数的含义和效果一致
 */
public class AppActivity extends BaseActivity implements IAppActivity {
    protected String appCode;
    protected String entryPoint;
    protected Map<String, Object> params;

    protected AppFragment appFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BackgroundLibrary.inject(this);
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        // The id lets the transaction below place the fragment in this container.
        frameLayout.setId(R.id.app_activity_content_id);
        setContentView(frameLayout);

        Intent intent = getIntent();
        appCode = intent.getStringExtra("code");
        entryPoint = intent.getStringExtra("entryPoint");
        // Unchecked cast of the serialized extra; a missing extra leaves params null, and the null
        // is passed on as is.
        params = (Map<String, Object>) intent.getSerializableExtra("params");

        appFragment = new AppFragment() ;
        // init must run before the fragment is attached, because the fragment reads appCode as
        // soon as it is ready.
        appFragment.init(appCode, entryPoint, params);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.app_activity_content_id, appFragment);
        // Runs the transaction synchronously, so appFragment is attached when onCreate returns,
        // and skips the state-saved check.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public IAppModel getAppModel() {
        EntryInfo entryInfo = getEntryInfo();
        if (entryInfo instanceof AppEntryInfo) {
            AppEntryInfo appEntryInfo = (AppEntryInfo) entryInfo;
            return appEntryInfo.getAppModel();
        }
        return null;
    }

    @Override
    public EntryInfo getEntryInfo() {
        // entryFragment stays null until AppFragment renders, so before then this method returns
        // null.
        if (appFragment.entryFragment instanceof IEntryInfoProvider) {
            IEntryInfoProvider entryInfoProvider = (IEntryInfoProvider) appFragment.entryFragment;
            return entryInfoProvider.getEntryInfo();
        }
        return null;
    }
}
