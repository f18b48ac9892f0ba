/*
 * Declares the settings module's contract, so callers reach it without knowing the implementation.
 * It covers lock-screen configuration (password, gesture, fingerprint and two face locks),
 * notification, sound, vibration and reminder toggles, text size and language, account shortcuts,
 * log upload and configuration syncing. It also declares navigation helpers that either start a
 * screen (the go* methods) or return an Intent for the caller to start. Each toggle that takes a
 * Context comes as a getter and setter pair. isEnableLockScreen, getTextSizeMultiple and
 * getBusinessConfigs take no Context, so they can be called where none is at hand.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.lockscreen.ILockScreen;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public interface ISettingApi {
	/**
	 * A constant on the interface lets implementations and callers agree on the Intent extra name
	 * without depending on each other.
	 */
	String INTENT_KEY_FINISH_ON_RESPOND_WHEN_FACE = "finishOnRespondWhenFace";

	void clearData(Context context);
	/**
	 * The outcome is not returned; it arrives through the three callbacks, and both onComplete and
	 * onError receive a JSONObject payload.
	 */
	void createAccountShortcut(Context context, DAccountModel account, boolean isOpenChat, Method.Action onStart, Method.Action1<JSONObject> onComplete, Method.Action1<JSONObject> onError);
	boolean isCommunicationModeEnable(Context context);
	void setCommunicationModeEnable(Context context, boolean enable);
	String getLockScreenPwd(Context context);
	void setLockScreenPwd(Context context, String pwd);
	boolean isEnableLockScreen();
	boolean isEnableGestureLock(Context context);
	void setEnableGestureLock(Context context, boolean enable);
	boolean isEnableFingerprintLock(Context context);
	void setEnableFingerprintLock(Context context, boolean enable);
	ILockScreen getLockScreenImpl();
	boolean isEnableFaceLock(Context context);
	void setEnableFaceLock(Context context, boolean enalbe);
	boolean isEnableWiiAuthFaceLock(Context context);
	void setEnableWiiAuthFaceLock(Context context, boolean enalbe);
	void tryShowDialogOnForcedToEnable(Context context);
	/**
	 * The make* builders only return an Intent and start nothing, so the caller decides how and
	 * when to launch it.
	 */
	Intent makeCheckLockScreenIntent(Context context, boolean isIgnoreAutoCancel);
	Intent makeFaceLockIntent(Context context, boolean isFinishOnRespond);
	Intent makeFaceCaptureLockIntent(Context context);
	Intent makeLockScreenSettingsIntent(Context context);
	float getTextSizeMultiple();
	/**
	 * Declared to throw, so every caller must catch or propagate Exception; the boolean reports
	 * the sync outcome.
	 */
	boolean syncSystemConfigData() throws Exception;
	void forcedResetPassword(Context context, boolean isImmediate, boolean isMastDirect);
	void checkOldScreenPwd(Context context);
	void startChangeLanguageFragment(Context context);
	String getCurrentLanguage(Context context);
	void sendAppLogs(Context context);
	void syncBusinessConfigs();
	String getBusinessConfigs(String key);
	boolean getSysNotifyState(Context context);
	boolean getaPeopleState(Context context);
	boolean getDynamicRemindState(Context context);
	void setDynamicRemindState(Context context, boolean enable);
	boolean getSoundState(Context context);
	boolean getVibrateState(Context context);
	void setSysNotifyState(Context context, boolean enable);
	void setaPeopleState(Context context, boolean enable);
	void setSoundState(Context context, boolean enable);
	void setVibrateState(Context context, boolean enable);
	/**
	 * Returns only the action string, so receivers can build a matching IntentFilter for the
	 * sync-state broadcast.
	 */
	String getSyncStateBroadcastAction();
	void updateAllShortcut(Context context, int talkWithType,String accountId);
	void goDiagnosisNetworkActivity(Context context);
	void goLockScreenSettingsActivity(Context context);
	void goClearChatFragment(Context context);
	void goSyncActivity(Context context);
	void goAdvicesActivity(Context context);
	void goBindDevicesActivity(Context context);
	void goMessageAlertSettingActivity(Context context);
	/**
	 * The overload also takes the current Activity and a finishCurrent flag, which the
	 * single-Context form below lacks.
	 */
	void goChanagePwdActivity(Context context,Activity activity,boolean finishCurrent);
	void goChanagePwdActivity(Context context);
	void goReplacePhoneActivity(Context context);
	void goAboutActivity(Context context);
	void goScanActivity(Context context);
	void goTextSizeSettingActivity(Context context);
	void goClearCacheActivity(Context context);
	void clearAvatarCache();
	Intent getAboutActivityIntent(Context context);
	Intent getMyDynamicActivityintent(Context context);
	void goFunctionActivity(Context context);
	void goLockScreenActivity(Context context,boolean isPwd);
	void goPersonalInfoActivity(Context context);
	void goMyDynamicActivity(Context context);
	void gotoMySelfActivity(Context context);
	Intent getFaceServiceAgreementIntent(Context context);
	Intent getFaceVerifySettingIntent(Context context);
}
