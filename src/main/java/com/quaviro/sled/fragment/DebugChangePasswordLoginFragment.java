/*
 * Builds in code a screen with a title bar and one button, both labelled with the "password_login"
 * string. The title bar doubles as the back control, and the button passes the activity to
 * DebugMainFragment.changePasswordLogin. Both views are created in onCreateView2 and kept in
 * fields so that initListeners can attach their click handlers, which relies on view creation
 * running first.
 */
package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * Hidden entry of the sign-in screen to the account and password sign-in. The button goes
 * through the same verification code check as the debug screen.
 */
public class DebugChangePasswordLoginFragment extends CMBaseFragment {

    protected View backView;
    protected View passwordLoginView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One 14 dp value serves as the padding of both views and as the gap above the button.
        int pad = UnitConverter.dip2px(getActivity2(), 14);
        LinearLayout layout = new LinearLayout(getActivity2());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFF2F2F2);

        TextView titleView = new TextView(getActivity2());
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xFF1E88E5);
        titleView.setText(UITools.getString("password_login"));
        // The whole title bar is the back control; there is no separate arrow.
        backView = titleView;
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView button = new TextView(getActivity2());
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, pad, pad, pad);
        button.setTextSize(16);
        button.setBackgroundColor(Color.WHITE);
        button.setText(UITools.getString("password_login"));
        passwordLoginView = button;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin opens the gap between the title bar and the button on the grey
        // background.
        lp.topMargin = pad;
        layout.addView(button, lp);
        return layout;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        passwordLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed so that changePasswordLogin can run its check and switch
                // the sign-in mode from this screen.
                DebugMainFragment.changePasswordLogin(getActivity2());
            }
        });
    }
}
