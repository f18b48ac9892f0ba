/*
 * Implements the settings module interface with fixed answers and no stored state.
 * Notification-style toggles (sound, vibrate, system notify, @people, dynamic remind) report true.
 * Every lock feature and communication mode reports false. Setters drop their argument, so a
 * getter called after its setter still returns the same constant. A few intent builders return a
 * TestFragment intent inside NormalFragmentActivity, while the others, along with passwords,
 * configs and the lock screen implementation, return null.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.lockscreen.ILockScreen;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

/**
 * Inherits doNothing() from EmptyApi; there are no fields, so no setting persists between calls.
 */
public class EmptySettingApi extends EmptyApi implements ISettingApi {

    /**
     * The name is resolved from the setting_text resource through UITools, so it follows the
     * current locale.
     */
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.setting_text);
    }

    @Override
    public void clearData(Context context) {
        doNothing();
    }

    /**
     * Sound is reported as enabled even after setSoundState(context, false), because that setter
     * stores nothing.
     */
    @Override
    public boolean getSoundState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public void setSoundState(Context context, boolean enable) {
        doNothing();
    }

    @Override
    public boolean getVibrateState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public void setVibrateState(Context context, boolean enable) {
        doNothing();
    }

    @Override
    public boolean getSysNotifyState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public void setSysNotifyState(Context context, boolean enable) {
        doNothing();
    }

    /**
     * Null password: a caller comparing it to user input must handle null before calling equals on
     * it.
     */
    @Override
    public String getLockScreenPwd(Context context) {
        doNothing();
        return null;
    }

    /**
     * The new password is dropped, so getLockScreenPwd keeps returning null afterwards.
     */
    @Override
    public void setLockScreenPwd(Context context, String newPwd) {
        doNothing();
    }


    @Override
    public void goChanagePwdActivity(Context context, Activity activity, boolean isNeedBack) {
        doNothing();
    }

    @Override
    public void setDynamicRemindState(Context context, boolean checked) {
        doNothing();
    }

    @Override
    public void setaPeopleState(Context context, boolean checked) {
        doNothing();
    }

    @Override
    public boolean getaPeopleState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public boolean getDynamicRemindState(Context context) {
        doNothing();
        return true;
    }

    /**
     * A multiple of 1f leaves text unscaled; for example, a 14sp size times 1f stays 14sp.
     */
    @Override
    public float getTextSizeMultiple() {
        doNothing();
        return 1f;
    }

    @Override
    public void goLockScreenActivity(Context context, boolean isNeedBack) {
        doNothing();
    }

    @Override
    public void goMyDynamicActivity(Context context) {
        doNothing();
    }

    @Override
    public Intent getMyDynamicActivityintent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void goAboutActivity(Context context) {
        doNothing();
    }

    @Override
    public void goPersonalInfoActivity(Context context) {
        doNothing();
    }

    @Override
    public void goScanActivity(Context context){
        doNothing();
    }

    @Override
    public void goMessageAlertSettingActivity(Context context) {
        doNothing();
    }

    @Override
    public void goSyncActivity(Context context) {
        doNothing();
    }

    @Override
    public void goClearCacheActivity(Context context) {
        doNothing();
    }

    @Override
    public void goFunctionActivity(Context context) {
        doNothing();
    }

    @Override
    public void goLockScreenSettingsActivity(Context context) {
        doNothing();
    }

    @Override
    public void goChanagePwdActivity(Context context) {
        doNothing();
    }

    @Override
    public void goTextSizeSettingActivity(Context context) {
        doNothing();
    }

    @Override
    public void goBindDevicesActivity(Context context) {
        doNothing();
    }

    /**
     * The gesture, face and fingerprint lock checks all return false, and their setters keep
     * nothing, so enabling one has no lasting effect.
     */
    @Override
    public boolean isEnableGestureLock(Context context) {
        doNothing();
        return false;
    }

    @Override
    public void setEnableGestureLock(Context context, boolean enableGestureLock) {
        doNothing();
    }

    @Override
    public boolean isEnableFaceLock(Context context) {
        doNothing();
        return false;
    }

    @Override
    public void setEnableFaceLock(Context context, boolean enableFaceLock) {
        doNothing();
    }

    @Override
    public boolean isEnableFingerprintLock(Context context) {
        doNothing();
        return false;
    }

    @Override
    public void setEnableFingerprintLock(Context context, boolean enableFingerprintLock) {
        doNothing();
    }

    /**
     * Returns false like the other lock checks, but without calling doNothing().
     */
    @Override
    public boolean isEnableWiiAuthFaceLock(Context context) {
        return false;
    }

    @Override
    public void setEnableWiiAuthFaceLock(Context context, boolean isChecked) {

    }

    @Override
    public boolean isCommunicationModeEnable(Context context) {
        doNothing();
        return false;
    }

    @Override
    public void setCommunicationModeEnable(Context context, boolean communicationModeEnable) {
        doNothing();
    }

    /**
     * isNeedBack is ignored; the result is the same TestFragment intent that
     * makeCheckLockScreenIntent and makeLockScreenSettingsIntent return.
     */
    @Override
    public Intent makeFaceLockIntent(Context context, boolean isNeedBack) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Unlike the other face lock intent, this one returns null, so callers must check before
     * launching it.
     */
    @Override
    public Intent makeFaceCaptureLockIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeCheckLockScreenIntent(Context context, boolean isNeedBack) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeLockScreenSettingsIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void checkOldScreenPwd(Context context) {
        doNothing();
    }

    @Override
    public void goAdvicesActivity(Context context) {
        doNothing();
    }

    @Override
    public void goDiagnosisNetworkActivity(Context context) {
        doNothing();
    }

    @Override
    public void syncBusinessConfigs() {

    }

    /**
     * Declared to throw Exception, but it reports success with true and throws nothing.
     */
    @Override
    public boolean syncSystemConfigData() throws Exception {
        doNothing();
        return true;
    }

    /**
     * A null action: callers must check it before building an IntentFilter or sending a broadcast
     * with it.
     */
    @Override
    public String getSyncStateBroadcastAction() {
        doNothing();
        return null;
    }

    @Override
    public void goReplacePhoneActivity(Context context) {
        doNothing();
    }

    @Override
    public void goClearChatFragment(Context context) {
        doNothing();
    }

    @Override
    public void startChangeLanguageFragment(Context context) {
        doNothing();
    }

    /**
     * Returns the tag "zh-cn" for any context, since startChangeLanguageFragment stores no choice
     * that could change it.
     */
    @Override
    public String getCurrentLanguage(Context context) {
        doNothing();
        return "zh-cn";
    }

    /**
     * Lock screen is reported disabled, which fits getLockScreenImpl returning null; callers that
     * check this first never reach the null implementation.
     */
    @Override
    public boolean isEnableLockScreen() {
        doNothing();
        return false;
    }

    @Override
    public ILockScreen getLockScreenImpl() {
        doNothing();
        return null;
    }

    @Override
    public void gotoMySelfActivity(Context context) {
        doNothing();
    }

    /**
     * None of actionBefore, actionAfter or actionError is ever invoked, so a caller relying on one
     * of them to finish a flow waits indefinitely.
     */
    @Override
    public void createAccountShortcut(Context context, DAccountModel accountModel, boolean force, Method.Action actionBefore, Method.Action1<JSONObject> actionAfter, Method.Action1<JSONObject> actionError) {

    }

    @Override
    public Intent getAboutActivityIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void updateAllShortcut(Context context,int type,String accountId) {

    }

    /**
     * Both face intents return the TestFragment intent without calling doNothing().
     */
    @Override
    public Intent getFaceVerifySettingIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent getFaceServiceAgreementIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Returns null for every key, so callers must supply their own default value.
     */
    @Override
    public String getBusinessConfigs(String key) {
        return null;
    }

    @Override
    public void sendAppLogs(Context context) {

    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {

    }

    @Override
    public void clearAvatarCache() {
        doNothing();
    }

    @Override
    public void forcedResetPassword(Context context, boolean justReset, boolean isOnce) {

    }
}
