/*
 * Uses the base list screen only for its input line and two action buttons, showing no rows. One
 * button creates an enterprise named by the typed text, and the other joins the enterprise whose
 * code is typed. Both actions send their request through submit. submit runs the request off the
 * main thread and handles the reply on it: a failure shows the server's message, while success
 * shows a long notice, signs the user out and closes the screen.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * For a user who belongs to no enterprise yet (signed in under "sole.com"): creates an
 * enterprise of the name typed, or joins the one of the code typed. The enterprise then has
 * changed, so the user is signed out to sign in again.
 */
public class FriendCreateOrJoinCompanyFragment extends FriendBaseListFragment<Object> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The input line is hidden in the base layout until a subclass shows it; this screen needs
        // it for both actions.
        inputLayout.setVisibility(View.VISIBLE);
        inputView.setHint(UITools.getLocaleTextResource(R.string.friend_company_hint));
        actionView.setText(UITools.getLocaleTextResource(R.string.friend_create_company));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same field serves as the enterprise name here and as the enterprise code for
                // the second button. Trimming means input of only spaces counts as empty.
                String name = inputView.getText().toString().trim();
                // With empty input the tap does nothing, so no request is sent.
                if (!TextUtils.isEmpty(name))
                    submit(ContactService.Instance.createEnterprise(name));
            }
        });
        secondActionView.setText(UITools.getLocaleTextResource(R.string.friend_join_company));
        secondActionView.setVisibility(View.VISIBLE);
        secondActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eCode = inputView.getText().toString().trim();
                if (!TextUtils.isEmpty(eCode))
                    submit(ContactService.Instance.joinEnterprise(eCode));
            }
        });
    }

    /**
     * The request is subscribed here, so nothing is sent until submit runs. Work runs on the io
     * scheduler and results arrive on the main thread, where toasts, logout and finish are
     * allowed.
     */
    protected void submit(Observable<DataResult<Object>> request) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult<Object>>() {
                    @Override
                    public void accept(DataResult<Object> result) {
                        // A reply that reports failure keeps the user signed in and the screen
                        // open, so they can correct the input and try again.
                        if (!result.isS()) {
                            BaseApplication.Instance.postToast(result.getM(), Toast.LENGTH_SHORT);
                            return;
                        }
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.enterprise_changed_and_login_again), Toast.LENGTH_LONG);
                        // Logout comes before finish so that the sign-out is already started when
                        // the screen closes.
                        ModuleApiManager.getAuthApi().logout();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Network or parsing errors fall back to the generic handle_fail text when
                        // formatMessage finds no better message.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.handle_fail)), Toast.LENGTH_SHORT);
                    }
                });
    }
}
