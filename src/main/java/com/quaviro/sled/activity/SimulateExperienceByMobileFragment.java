/*
 * Shows a one-field form for a phone-typed mobile number. Its next-step button trims the input and
 * ignores a blank entry. Otherwise it opens SimulateExperienceFragment in a NormalFragmentActivity
 * with the number as extra "mobile", then finishes this form.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Asks for the mobile number the trial enterprises are looked up by, then shows them.
 */
public class SimulateExperienceByMobileFragment extends AccountFormFragment {
    protected EditText mobileView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createForm();
        mobileView = addField("please_input_mobile", InputType.TYPE_CLASS_PHONE);
        addButton("next_step", () -> {
            String mobile = mobileView.getText().toString().trim();
            // An empty or all-whitespace number does nothing: the lambda returns and the form
            // stays open.
            if (TextUtils.isEmpty(mobile))
                return;
            Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SimulateExperienceFragment.class);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
            // finish comes after startActivity, so the next screen is already on its way when this
            // form closes.
            finish();
        });
        return formLayout;
    }
}
