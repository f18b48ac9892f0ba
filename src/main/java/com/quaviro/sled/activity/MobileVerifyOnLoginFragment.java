/*
 * Lets a user finish logging in by confirming a one-time SMS code sent to the mobile number passed
 * in the host intent. The number is shown masked and read-only. The verify-code view asks for a
 * code through AuthService.smsLoginRequest, and the submit button sends the entered code through
 * smsLoginVerify. On success the logged-in user model goes to LoginHelper, the returned intent is
 * started and the screen finishes; going back logs the user out. Only the verify request's
 * Disposable is kept, and onDestroyView disposes it.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.LoginHelper;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.MobileVerifyView;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MobileVerifyOnLoginFragment extends CMBaseFragment {

    protected View backView;
    protected MobileVerifyView mobileVerifyView;
    protected View submitButton;
    private Disposable verifyDisposable;

    @Override
    public void onDestroyView() {
        // Disposing the pending verify call stops its callbacks from reaching dialogs and views
        // after the view is gone; the field is nulled so a second destroy skips it.
        if (verifyDisposable != null) {
            verifyDisposable.dispose();
            verifyDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobile_verify_on_login, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String mobile = getIntent().getStringExtra("mobile");
        String enMobile = mobile;
        // Numbers of five characters or fewer are shown unmasked. Longer ones keep the first three
        // and the last two characters and turn every middle character into '*', because the regex
        // "." matches any character: "13812345678" becomes "138******78".
        if (mobile.length() > 5) {
            enMobile = mobile.substring(0, 3) + mobile.substring(3, mobile.length() - 2).replaceAll(".", "*") + mobile.substring(mobile.length() - 2, mobile.length());
        }

        mobileVerifyView.setMobileAndReadOnly(enMobile);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        mobileVerifyView = (MobileVerifyView) findViewById(R.id.mobile_verify_view);
        submitButton = findViewById(R.id.submit_button);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out also calls logout, so leaving this screen abandons the partly
                // finished login.
                finish();
                ModuleApiManager.getAuthApi().logout();
            }
        });

        mobileVerifyView.getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so the user waits until the code request
                // succeeds or fails.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString2(R.string.getting_verification_code));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AuthService.Instance.smsLoginRequest()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResult<Object>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(DataResult<Object> result) {
                                String msg = getString2(R.string.msg_has_been_sent_please_receive);
                                // A message supplied by the server, when present, replaces the
                                // default sent notice.
                                if (!TextUtils.isEmpty(result.getM()))
                                    msg = result.getM();
                                progressDialog.success(msg, null);
                                // The countdown starts only after a successful send.
                                mobileVerifyView.verifyCodeCountdown();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.load_failed)), null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // Focus moves to the code field as soon as the request is made, without waiting
                // for its result.
                mobileVerifyView.verifyCodeView.requestFocus();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = mobileVerifyView.verifyCodeView.getText().toString();
                // An empty code is rejected here with a toast, and no request is made.
                if (TextUtils.isEmpty(code)) {
                    BaseApplication.Instance.postToast(UITools.getString(R.string.input_verify_code_edt),
                            Toast.LENGTH_SHORT);
                    return;
                }
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString2(R.string.data_posting));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AuthService.Instance.smsLoginVerify(code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResult<Object>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Keeping this Disposable lets onDestroyView cancel the verify
                                // call; a second submit replaces it.
                                verifyDisposable = d;
                            }

                            @Override
                            public void onNext(DataResult<Object> objectDataResult) {
                                // The next screen opens only when the success dialog's action
                                // runs; the user model comes from the login info held by the auth
                                // API, and the verify result's payload is not used.
                                progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Intent intent = LoginHelper.doOnLoginSuccess(getActivity(),
                                                ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.submit_fail)), null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }
}
