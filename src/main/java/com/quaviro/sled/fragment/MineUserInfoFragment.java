/*
 * Edits the signed-in user's profile: name and mail by default, or only the mobile number in
 * replace-phone mode. initViews reads the mode from the intent, prefills edit fields from the
 * stored user and adds a save button below them. save fetches the user again, copies the field
 * values onto it, posts it on a background thread, and on success reloads the login's user model
 * and closes the screen. Only the edits for the current mode exist, so save branches on
 * isReplacePhone in the same way initViews does.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UnitConverter;

/**
 * The signed-in user's own details, posted to the contact service and kept with the user: name and
 * mail, or with extra "isReplacePhone" only the mobile number (changing the bound number).
 */
public class MineUserInfoFragment extends CMBaseFragment {
    /**
     * Boolean intent extra that selects replace-phone mode; when it is absent, the name and mail
     * form is shown.
     */
    public static final String EXTRA_IS_REPLACE_PHONE = "isReplacePhone";

    protected LinearLayout content;
    /**
     * Only the edits of the current mode are created; the others stay null, so code that uses them
     * must check isReplacePhone first.
     */
    protected EditText nameEdit, emailEdit, mobileEdit;
    protected Button saveButton;
    protected boolean isReplacePhone;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UnitConverter.dip2px(inflater.getContext(), 16);
        content.setPadding(pad, pad, pad, pad);
        return content;
    }

    @Override
    protected void initViews() {
        super.initViews();
        isReplacePhone = getIntent().getBooleanExtra(EXTRA_IS_REPLACE_PHONE, false);
        setTitle(getString2(isReplacePhone ? R.string.mine_replace_phone : R.string.mine_personal_info));
        DUserModel user = selfUser();
        if (isReplacePhone) {
            // With no stored user, the field starts empty instead of failing.
            mobileEdit = addEdit(R.string.mine_new_mobile, user == null ? null : user.getMobile(), InputType.TYPE_CLASS_PHONE);
        } else {
            nameEdit = addEdit(R.string.mine_name, user == null ? null : user.getName(), InputType.TYPE_CLASS_TEXT);
            // The text class combined with the email variation gives an email-style keyboard.
            emailEdit = addEdit(R.string.mail, user == null ? null : user.getEmail(), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }
        // Added after the edits, so it sits below them in the vertical layout.
        saveButton = new Button(getActivity());
        saveButton.setText(R.string.save);
        content.addView(saveButton);
    }

    protected EditText addEdit(int hintId, String text, int inputType) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hintId);
        edit.setText(text);
        edit.setInputType(inputType);
        content.addView(edit);
        return edit;
    }

    /** A fresh copy of the stored user, so a failed post leaves the signed-in user as it was. */
    protected DUserModel selfUser() {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        return loginInfo == null ? null : DUserModel.getUserById(loginInfo.getUserId());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    protected void save() {
        final DUserModel user = selfUser();
        // With no stored user there is nothing to post, so the tap is ignored without a message.
        if (user == null)
            return;
        if (isReplacePhone) {
            String mobile = mobileEdit.getText().toString().trim();
            // Only the mobile number is checked for emptiness; in the default mode, empty name and
            // mail are posted as they are.
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(getActivity(), R.string.phone_number_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            user.setMobile(mobile);
        } else {
            user.setName(nameEdit.getText().toString().trim());
            user.setEmail(emailEdit.getText().toString().trim());
        }
        // Disabled while the post runs so repeated taps do not send several posts; it is enabled
        // again on both outcomes.
        saveButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                // postUser runs on this plain background thread, and its boolean result is carried
                // to the UI thread to decide the outcome.
                final boolean posted = ModuleApiManager.getContactApi().postUser(user, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                        if (!posted) {
                            Toast.makeText(getActivity(), R.string.network_exception_please_try_again_later, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The login's user model is reloaded only after a successful post, so a
                        // failed post leaves it unchanged.
                        ModuleApiManager.getAuthApi().getLoginInfo().reloadUserModel();
                        Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }.start();
    }
}
