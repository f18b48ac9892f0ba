/*
 * Shows a tip and two buttons that confirm or cancel a web sign-in. Both buttons go through
 * respond, which sends the choice with the intent's key and nonce.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginHelper;
import com.quaviro.sled.exception.CustomException;

/**
 * Confirms (or refuses) a sign-in on the web that the user started by scanning its QR code;
 * the code's key comes in the "key" extra.
 */
public class LoginWebConfirmFragment extends AccountFormFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createForm();
        TextView tipView = new TextView(getActivity());
        tipView.setText(ATCompileUtil.getString("confirm_login_on_web"));
        formLayout.addView(tipView);
        addButton("confirm_login", () -> respond(LoginHelper.LoginActionType.CONFIRM));
        addButton("cancel_login", () -> respond(LoginHelper.LoginActionType.CANCEL));
        return formLayout;
    }

    protected void respond(final LoginHelper.LoginActionType actionType) {
        // key and nonce are read from the intent on the UI thread, before the background thread
        // starts.
        final String key = getIntent().getStringExtra("key");
        final String nonce = getIntent().getStringExtra("nonce");
        new Thread() {
            @Override
            public void run() {
                try {
                    // doLogin does network work, so it runs on its own thread. A false result is
                    // turned into a login_check_fail error.
                    boolean done = LoginHelper.doLogin(actionType, key, nonce);
                    if (!done)
                        throw new CustomException(ATCompileUtil.getString("login_check_fail"));
                    // The screen closes only when the server has accepted the choice.
                    runOnUiThread(() -> finish());
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure a toast is posted and the screen stays, so the user can press
                    // either button again.
                    BaseApplication.Instance.postToast(CustomException.formatMessage(e, ATCompileUtil.getString("login_check_fail")), Toast.LENGTH_LONG);
                }
            }
        }.start();
    }
}
