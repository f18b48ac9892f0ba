/*
 * Base fragment for pages shown inside a shared Flutter engine. It supplies only a FrameLayout,
 * holding the splash view when provideSplashScreen returns one. Visibility is reported by methods
 * the host must call itself: onFragmentResume and onFragmentPause fire "containerDidAppear" and
 * "containerDidDisappear" as global events. Each event carries the subclass's container url and
 * params through the engine's native plugin channel. onNewIntent and onBackPressed are likewise
 * plain methods for the host activity to forward.
 */
package com.quaviro.flutter.nativeplugin.singlemode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quaviro.flutter.nativeplugin.FlutterEngine;
import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;

import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.android.SplashScreenProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 共用一个flutter引擎的页面容器：容器地址与参数由子类给出，显隐通过调用渠道告知flutter一侧。
 */
public abstract class HostFlutterFragment extends Fragment implements SplashScreenProvider {

    public abstract String getContainerUrl();

    public abstract Map getContainerUrlParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        SplashScreen splashScreen = provideSplashScreen();
        // provideSplashScreen returns null by default, so the layout stays empty unless a subclass
        // supplies a splash.
        if (splashScreen != null) {
            layout.addView(splashScreen.createSplashView(getContext(), savedInstanceState));
        }
        return layout;
    }

    public void onNewIntent(Intent intent) {
        // Replaces the activity's intent so later getIntent calls see the new one.
        getActivity().setIntent(intent);
    }

    /**
     * 关闭本容器
     */
    public void onBackPressed() {
        getActivity().finish();
    }

    public void onFragmentResume() {
        fireContainerEvent("containerDidAppear");
    }

    public void onFragmentPause() {
        fireContainerEvent("containerDidDisappear");
    }

    protected void fireContainerEvent(String eventName) {
        FlutterNativePluginChannel channel = FlutterEngine.getNativePluginChannel();
        // When no channel exists, the event is dropped without notice.
        if (channel == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("url", getContainerUrl());
        // The Flutter side receives, for example, {"url": getContainerUrl(), "urlParams":
        // getContainerUrlParams()} for this container.
        params.put("urlParams", getContainerUrlParams());
        channel.fireGlobalEvent(eventName, params);
    }

    @Override
    public SplashScreen provideSplashScreen() {
        return null;
    }
}
