// Stand-in for the face recognition service's agreement page (a device/biometric service not in
// this build): it says so, and agreeing records the user's consent and goes on to the face settings.
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UnitConverter;

public class MineFaceAgreementFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for this screen's density, applied to all four sides.
        int pad = UnitConverter.dip2px(inflater.getContext(), 16);
        content.setPadding(pad, pad, pad, pad);
        TextView textView = new TextView(inflater.getContext());
        textView.setText(R.string.mine_face_agreement_text);
        content.addView(textView);
        // The button is wired as soon as it is created; this screen has no separate initListeners
        // step for it.
        Button agreeButton = new Button(inflater.getContext());
        agreeButton.setText(R.string.mine_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is stored under the current user id, so another account on the same
                // device has its own state. It is written before the settings screen is started.
                SharedPrefManager.setFaceAgreeState(getActivity(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), true);
                // The face settings screen is started and this page is then finished, so back from
                // the settings does not return to the agreement.
                startActivity(ModuleApiManager.getSettingApi().getFaceVerifySettingIntent(getActivity()));
                finish();
            }
        });
        content.addView(agreeButton);
        return content;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.mine_face_agreement));
    }
}
