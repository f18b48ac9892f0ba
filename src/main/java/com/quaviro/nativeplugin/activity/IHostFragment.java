/*
 * Contract for a fragment that hosts an engine page. Listeners are removed by calling the returned
 * action.
 */
package com.quaviro.nativeplugin.activity;

import android.content.res.Configuration;

import com.quaviro.utils.Method;

/**
 * 承载引擎页面的fragment。
 */
public interface IHostFragment {
    /**
     * 重新加载页面
     */
    void refresh();

    /**
     * 添加宿主事件侦听
     *
     * @return 调用即移除该侦听
     */
    Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener);

    /**
     * TabHostActivity calls this when the fragment's tab is shown again and calls onFragmentPause
     * when the tab is hidden.
     */
    void onFragmentResume();

    void onFragmentPause();

    interface IOnHostFragmentListener {
        void onConfigurationChanged(Configuration newConfig);
    }
}
