package com.quaviro.app.develop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.NormalFragmentActivity;
import com.quaviro.app.RemoteUrlFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 开发时打开远程网址的页面；showDevelopBar为true时页面上方有地址与刷新按钮。
 */
public class DevelopRemoteUrlHostFragment extends RemoteUrlFragment {

    public static void start(Activity activity, String url, Map<String, Object> params, boolean showDevelopBar) {
        Intent intent = NormalFragmentActivity.makeIntent(activity, DevelopRemoteUrlHostFragment.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params == null ? null : new HashMap<>(params));
        intent.putExtra("showDevelopBar", showDevelopBar);
        activity.startActivity(intent);
    }

    protected boolean showDevelopBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        Serializable params = intent.getSerializableExtra("params");
        init(intent.getStringExtra("url"), (Map<String, Object>) params);
        showDevelopBar = intent.getBooleanExtra("showDevelopBar", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        if (!showDevelopBar) {
            return content;
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        TextView urlView = new TextView(getContext());
        urlView.setText(url);
        urlView.setSingleLine(true);
        bar.addView(urlView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button refreshView = new Button(getContext());
        refreshView.setText("刷新");
        refreshView.setOnClickListener(v -> refresh());
        bar.addView(refreshView);
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }
}
