/*
 * Switches between the image-and-video list and the file list inside one container. The tab
 * buttons and onViewCreated all go through show, which replaces the container's fragment and
 * disables the button of the tab now showing. Each switch creates a new child fragment rather than
 * reusing the previous one.
 */
package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.UITools;

/**
 * What a chat holds (extras talkWithType, talkWithId): its pictures and videos, or its files, one
 * tab at a time.
 */
public class ChatResourcesFragment extends CMBaseFragment {
    protected FrameLayout containerView;
    protected Button imageTabView;
    protected Button fileTabView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(getActivity());
        imageTabView = new Button(getActivity());
        imageTabView.setText(UITools.getLocaleTextResource(R.string.image_and_video));
        fileTabView = new Button(getActivity());
        fileTabView.setText(UITools.getLocaleTextResource(R.string.file));
        tabs.addView(imageTabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(fileTabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        containerView = new FrameLayout(getActivity());
        // FragmentTransaction.replace finds its container by id, and a view built in code has
        // none, so one is generated here.
        containerView.setId(View.generateViewId());
        root.addView(containerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        imageTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new ChatResImageAndVideoFragment());
            }
        });
        fileTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new ChatResFileFragment());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts on the pictures tab, so its button begins disabled and the file button enabled.
        show(new ChatResImageAndVideoFragment());
    }

    protected void show(Fragment fragment) {
        // Disables the button of the tab being shown. For example, showing ChatResFileFragment
        // leaves only the image button clickable, so tapping the current tab cannot rebuild it.
        imageTabView.setEnabled(!(fragment instanceof ChatResImageAndVideoFragment));
        fileTabView.setEnabled(!(fragment instanceof ChatResFileFragment));
        // commitAllowingStateLoss lets the switch run even after the activity's state has been
        // saved, at the cost that this change may not be restored.
        getSupportFragmentManager().beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }
}
