/*
 * Builds a form in code with a login id field, an e-mail field and a send button. The button asks
 * the server for a reset mail with the trimmed values. Any failure is shown as a toast and the
 * screen stays open; success shows reset_email_sent and closes it.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.AuthService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A forgotten password, reset by e-mail: the server mails a reset link to the address of the
 * account.
 */
public class ForgetPwdActivity extends FragmentActivity {
    protected EditText loginIdView;
    protected EditText emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        loginIdView = new EditText(this);
        loginIdView.setHint(ATCompileUtil.getString("please_input_account"));
        root.addView(loginIdView);
        emailView = new EditText(this);
        emailView.setHint(ATCompileUtil.getString("please_input_email"));
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(emailView);
        Button sendView = new Button(this);
        sendView.setText(ATCompileUtil.getString("send_reset_email"));
        // Both values are trimmed before sending, so surrounding spaces never reach the server.
        sendView.setOnClickListener(v -> sendResetMail(loginIdView.getText().toString().trim(), emailView.getText().toString().trim()));
        root.addView(sendView);
        setContentView(root);
    }

    protected void sendResetMail(String loginId, String email) {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // finish may be called.
        AuthService.Instance.resetPwdByEmail(loginId, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A failed result keeps the screen open. It shows the server's message, or
                    // handle_fail when the result has none.
                    if (!result.isS()) {
                        BaseApplication.Instance.postToast(result.getM() == null ? ATCompileUtil.getString("handle_fail") : result.getM(), Toast.LENGTH_LONG);
                        return;
                    }
                    BaseApplication.Instance.postToast(ATCompileUtil.getString("reset_email_sent"), Toast.LENGTH_LONG);
                    finish();
                }, e -> BaseApplication.Instance.postToast(CustomException.formatMessage(e, ATCompileUtil.getString("handle_fail")), Toast.LENGTH_LONG));
    }
}
