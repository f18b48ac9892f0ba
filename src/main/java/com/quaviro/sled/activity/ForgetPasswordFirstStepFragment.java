/*
 * Builds a form with mobile, identity-code and new-password fields and a confirm button. The
 * button sends a password reset and closes the screen when the call succeeds.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaviro.sled.http.AuthService;

/**
 * Sets a new password for a forgotten one: the account's mobile number and identity code prove
 * the user.
 */
public class ForgetPasswordFirstStepFragment extends AccountFormFragment {
    protected EditText mobileView;
    protected EditText idCodeView;
    protected EditText passwordView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createForm();
        mobileView = addField("please_input_mobile", InputType.TYPE_CLASS_PHONE);
        idCodeView = addField("please_input_id_code", InputType.TYPE_CLASS_TEXT);
        passwordView = addPasswordField("please_input_new_password");
        // resetPsw takes the identity code first, then the mobile number, then the password. The
        // password is read straight from its field, not through text(), and finish is passed to
        // call as the success step.
        addButton("confirm", () -> call(AuthService.Instance.resetPsw(text(idCodeView), text(mobileView),
                passwordView.getText().toString()), this::finish));
        return formLayout;
    }
}
