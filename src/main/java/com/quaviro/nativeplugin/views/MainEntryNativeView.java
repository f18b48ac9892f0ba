/*
 * Embeds another engine entry, described by an EntryInfo, inside a FocusProxyLayout native view.
 * The constructor starts the child entry from the parent entry's engine and bundle path. If the
 * bundle path is empty, it derives one from the directory of the parent's entry point. The
 * entryPoint and engine properties fill in the rest, and updateProperties loads the engine
 * fragment once an entry point is set. The load happens once and picks its path by the host
 * channel's engine. Under flutter the fragment is converted to a view and added directly.
 * Otherwise the fragment is added through a fragment transaction into the container, whose id
 * comes from createView.
 */
package com.quaviro.nativeplugin.views;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;
import com.quaviro.nativeplugin.view.FocusProxyLayout;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;

import java.util.Map;
import java.util.Random;

public class MainEntryNativeView extends NativeViewAbstract {
    public static final String VIEW_CODE = "mainEntry";

    protected FocusProxyLayout containerView;
    protected HostFragment entryFragment;
    protected Random idCreator = new Random();
    /**
     * Describes the child entry; the engine defaults to the parent's and is replaced when the
     * engine property is set.
     */
    protected EntryInfo entryInfo = new EntryInfo();

    /**
     * 构造方法，从父入口信息继承引擎和包路径
     *
     * @param nativeViewChannel 对应的 NativeViewChannel
     */
    public MainEntryNativeView(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);
        EntryInfo parentEntryInfo = EntryInfoData.get(nativePluginChannel);
        entryInfo.setEngine(parentEntryInfo.getEngine());
        entryInfo.setBundlePath(parentEntryInfo.getBundlePath());
        if (TextUtils.isEmpty(entryInfo.getBundlePath())) {
            // AAA/BBB/CCC -> AAA/BBB
            String relativePath = parentEntryInfo.getEntryPoint().substring(0, Math.max(0, parentEntryInfo.getEntryPoint().lastIndexOf("/")));
            entryInfo.setBundlePath(relativePath);
        }
    }

    @NativeViewProp(name = "entryPoint")
    protected void setEntryPoint(String entryPoint) {
        entryInfo.setEntryPoint(entryPoint);
    }

    @NativeViewProp(name = "engine")
    protected void setEngine(String engine) {
        entryInfo.setEngine(engine);
    }

    /**
     * 当属性更新完成
     *
     * @param props 属性集
     */
    @Override
    public void updateProperties(Map<String, Object> props) {
        super.updateProperties(props);
        // Nothing loads until an entry point is set; updates without one leave the container
        // empty.
        if (!TextUtils.isEmpty(entryInfo.getEntryPoint())) {
            loadEngineFragment();
        }
    }

    protected void loadEngineFragment() {
        // Only the first successful load counts; later changes to entryPoint or engine do not
        // rebuild the fragment.
        if (entryFragment != null) {
            return;
        }

        containerView.removeAllViews();
        // The factory's result must be a HostFragment, or this cast throws ClassCastException.
        entryFragment = (HostFragment) EngineFragmentFactory.getInstance().create(entryInfo);
        // The branch follows the host channel's engine, not entryInfo's engine, so a child with a
        // different engine is embedded the host's way.
        if (nativePluginChannel.getEngine() == EntryInfo.Engine.flutter) {
            View view = nativeViewChannel.fragmentToView(getActivity(), entryFragment);
            // The converted view fills the container; no fragment transaction is made on this
            // path.
            containerView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            FragmentActivity fragmentActivity = (FragmentActivity) getActivity();
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Requires containerView to be attached so the transaction can find it by id; there is
            // no retry on this path.
            ft.add(containerView.getId(), entryFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 创建视图
     */
    @Override
    public View createView() {
        containerView = new FocusProxyLayout(getContext());
        // nextInt() draws from the full int range, so the id may be negative.
        containerView.setId(idCreator.nextInt());
        // Reads entryInfo's engine at the time createView runs, which is the parent's engine
        // unless the engine property was applied earlier.
        containerView.setFocusProxyEnable(entryInfo.getEngine() == EntryInfo.Engine.flutter);
        return containerView;
    }
}
