package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.model.DUserModel;

/**
 * What the sign-in screens do after the SSO sign-in: sync the user's data, then open the home.
 */
public interface ILoginActivity {
    void syncData(String userId);

    void goMainActivity(Context context);

    void startNewActivity(Activity context, String userId);

    void onLoginSuccess(Activity activity, DUserModel userModel);

    void onFaceLoginError(Activity activity, Throwable e, boolean isFinishActivity, boolean isToast);

    void onFaceLoginCancel(Activity activity, boolean isFinishActivity);
}
