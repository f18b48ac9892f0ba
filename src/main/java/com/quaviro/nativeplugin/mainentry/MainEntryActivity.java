/*
 * Hosts one entry point in a single activity. start packs an EntryInfo into the Intent and
 * launches this activity for a result. onCreate reads the EntryInfo back, refuses to open when the
 * entry point is empty, and otherwise places a fragment from EngineFragmentFactory into a
 * FrameLayout built in code. The stored entryInfo also controls status-bar spacing and answers the
 * IAppActivity queries that AppPlugin.exit uses to find the activities of one app.
 */
package com.quaviro.nativeplugin.mainentry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.app.AppEntryInfo;
import com.quaviro.app.IAppActivity;
import com.quaviro.app.IAppModel;
import com.quaviro.appcontainer.R;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.utils.activity.BaseActivity;

/**
 * 用以承载进入方式的活动
 */
public class MainEntryActivity extends BaseActivity implements IAppActivity {
    /**
     * The request code start launches with, so the caller's onActivityResult can tell this
     * activity's results apart from others.
     */
    public static final int REQUEST_CODE_ENTRY_INTERACTION = 4361;
    protected EntryInfo entryInfo;
    protected Fragment entryFragment;

    /**
     * 打开应用，统一用此方法
     *
     * @param entryInfo
     */
    public static void start(Activity activity, EntryInfo entryInfo) {
        Intent intent = new Intent(activity, MainEntryActivity.class);
        intent.putExtra("entryInfo", entryInfo);
        activity.startActivityForResult(intent, REQUEST_CODE_ENTRY_INTERACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEntryInfo();
        // Checked before any view is created; a null or empty entry point shows a toast and
        // finishes the activity without building a fragment.
        if (TextUtils.isEmpty(entryInfo.getEntryPoint())) {
            Toast.makeText(this, "打开失败，启动页为空", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        FrameLayout contentView = new FrameLayout(this);
        // The id gives initFragment a container to replace into, so it must be set before
        // initFragment runs.
        contentView.setId(R.id.main_entry_content_id);
        setContentView(contentView);
        initFragment();
    }

    @Override
    protected boolean autoFillStatebarSpace() {
        // Flutter entries get no automatic status-bar padding; every other engine keeps the base
        // class behaviour.
        if(entryInfo.getEngine() == EntryInfo.Engine.flutter){
            return false;
        }
        return super.autoFillStatebarSpace();
    }

    protected void initEntryInfo() {
        entryInfo = (EntryInfo) getIntent().getSerializableExtra("entryInfo");
    }

    protected void initFragment() {
        entryFragment = (Fragment) EngineFragmentFactory.getInstance()
                .create(entryInfo);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_entry_content_id, entryFragment);
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns. The AllowingStateLoss variant avoids an exception if state has already
        // been saved.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public IAppModel getAppModel() {
        // Entries that are not AppEntryInfo return null, which AppPlugin.exit treats as having no
        // app code to match.
        if (entryInfo instanceof AppEntryInfo) {
            //此应用进入方式是内部进入方式，不同于代理进入方式。表示由主程序打开应用，将页面代理到MainEntryActivity中运行。
            AppEntryInfo appEntryInfo = (AppEntryInfo) entryInfo;
            return appEntryInfo.getAppModel();
        }
        return null;
    }

    @Override
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }
}
