/*
 * Builds a form with a name field, a phone-typed mobile field and a password field, plus a
 * register button. The button hands AuthService.userRegister, called with the three values, to
 * call together with this::finish.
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
 * Registers a new user with name, mobile number and password.
 */
public class RegisteUserFirstStepFragment extends AccountFormFragment {
    protected EditText nameView;
    protected EditText mobileView;
    protected EditText passwordView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createForm();
        nameView = addField("please_input_name", InputType.TYPE_CLASS_TEXT);
        mobileView = addField("please_input_mobile", InputType.TYPE_CLASS_PHONE);
        passwordView = addPasswordField("please_input_password");
        // The lambda reads the fields only when the button is pressed, so it sends what is typed
        // at that moment. Name and mobile go through text(), while the password is taken straight
        // from its EditText.
        addButton("register", () -> call(AuthService.Instance.userRegister(text(nameView), text(mobileView),
                passwordView.getText().toString()), this::finish));
        return formLayout;
    }
}
