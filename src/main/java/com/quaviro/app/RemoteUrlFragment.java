/*
 * Shows remote url content inside an engine fragment chosen from the url. When ready, the url is
 * parsed into an EntryInfo, the params are merged in and the engine is resolved. A fragment from
 * EngineFragmentFactory then replaces the rootView content. refresh, resume and pause are
 * forwarded only when the content fragment implements IHostFragment. addOnHostFragmentListener
 * returns null and registers nothing.
 */
package com.quaviro.app;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;
import com.quaviro.utils.Method;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 加载远程url的fragment
 * 可以加载h5或者weex
 * 支持的url请参考 {@link com.quaviro.nativeplugin.EntryInfo#parseUri}
 */
public class RemoteUrlFragment extends EnsureBuiltinPluginFragment implements IHostFragment {
    protected String url;
    protected Map<String, Object> params;

    protected EntryInfo entryInfo;

    protected Fragment entryFragment;

    /**
     * 初始化app参数
     *
     * @param url  远程url
     * @param params 入口参数，会合并到entryInfo的参数中
     */
    public void init(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onCreateWhenReady(Bundle savedInstanceState) {
        super.onCreateWhenReady(savedInstanceState);
        // Order matters: initFragment builds the content from the entryInfo set here.
        initEntryInfo();
        initFragment();
    }

    /**
     * 初始化entryInfo相关信息
     */
    protected void initEntryInfo() {
        entryInfo = EntryInfo.parseUri(null, url);
        // Params given to init are merged into the arguments parsed from the url.
        entryInfo.combineArguments(params);
        // The engine is resolved from the parsed entry point, not the raw url.
        entryInfo.setEngine(resolveEngineByUrl(entryInfo.getEntryPoint()));
    }

    /**
     * 初始化内容页面fragment
     */
    protected void initFragment() {
        // Clears rootView before the replace; rootView must carry an id for the transaction.
        rootView.removeAllViews();
        entryFragment = (Fragment) EngineFragmentFactory.getInstance().create(entryInfo);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses the child fragment manager, so the content belongs to this fragment.
        ft.replace(rootView.getId(), entryFragment);
        ft.commitNowAllowingStateLoss();
    }

    /**
     * 刷新内容页面
     */
    public void refresh() {
        if(entryFragment instanceof IHostFragment) {
            IHostFragment refreshAbleFragment = (IHostFragment) entryFragment;
            refreshAbleFragment.refresh();
        }
    }

    @Override
    public Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener) {
        return null;
    }

    @Override
    public void onFragmentResume() {
        if(entryFragment instanceof IHostFragment) {
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        if(entryFragment instanceof IHostFragment) {
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentPause();
        }
    }

    public static EntryInfo.Engine resolveEngineByUrl(String url) {
        // HttpUrl.parse returns null for anything that is not an http or https url, and then no
        // engine parameter is read.
        HttpUrl httpUrl = HttpUrl.parse(url);
        //允许使用engine参数显示指定url加载之后使用的引擎
        String engine = httpUrl != null ? httpUrl.queryParameter("engine") : null;
        if(!TextUtils.isEmpty(engine)) {
            try {
                // valueOf needs the exact constant name. "?engine=weex" picks weex, while an
                // unknown or miscased name throws, is printed, and falls through to the checks
                // below.
                return EntryInfo.Engine.valueOf(engine);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if(url.contains(".js") || url.contains(".wx")) {
            return EntryInfo.Engine.weex;
        }
        // Anything else falls back to cordova260.
        return EntryInfo.Engine.cordova260;
    }
}
