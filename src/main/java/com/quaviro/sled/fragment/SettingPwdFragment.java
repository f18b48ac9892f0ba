/*
 * Builds its view in code: a centered message and a button that opens ChangePwdFragment in a
 * NormalFragmentActivity. The static activity field is set in onAttach and cleared in onDestroy.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UnitConverter;

/**
 * Asks the user to replace the initial password, and opens the change-password screen.
 * While it is shown, activity holds its screen, so a successful change closes it as well.
 */
public class SettingPwdFragment extends CMBaseFragment {

    /**
     * Static, so there is one slot for the whole process, and a second instance attaching
     * overwrites it.
     */
    public static Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SettingPwdFragment.activity = activity;
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still holds this fragment's activity, so an older instance being
        // destroyed does not drop a newer instance's activity.
        if (activity == getActivity())
            activity = null;
        super.onDestroy();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels for the screen density, for example 32 px at density 2.
        int padding = UnitConverter.dip2px(getActivity(), 16);
        layout.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(getActivity());
        messageView.setText(R.string.for_app_security_change_init_pwd);
        layout.addView(messageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button changeView = new Button(getActivity());
        changeView.setText(R.string.to_modify_the_password);
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started as a plain activity, not for a result, so this screen stays underneath
                // while the password is changed.
                startActivity(NormalFragmentActivity.makeIntent(getActivity(), ChangePwdFragment.class));
            }
        });
        layout.addView(changeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }
}
