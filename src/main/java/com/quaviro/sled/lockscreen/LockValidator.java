/*
 * Gates an action behind a user check chosen by verifyType: gesture, face, face capture, a custom
 * app opened through the discovery API, or none. Callers set the callbacks and then call verify.
 * verify either invokes the success callback at once or starts a check whose outcome later reaches
 * the success, cancel or fail-on-respond callback. The three built-in checks run as activities on
 * the BaseActivity context and share one result handler, while the custom check answers through an
 * ICallback. A passed custom check may open a grace window in the static expireTime that lets
 * later keyed validations through without asking again.
 */
package com.quaviro.sled.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import bingo.lightapp.ICallback;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.CommonDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LockValidator {

    /**
     * Deadline on the SystemClock.elapsedRealtime clock, in milliseconds, before which keyed
     * validations skip the check. It is static, so one window covers every instance, and it stays
     * null until a custom check reports an expiry.
     */
    protected static Long expireTime;

    protected String key;
    protected Context context;
    protected BaseActivity baseActivity;
    protected String verifyType;
    protected HashMap<String,String> params;
    protected Method.ActionE successCallback;
    protected Method.ActionE cancelCallback;
    protected Method.ActionE failOnRespondCallback;
    /**
     * Copied into the face and face-capture intents as the finishOnRespondWhenFace extra; the
     * other check types never read it.
     */
    protected boolean finishOnRespondWhenFace;

    public LockValidator(String key,
                         Context context,
                         String verifyType,
                         HashMap<String, String> params) {
        this.key = key;
        this.context = context;
        this.verifyType = verifyType;
        this.params = params;
    }

    /**
     * successCallback must be set before calling this, since the direct-pass branches invoke it
     * with no null check.
     */
    public void verify() throws Exception {
        // Without a BaseActivity there is nothing to start activities for results on, so the check
        // is skipped and treated as passed.
        if(!(context instanceof BaseActivity)) {
            successCallback.invoke();
            return;
        }

        baseActivity = (BaseActivity) context;

        // The grace window applies only when key is non-empty. Example: a custom check returned
        // expireTime 60000 at elapsed time 1000000, so any keyed verify before 1060000 passes
        // immediately.
        if(!TextUtils.isEmpty(key) && expireTime != null && expireTime > SystemClock.elapsedRealtime()) {
            successCallback.invoke();
            return;
        }

        // The dialog text depends on whether a lock-screen password already exists: check it or
        // set one. The gesture activity starts only after the dialog's callback fires.
        if("gesture".equals(verifyType)) {
            String msg = null;
            if(ModuleApiManager.getSettingApi().getLockScreenPwd(baseActivity) != null) {
                msg = UITools.getLocaleTextResource(R.string.check_gestures_pwd);
            } else {
                msg = UITools.getLocaleTextResource(R.string.set_gestures_pwd);
            }
            new CommonDialog(baseActivity).showCommonDialog(
                    UITools.getLocaleTextResource(R.string.security_hint),
                    false,
                    msg,
                    "",
                    new Method.Action1<String>() {
                        @Override
                        public void invoke(String s) {
                            checkGestureLock();
                        }
                    });
        }else if("face".equals(verifyType)) {
            checkFaceLock();
        } else if("face_capture".equals(verifyType)) {
            checkFaceCaptureLock();
        }  else if("custom".equals(verifyType)) {
            verifyCustom();
        } else {
            // An unknown or null verifyType counts as passed.
            successCallback.invoke();
        }
    }

    /**
     * Shared result handler for the activity-based checks. RESULT_OK goes to success. Any other
     * result goes to fail-on-respond when the returned intent carries finishOnRespond=true, and to
     * cancel otherwise. Null callbacks are skipped, and any throwable is printed rather than
     * rethrown.
     */
    protected BaseActivity.ActivityResultAction createActivityResultAction() {
        return Objects.requireNonNull(baseActivity).new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                try {
                    if(resultCode == Activity.RESULT_OK) {
                        if(successCallback != null) {
                            successCallback.invoke();
                        }
                    } else {
                        if(data != null && data.getBooleanExtra("finishOnRespond", false)) {
                            if(failOnRespondCallback != null) {
                                failOnRespondCallback.invoke();
                            }
                        } else {
                            if(cancelCallback != null) {
                                cancelCallback.invoke();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    protected void checkGestureLock() {
        Intent intent = ModuleApiManager.getSettingApi().makeCheckLockScreenIntent(baseActivity, true);
        baseActivity.startActivityForResult(intent, createActivityResultAction());
    }

    protected void checkFaceLock() {
        Intent intent = ModuleApiManager.getSettingApi().makeFaceLockIntent(baseActivity, true);
        intent.putExtra("finishOnRespondWhenFace", finishOnRespondWhenFace);
        baseActivity.startActivityForResult(intent, createActivityResultAction());
    }

    protected void checkFaceCaptureLock() {
        Intent intent = ModuleApiManager.getSettingApi().makeFaceCaptureLockIntent(baseActivity);
        intent.putExtra("finishOnRespondWhenFace", finishOnRespondWhenFace);
        baseActivity.startActivityForResult(intent, createActivityResultAction());
    }

    /**
     * params must be non-null here. verifyAppCode and verifyAppUrl name the app to open, and the
     * remaining entries, minus the excluded keys, are forwarded as its default params.
     */
    protected void verifyCustom() {
        String verifyAppCode = params.get("verifyAppCode");
        String verifyAppUrl = params.get("verifyAppUrl");
        HashMap<String, String> newParams = new HashMap<>();
        // Only these four keys are dropped; verifyAppCode and verifyAppUrl are forwarded along
        // with the rest.
        String[] excludeKeys = new String[] { "eCode", "appCode", "appUrl", "verifyType" };
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(ArrayUtil.indexOf(excludeKeys, key) != -1) continue;
            newParams.put(key, value);
        }
        IDiscoveryApi.ActionInvokeContext actionInvokeContext = new IDiscoveryApi.ActionInvokeContext();
        // Example: verifyAppCode "abc" and verifyAppUrl "u" give the three lines [OpenApp],
        // appCode=abc and appUrl=u. A missing entry is written as the text null.
        actionInvokeContext.setActionParamString(String.format("[OpenApp]\n" +
                "appCode=%s\n"+
                "appUrl=%s", verifyAppCode, verifyAppUrl));
        actionInvokeContext.setDefaultParams(newParams);
        actionInvokeContext.setExtra(new ICallback() {
            // The no-argument success does nothing; the outcome arrives only through
            // success(Object) or error.
            @Override
            public void success() {

            }

            @Override
            public void success(Object result) {
                try {
                    // A plain Boolean.TRUE passes without touching the grace window. A HashMap
                    // passes when verifyResult is true and may also set the window. Anything else,
                    // including false, null or a map that fails verification, goes to cancel.
                    if (Boolean.TRUE.equals(result)) {
                        successCallback.invoke();
                        return;
                    } else if (result instanceof HashMap) {
                        HashMap hashMap = (HashMap) result;
                        boolean verifyResult = Util.getMapValue(hashMap,"verifyResult", false);
                        // This local shadows the static field, which is why the assignment below
                        // names LockValidator.expireTime explicitly.
                        Long expireTime = Util.getLong(Util.getMapValue(hashMap, "expireTime"));
                        if(Boolean.TRUE.equals(verifyResult)) {
                            if(expireTime != null) {
                                // The reported value is a duration added to the current elapsed
                                // time; for example, 30000 ends the window 30 seconds from now.
                                LockValidator.expireTime = SystemClock.elapsedRealtime() + expireTime;
                            }
                            successCallback.invoke();
                            return;
                        }
                    }
                    if (cancelCallback != null) {
                        cancelCallback.invoke();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(Object errorInfo) {
                try {
                    if (cancelCallback != null) {
                        cancelCallback.invoke();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // If invoke throws, the exception is only printed and no callback fires.
        try {
            ModuleApiManager.getDiscoveryApi().invoke(baseActivity, actionInvokeContext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setSuccessCallback(Method.ActionE successCallback) {
        this.successCallback = successCallback;
    }

    public void setCancelCallback(Method.ActionE cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setFinishOnRespondWhenFace(boolean finishOnRespondWhenFace) {
        this.finishOnRespondWhenFace = finishOnRespondWhenFace;
    }

    public Method.ActionE getFailOnRespondCallback() {
        return failOnRespondCallback;
    }

    public void setFailOnRespondCallback(Method.ActionE failOnRespondCallback) {
        this.failOnRespondCallback = failOnRespondCallback;
    }
}
