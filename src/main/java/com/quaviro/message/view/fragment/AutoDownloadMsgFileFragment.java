/*
 * Builds a one-switch settings screen in code and ties it to a per-user boolean preference.
 * onCreateView2 creates the switch. onViewCreated then reads the current value through
 * SharedPrefManager and only afterwards installs the listener that writes each change back, so the
 * initial setChecked does not trigger a write.
 */
package com.quaviro.message.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * The setting whether files received in chats download by themselves (per user, on by default;
 * SharedPrefManager.getAutoDownloadFileCheck reads it).
 */
public class AutoDownloadMsgFileFragment extends CMBaseFragment {
    protected Switch autoDownloadSwitch;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the screen's density.
        int padding = UnitConverter.dip2px(16);
        root.setPadding(padding, padding, padding, padding);
        autoDownloadSwitch = new Switch(getActivity());
        autoDownloadSwitch.setText(UITools.getLocaleTextResource(R.string.auto_download_msg_file));
        root.addView(autoDownloadSwitch);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(UITools.getLocaleTextResource(R.string.auto_download_msg_file));
        // The user id is captured once as the key suffix, so a toggle writes under the user who
        // was logged in when the screen opened.
        final String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        autoDownloadSwitch.setChecked(SharedPrefManager.getAutoDownloadFileCheck(getActivity(), userId));
        autoDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "auto_download_file_" plus the user id into the PREFERENCES_NAME file
                // using apply, which saves asynchronously. The switch only has an effect if
                // getAutoDownloadFileCheck reads that same file and key.
                getActivity().getSharedPreferences(SharedPrefManager.PREFERENCES_NAME, Context.MODE_PRIVATE)
                        .edit().putBoolean("auto_download_file_" + userId, isChecked).apply();
            }
        });
    }
}
