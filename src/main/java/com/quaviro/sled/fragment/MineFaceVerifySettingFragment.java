// Stand-in for the face verification settings (a device/biometric service not in this build): it
// shows the state the face verification module reports and lets the app go on.
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UnitConverter;

public class MineFaceVerifySettingFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UnitConverter.dip2px(inflater.getContext(), 16);
        content.setPadding(pad, pad, pad, pad);
        // Both states are read once, while the view is built; the text does not change if a state
        // changes while the screen is open.
        IFaceVerifyApi faceVerifyApi = ModuleApiManager.getFaceVerifyApi();
        addLine(content, R.string.mine_face_login, faceVerifyApi.isOpenFaceLogin(inflater.getContext()));
        addLine(content, R.string.mine_face_registered, faceVerifyApi.hasFaceRegisterData(inflater.getContext()));
        return content;
    }

    /**
     * Adds one text line per state. getString3 fills the formatId string with the localised yes or
     * no text; for example, a true login state puts the mine_yes text into mine_face_login.
     */
    protected void addLine(LinearLayout content, int formatId, boolean state) {
        TextView textView = new TextView(content.getContext());
        textView.setText(getString3(formatId, getString2(state ? R.string.mine_yes : R.string.mine_no)));
        content.addView(textView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only the title is set here; the content is complete after onCreateView2.
        setTitle(getString2(R.string.mine_face_verify_setting));
    }
}
