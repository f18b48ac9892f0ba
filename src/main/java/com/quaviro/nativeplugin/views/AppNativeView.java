/*
 * Embeds an AppFragment inside a FocusProxyLayout native view, loading it once an app code has
 * been supplied. createView must run first: it builds the container and gives it a random id, and
 * loadEngineFragment later uses that id as the fragment transaction target. The appCode and
 * entryPoint properties only store values. updateProperties starts the load once appCode is
 * non-empty. The load creates the fragment once, then polls on the main looper every 100 ms until
 * the container is attached to the activity. It gives up after 20 seconds.
 */
package com.quaviro.nativeplugin.views;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleObserver;

import com.quaviro.app.AppFragment;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.view.FocusProxyLayout;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;

import java.util.Map;
import java.util.Random;

public class AppNativeView extends NativeViewAbstract implements LifecycleObserver {
    public static final String VIEW_CODE = "app";

    /**
     * Built in createView; until then it is null, so loadEngineFragment needs createView to have
     * run first.
     */
    protected FocusProxyLayout containerView;
    protected AppFragment appFragment;
    /**
     * Used only for container ids; nextInt(Integer.MAX_VALUE) yields 0 up to Integer.MAX_VALUE -
     * 1, never negative.
     */
    protected Random idCreator = new Random();
    protected String appCode;
    protected String entryPoint;
    protected Map<String, Object> params;

    /**
     * 构造方法
     *
     * @param nativeViewChannel 对应的 NativeViewChannel
     */
    public AppNativeView(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);
    }

    @NativeViewProp(name = "appCode")
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    @NativeViewProp(name = "entryPoint")
    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    /**
     * 当属性更新完成
     *
     * @param props 属性集
     */
    @Override
    public void updateProperties(Map<String, Object> props) {
        super.updateProperties(props);
        // entryPoint is not required here; a null or empty entryPoint is passed to
        // AppFragment.init as it is.
        if (!TextUtils.isEmpty(appCode)) {
            loadEngineFragment();
        }
    }

    protected void loadEngineFragment() {
        // Guards against a second load, so later property updates, even with a different appCode,
        // keep the first fragment.
        if (appFragment != null) {
            return;
        }

        containerView.removeAllViews();
        appFragment = new AppFragment();
        appFragment.init(appCode, entryPoint, null);
        // Captured once outside the runnable so the 20 s limit counts from the first attempt
        // across all retries.
        long startTime = System.currentTimeMillis();
        // Bound to the main looper so the delayed retries always run on the UI thread, where
        // fragment transactions are made.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            /**
             * 容器视图挂载到Activity后再添加Fragment，未挂载时延时重试
             */
            @Override
            public void run() {
                // 如果超时
                if (System.currentTimeMillis() - startTime > 20000) {
                    // After roughly 200 retries at 100 ms each, the load stops silently;
                    // appFragment stays non-null, so no later update retries the load.
                    return;
                }
                // findViewById returns null until the container is part of the activity's view
                // tree, and adding a fragment to that id before then would find no container.
                if (getActivity().findViewById(containerView.getId()) == null) {
                    uiHandler.postDelayed(this, 100);
                    return;
                }
                // The cast requires the host activity to be a FragmentActivity; any other activity
                // throws ClassCastException.
                FragmentActivity fragmentActivity = (FragmentActivity) getActivity();
                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(containerView.getId(), appFragment);
                // Committing this way avoids an exception if the activity has already saved its
                // state; in that case the add may be lost on restore.
                ft.commitAllowingStateLoss();
            }
        };
        // The first attempt runs at once on the calling thread; only the retries are posted
        // through uiHandler.
        runnable.run();
    }

    /**
     * 创建视图
     */
    @Override
    public View createView() {
        containerView = new FocusProxyLayout(getContext());
        containerView.setId(idCreator.nextInt(Integer.MAX_VALUE));
        // The focus proxy is on only when the channel's entry info names the flutter engine.
        containerView.setFocusProxyEnable(EntryInfoData.get(nativePluginChannel).getEngine() == EntryInfo.Engine.flutter);
        return containerView;
    }
}
