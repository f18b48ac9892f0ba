/*
 * Shows a fingerprint lock screen and unlocks the app once the fingerprint check succeeds. A
 * broadcast receiver stores the latest screen action in curLockScreenAction, and the delayed retry
 * runnable reads that field to decide whether to start authentication or tear the prompts down.
 * onResume schedules the retry; onPause and onSaveInstanceState cancel it and dismiss any open
 * dialog. When the system fingerprint data has changed, a non-cancelable dialog clears the saved
 * login config and drives the same logout path as the logout view.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SingleRemindDialog;
import com.codersun.fingerprintcompat.AonFingerChangeCallback;
import com.codersun.fingerprintcompat.FingerManager;
import com.codersun.fingerprintcompat.FingerManagerController;
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback;

public class FingerprintLockScreenFragment extends CMBaseFragment {
    private static final String TAG = "FingerprintLockScreenFragment";

    protected TextView userNameTextView;
    protected View logoutView;

    /**
     * Records only the action string; screen-off, screen-on and user-present are all registered in
     * onViewCreated, and the last one received wins.
     */
    protected BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            curLockScreenAction = action;
        }
    };

    /**
     * Runs only on API 23 and above: with the screen off it cancels and dismisses instead of
     * prompting, otherwise it starts the fingerprint check.
     */
    protected Runnable retryAuthenticateRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!isScreenOn()) {
                    dismissFinger();
                } else {
                    LogPrint.debug(TAG, "curLockScreenAction:" + curLockScreenAction);
                    authenticate();
                }
            }
        }
    };

    /**
     * True when no screen action has arrived yet or the last one was not screen-off, so for
     * example after user-present it returns true.
     */
    public boolean isScreenOn() {
        return (TextUtils.isEmpty(curLockScreenAction) || !Intent.ACTION_SCREEN_OFF.equals(curLockScreenAction));
    }

    /**
     * Written by lockReceiver and read by isScreenOn; it stays null until the first broadcast
     * arrives.
     */
    public String curLockScreenAction;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fingerprint_lock_screen_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here rather than in onResume, so screen changes are tracked even while the
        // fragment is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);//锁屏
        filter.addAction(Intent.ACTION_SCREEN_ON);//亮屏
        filter.addAction(Intent.ACTION_USER_PRESENT);//解锁后
        registerReceiver(lockReceiver, filter);
    }
    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= 23) {
            // Removing before posting leaves at most one pending retry when the fragment resumes
            // repeatedly; the check then starts 250 ms after resume.
            BaseApplication.uiHandler.removeCallbacks(retryAuthenticateRunnable);
            BaseApplication.uiHandler.postDelayed(retryAuthenticateRunnable, 250);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        dismissFinger();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        dismissFinger();
        super.onPause();
    }

    private FingerManagerController fingerManagerController;
    /**
     * Also cancels the pending retry, so a fragment that has left the foreground does not open a
     * fingerprint prompt.
     */
    private void dismissFinger() {
        BaseApplication.uiHandler.removeCallbacks(retryAuthenticateRunnable);
        if (Build.VERSION.SDK_INT >= 23) {
            if(fingerManagerController != null) {
                // The API 23 dialog is dismissed only when it is visible.
                if(fingerManagerController.getFingerDialogApi23() != null && fingerManagerController.getFingerDialogApi23().isVisible()) {
                    fingerManagerController.getFingerDialogApi23().dismiss();
                }
            }
        }

        //dismiss指纹数据改变对话框
        if(onFingerDataChangeDialog != null && onFingerDataChangeDialog.isShowing()) {
            onFingerDataChangeDialog.dismiss();
        }
    }

    /**
     * Returns early while either the fingerprint dialog or the data-change dialog is on screen, so
     * repeated calls from resume and taps do not stack prompts.
     */
    protected void authenticate() {
        if(fingerManagerController != null) {
            //弹出的指纹验证界面未被dismiss
            if(fingerManagerController.getFingerDialogApi23() != null && fingerManagerController.getFingerDialogApi23().isVisible()) {
                return ;
            }
        }

        //指纹数据改变提示框显示中，不处理
        if(onFingerDataChangeDialog != null && onFingerDataChangeDialog.isShowing()) return ;

        BaseApplication.uiHandler.removeCallbacks(retryAuthenticateRunnable);
        // A new controller is built on every call and replaces the field, which dismissFinger and
        // the visibility guard above then check.
        fingerManagerController = FingerManager.build();
        fingerManagerController.setApplication(BaseApplication.Instance)
                .setTitle(UITools.getLocaleTextResource(R.string.fingerprint_unlock))//title
                .setDes(UITools.getLocaleTextResource(R.string.please_press_the_fingerprint))//reminders for screen check
                .setLinkFingerDialogApi23(UITools.getLocaleTextResource(R.string.fingerprint_unlock))//title of Dialog in api 23 to verify fingerprint
                .setNegativeText(UITools.getLocaleTextResource(R.string.cancel))
                .setFingerCheckCallback(new SimpleFingerCheckCallback() {
                    @Override
                    public void onSucceed() {
                        //安全认证通过
                        CMBaseApplication.setNeedStartScreenLock(false);
                        // Clearing the screen-lock flag before finishing stops the lock from
                        // starting again straight after a successful unlock.
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // An empty error message falls back to the too-many-attempts text, so the
                        // long toast never shows blank.
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = UITools.getLocaleTextResource(R.string.too_many_attempts_please_try_again_later);
                        }
                        BaseApplication.Instance.postToast(errorMessage, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .setFingerChangeCallback(new AonFingerChangeCallback() {
                    @Override
                    protected void onFingerDataChange() {
                        // Guards against a second data-change dialog when the callback fires while
                        // one is already showing.
                        if (onFingerDataChangeDialog != null && onFingerDataChangeDialog.isShowing()) {
                            //指纹数据变化对话框弹出中
                            return ;
                        }

                        // Non-cancelable, so the user can leave it only through its button, which
                        // always leads to logout.
                        onFingerDataChangeDialog = new SingleRemindDialog.Builder(getActivity2())
                                .setMessage(R.string.the_current_system_fingerprint_has_changed_please_log_in_again)
                                .setCancelable(false)
                                .setOnClickListener(new SingleRemindDialog.OnButtonItemClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, View view, int which) {
                                        // Clears the saved login config and refreshes the stored
                                        // fingerprint data before logging out, so the next check
                                        // does not report the same change again.
                                        ModuleApiManager.getSafeClientApi().saveLoginConfig("{}");
                                        //更新指纹数据
                                        FingerManager.updateFingerData(getContext());

                                        // Reuses the logout listener set in initListeners, which
                                        // also disables the fingerprint lock and finishes;
                                        // logoutView must already be set by initViews.
                                        logoutView.performClick();
                                    }
                                })
                                .create();
                        onFingerDataChangeDialog.show();
                    }
                })
                .create()
                .startListener(getActivity());
    }

    @Override
    protected void initViews() {
        super.initViews();

        logoutView = findViewById(R.id.logout_view);
        userNameTextView = (TextView) findViewById(R.id.gyga_finger_print_user_name_view);
        // Shows the logged-in user's name, read through the auth API's login info.
        userNameTextView.setText(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the fingerprint lock and clears the lock flag before logging out, so
                // finishing does not bring the lock screen back.
                ModuleApiManager.getSettingApi().setEnableFingerprintLock(getContext(), false);
                ModuleApiManager.getSafeClientApi().saveLoginConfig("{}");
                CMBaseApplication.setNeedStartScreenLock(false);
                ModuleApiManager.getAuthApi().logout();
                finish();
            }
        });
        // Lets the user restart the check by hand on API 23 and above, for instance after
        // cancelling the prompt.
        findViewById(R.id.name_view_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    authenticate();
                }
            }
        });
    }

    /**
     * Always returns true, so every back press is reported as intercepted.
     */
    @Override
    public boolean onBackPressedIntercept() {
        return true;
    }

    private SingleRemindDialog onFingerDataChangeDialog;
}
