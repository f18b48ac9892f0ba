package com.quaviro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quaviro.nativeplugin.plugins.NativePluginManager;

/**
 * App页面的基类：建好根视图、确认内置插件已注册后，才调用onCreateWhenReady。
 */
public abstract class EnsureBuiltinPluginFragment extends Fragment {
    protected FrameLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getContext());
        rootView.setId(View.generateViewId());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NativePluginManager.registerPluginHandlerWithAnnotation();
        onCreateWhenReady(savedInstanceState);
    }

    /**
     * 根视图已建好、内置插件已注册
     */
    protected void onCreateWhenReady(Bundle savedInstanceState) {
    }

    protected void setContentView(View view) {
        rootView.removeAllViews();
        rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
