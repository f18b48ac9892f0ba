/*
 * Implements ISettingApi on top of EmptyApi, reporting itself enabled while the calls it has no
 * page for still only log through doNothing. Every stored choice is read and written through
 * prefs, which picks a SharedPreferences file named after the user signed in at the moment of the
 * call, so each user's flags sit in their own file. Lock state is split: the per-lock on/off flags
 * live in those preferences, while whether a lock is active and which one is used come from
 * LockScreenProvider. Screens open as fragments inside NormalFragmentActivity. Server
 * configuration is fetched through RxHelper and saved into the model tables.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.FaceLockScreenActivity;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.SyncDataActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.fragment.ChangePwdFragment;
import com.quaviro.sled.fragment.FaceLockScreenFragment;
import com.quaviro.sled.fragment.LockScreenFragment;
import com.quaviro.sled.fragment.MsgRingSettingFragment;
import com.quaviro.sled.fragment.SettingAboutFragment;
import com.quaviro.sled.fragment.SettingAdvicesFragment;
import com.quaviro.sled.fragment.SettingClearCacheFragment;
import com.quaviro.sled.fragment.SettingDiagnosisNetworkFragment;
import com.quaviro.sled.fragment.SettingLanguageFragment;
import com.quaviro.sled.fragment.SettingTextSizeFragment;
import com.quaviro.sled.LogcatFileSaverImpl;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.utils.ZipUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.Callable;
import com.quaviro.sled.fragment.MineBindDevicesFragment;
import com.quaviro.sled.fragment.MineFaceAgreementFragment;
import com.quaviro.sled.fragment.MineFaceVerifySettingFragment;
import com.quaviro.sled.fragment.MineUserInfoFragment;
import com.quaviro.sled.http.ConfigService;
import com.quaviro.sled.http.SettingService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BusinessConfigsModel;
import com.quaviro.sled.model.BusinessConfigsModel_Table;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.quaviro.sled.lockscreen.ILockScreen;
import com.quaviro.sled.lockscreen.LockScreenProvider;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.Method;
import com.quaviro.zxing.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * The settings module: the signed-in user's lock screen, notice, text size and language choices,
 * kept per user on the device, and the settings screens. Screens this build has no page for are
 * logged and not opened.
 */
public class SettingApi extends EmptyApi implements ISettingApi {

    /**
     * Resolves the file anew on each call, so after a user switch the next read lands in the new
     * user's file. For user "u42" the name is "setting_u42". With nobody signed in, the name is
     * just the prefix, so all signed-out reads and writes share that one file.
     */
    protected static SharedPreferences prefs(Context context) {
        String userId = ModuleApiManager.getAuthApi().getLoginInfo() == null ? "" : ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        return context.getSharedPreferences("setting_" + userId, Context.MODE_PRIVATE);
    }

    /**
     * For callers without a Context, such as getTextSizeMultiple; it uses the application object,
     * so it resolves the same per-user file as prefs(Context).
     */
    protected static SharedPreferences prefs() {
        return prefs(BaseApplication.Instance);
    }

    /**
     * Overrides EmptyApi's false, so this module counts as present even though some of its methods
     * only call doNothing.
     */
    @Override
    public boolean isEnable() {
        return true;
    }

    /** Forgets the user's settings and the app's cached files. */
    @Override
    public void clearData(Context context) {
        // Clears only the file of the user signed in now; apply writes it to disk in the
        // background.
        prefs(context).edit().clear().apply();
        // Empties the cache directory but keeps the directory itself.
        deleteChildren(context.getCacheDir());
        clearAvatarCache();
    }

    /**
     * Depth-first: a directory's children are deleted before the directory, because File.delete
     * does not remove a non-empty directory. listFiles gives null for a null argument, for a path
     * that is not a directory, and on an I/O error, and each of these ends the walk at that level.
     */
    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteChildren(file);
            file.delete();
        }
    }

    /** Pins a home-screen shortcut that opens the account (its chat when isOpenChat). */
    @Override
    public void createAccountShortcut(Context context, DAccountModel account, boolean isOpenChat, Method.Action onStart,
                                      Method.Action1<JSONObject> onComplete, Method.Action1<JSONObject> onError) {
        // Runs before any work, so the caller can show progress even when the request fails
        // straight away.
        if (onStart != null)
            onStart.invoke();
        // Both callbacks receive this object: success gets just accountId, failure also gets
        // "message".
        JSONObject result = new JSONObject();
        try {
            result.put("accountId", account.getAccountId());
            // ShortcutManager exists only from API 26. Below that, or when the launcher cannot pin
            // shortcuts, the thrown exception lands in the catch and reaches onError.
            ShortcutManager shortcutManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getSystemService(ShortcutManager.class) : null;
            if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported())
                throw new Exception("pinned shortcuts are not supported");
            // A chat shortcut opens the conversation with this account through the message
            // centre's intent; otherwise the shortcut just starts the app.
            Intent intent = isOpenChat
                    ? ModuleApiManager.getMsgCenterApi().makeChatIntent(context, null, account.getAccountId(), account.getName(), DChatConversationModel.TALK_WITH_TYPE_ACCOUNT)
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // ShortcutInfo rejects an intent without an action, so one is set on both kinds of
            // intent.
            intent.setAction(Intent.ACTION_VIEW);
            if (intent.hasExtra("class")) {
                // A shortcut keeps only plain extras, so the chat screen goes by its class name.
                intent.putExtra("classString", ((Class<?>) intent.getSerializableExtra("class")).getName());
                intent.removeExtra("class");
            }
            // The id "account_" plus the account id (account "a7" gives "account_a7") is what
            // updateAllShortcut looks for when it refreshes labels. The icon is the app's own
            // launcher icon.
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "account_" + account.getAccountId())
                    .setShortLabel(account.getName())
                    .setIcon(Icon.createWithResource(context, context.getApplicationInfo().icon))
                    .setIntent(intent)
                    .build();
            // The request only asks the launcher, and no callback is given, so onComplete runs
            // once the request is made, before the user has accepted or declined the pin.
            shortcutManager.requestPinShortcut(shortcut, null);
            if (onComplete != null)
                onComplete.invoke(result);
        } catch (Exception e) {
            // put can itself throw, so it is guarded to make sure onError still runs.
            try {
                result.put("message", e.getMessage());
            } catch (Exception ignored) {
            }
            if (onError != null)
                onError.invoke(result);
        }
    }

    @Override
    public boolean isCommunicationModeEnable(Context context) {
        // Off until set. Like every flag here, it lives in the current user's file.
        return prefs(context).getBoolean("communicationMode", false);
    }

    @Override
    public void setCommunicationModeEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("communicationMode", enable).apply();
    }

    // ---- lock screen ----

    @Override
    public String getLockScreenPwd(Context context) {
        // Null until a password is stored; checkOldScreenPwd depends on that.
        return prefs(context).getString("lockScreenPwd", null);
    }

    @Override
    public void setLockScreenPwd(Context context, String pwd) {
        // A null pwd removes the key, which makes getLockScreenPwd return null again.
        prefs(context).edit().putString("lockScreenPwd", pwd).apply();
    }

    @Override
    public boolean isEnableLockScreen() {
        // Answered by LockScreenProvider, not by the per-lock flags kept in the preferences below.
        return LockScreenProvider.getInstance().isEnable();
    }

    @Override
    public boolean isEnableGestureLock(Context context) {
        // Default false. checkOldScreenPwd uses contains to tell "never set" apart from "set to
        // false".
        return prefs(context).getBoolean("gestureLock", false);
    }

    @Override
    public void setEnableGestureLock(Context context, boolean enable) {
        prefs(context).edit().putBoolean("gestureLock", enable).apply();
    }

    @Override
    public boolean isEnableFingerprintLock(Context context) {
        return prefs(context).getBoolean("fingerprintLock", false);
    }

    @Override
    public void setEnableFingerprintLock(Context context, boolean enable) {
        prefs(context).edit().putBoolean("fingerprintLock", enable).apply();
    }

    @Override
    public ILockScreen getLockScreenImpl() {
        // Can be null when no lock is active; makeCheckLockScreenIntent checks for that.
        return LockScreenProvider.getInstance().getLockScreenImpl();
    }

    @Override
    public boolean isEnableFaceLock(Context context) {
        return prefs(context).getBoolean("faceLock", false);
    }

    @Override
    public void setEnableFaceLock(Context context, boolean enable) {
        prefs(context).edit().putBoolean("faceLock", enable).apply();
    }

    @Override
    public boolean isEnableWiiAuthFaceLock(Context context) {
        return prefs(context).getBoolean("wiiAuthFaceLock", false);
    }

    @Override
    public void setEnableWiiAuthFaceLock(Context context, boolean enable) {
        prefs(context).edit().putBoolean("wiiAuthFaceLock", enable).apply();
    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {
        LockScreenProvider.getInstance().tryShowDialogOnForcedToEnable(context);
    }

    /** The enabled lock's check; it cannot be backed out of unless isIgnoreAutoCancel. Null without a lock. */
    @Override
    public Intent makeCheckLockScreenIntent(Context context, boolean isIgnoreAutoCancel) {
        ILockScreen lockScreen = getLockScreenImpl();
        return lockScreen == null ? null : lockScreen.createLockScreenActivityIntent(context, isIgnoreAutoCancel);
    }

    @Override
    public Intent makeFaceLockIntent(Context context, boolean isFinishOnRespond) {
        Intent intent = new Intent(context, FaceLockScreenActivity.class);
        intent.putExtra(INTENT_KEY_FINISH_ON_RESPOND_WHEN_FACE, isFinishOnRespond);
        return intent;
    }

    @Override
    public Intent makeFaceCaptureLockIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, FaceLockScreenFragment.class);
    }

    @Override
    public Intent makeLockScreenSettingsIntent(Context context) {
        Intent intent = new Intent(context, LockScreenActivityNormal.class);
        // The host activity gets the fragment class under "class", the same key
        // createAccountShortcut rewrites, together with canBack true.
        intent.putExtra("class", LockScreenFragment.class);
        intent.putExtra("canBack", true);
        return intent;
    }

    @Override
    public void goLockScreenSettingsActivity(Context context) {
        context.startActivity(makeLockScreenSettingsIntent(context));
    }

    /** The enabled lock's screen, from any context (callers pass the application's); isPwd lets it be left without unlocking. */
    @Override
    public void goLockScreenActivity(Context context, boolean isPwd) {
        Intent intent = getLockScreenImpl().createLockScreenActivityIntent(context, isPwd);
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A stored pattern from before the lock choices existed turns the gesture lock on. */
    @Override
    public void checkOldScreenPwd(Context context) {
        // Example: a pattern is stored and "gestureLock" was never written, so the flag is set to
        // true. If the user later turned the gesture lock off, the key exists as false, and this
        // leaves it off.
        if (getLockScreenPwd(context) != null && !prefs(context).contains("gestureLock"))
            setEnableGestureLock(context, true);
    }

    // ---- display and notices ----

    @Override
    public float getTextSizeMultiple() {
        // Defaults to 1, the unscaled size. It is written by the static setTextSizeMultiple.
        return prefs().getFloat("textSizeMultiple", 1f);
    }

    /** The chosen language, else the device's, as "zh-cn". */
    @Override
    public String getCurrentLanguage(Context context) {
        Locale locale = Locale.getDefault();
        // Device locale zh_CN gives "zh" + "-" + "CN", lowercased to "zh-cn". A locale without a
        // country, such as English with no region, gives "en-". Locale.ROOT keeps the lowercasing
        // free of locale-specific rules such as Turkish dotless i.
        return prefs(context).getString("language", (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ROOT));
    }

    /**
     * The notice flags default to true, so they stay on until the user turns them off; the lock
     * flags above default to false.
     */
    @Override public boolean getSysNotifyState(Context context) { return prefs(context).getBoolean("sysNotify", true); }
    @Override public boolean getaPeopleState(Context context) { return prefs(context).getBoolean("aPeople", true); }
    @Override public boolean getDynamicRemindState(Context context) { return prefs(context).getBoolean("dynamicRemind", true); }
    @Override public boolean getSoundState(Context context) { return prefs(context).getBoolean("sound", true); }
    @Override public boolean getVibrateState(Context context) { return prefs(context).getBoolean("vibrate", true); }
    @Override public void setDynamicRemindState(Context context, boolean enable) { prefs(context).edit().putBoolean("dynamicRemind", enable).apply(); }
    @Override public void setSysNotifyState(Context context, boolean enable) { prefs(context).edit().putBoolean("sysNotify", enable).apply(); }
    @Override public void setaPeopleState(Context context, boolean enable) { prefs(context).edit().putBoolean("aPeople", enable).apply(); }
    @Override public void setSoundState(Context context, boolean enable) { prefs(context).edit().putBoolean("sound", enable).apply(); }
    @Override public void setVibrateState(Context context, boolean enable) { prefs(context).edit().putBoolean("vibrate", enable).apply(); }

    @Override
    public String getSyncStateBroadcastAction() {
        // Prefixed with the app's package name, so the action string differs for each app built
        // from this code.
        return AppGlobal.packageName + ".action.SETTING_SYNC_STATE";
    }

    @Override
    public void clearAvatarCache() {
        // ImageLoader throws when it is used before it has been initialised, so the avatar caches
        // are cleared only after that has happened.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    @Override
    public void goSyncActivity(Context context) {
        context.startActivity(new Intent(context, SyncDataActivity.class));
    }

    @Override
    public void goMessageAlertSettingActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, MsgRingSettingFragment.class));
    }

    @Override
    public void goChanagePwdActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, ChangePwdFragment.class));
    }

    @Override
    public void goChanagePwdActivity(Context context, Activity activity, boolean finishCurrent) {
        // The new screen is started before the current activity finishes. A null activity is just
        // not finished.
        goChanagePwdActivity(context);
        if (finishCurrent && activity != null)
            activity.finish();
    }

    /** The code scanner, as the other scan buttons open it. */
    @Override
    public void goScanActivity(Context context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    // ---- the settings pages: about, feedback, cache, network, text size, language, app logs ----

    @Override
    public void goAboutActivity(Context context) {
        context.startActivity(getAboutActivityIntent(context));
    }

    @Override
    public Intent getAboutActivityIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, SettingAboutFragment.class);
    }

    @Override
    public void goAdvicesActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, SettingAdvicesFragment.class));
    }

    @Override
    public void goClearCacheActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, SettingClearCacheFragment.class));
    }

    @Override
    public void goDiagnosisNetworkActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, SettingDiagnosisNetworkFragment.class));
    }

    @Override
    public void goTextSizeSettingActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, SettingTextSizeFragment.class));
    }

    @Override
    public void startChangeLanguageFragment(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, SettingLanguageFragment.class));
    }

    /** The text size chosen on the text size page, read back by getTextSizeMultiple. */
    public static void setTextSizeMultiple(Context context, float multiple) {
        prefs(context).edit().putFloat("textSizeMultiple", multiple).apply();
    }

    /** The language chosen on the language page ("zh-cn", "zh-tw", "en"); null follows the device again. */
    public static void setCurrentLanguage(Context context, String language) {
        if (language == null)
            prefs(context).edit().remove("language").apply();
        else
            prefs(context).edit().putString("language", language).apply();
    }

    /**
     * Zips the app's saved logcat files (recorded while the debug page's switch is on) and uploads
     * them to the logs service as the event log goes, showing how it went.
     */
    @Override
    public void sendAppLogs(final Context context) {
        // Every file in the folder holding the current logcat file is zipped, not only the current
        // one.
        final File dir = LogcatFileSaverImpl.getInstance(context).getLogFile().getParentFile();
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(com.quaviro.sled.settings.R.string.please_wait));
        // The dialog is created and shown on the calling thread, so this has to be called on the
        // main thread.
        progressDialog.show();
        // The zip and upload run on the io scheduler; both outcomes come back on the main thread,
        // where the dialog can be updated.
        io.reactivex.Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File[] files = dir.listFiles();
                if (files == null || files.length == 0)
                    throw new CustomException(UITools.getLocaleTextResource(com.quaviro.sled.settings.R.string.setting_app_logs_none));
                String userId = ModuleApiManager.getAuthApi().getLoginInfo() == null ? "" : ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
                // Written to the cache directory, named like "applogs_u42_<millis>.zip"; the
                // upload uses the same name.
                File zip = new File(context.getCacheDir(), "applogs_" + userId + "_" + System.currentTimeMillis() + ".zip");
                try {
                    ZipUtils.zip(dir.getAbsolutePath(), zip.getAbsolutePath());
                    EventLogHelper.getClient().putFile(zip.getName(), zip);
                } finally {
                    zip.delete();
                }
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean sent) {
                        progressDialog.success(UITools.getLocaleTextResource(com.quaviro.sled.settings.R.string.setting_app_logs_sent), null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The failure text is filled in with the exception's message.
                        progressDialog.error(UITools.getLocaleTextResource(com.quaviro.sled.settings.R.string.setting_app_logs_fail, e.getMessage()), null);
                    }
                });
    }

    // ---- not in this build: the server settings sync and screens without a page ----

    /** The server's system settings are stored over the kept ones; false, the kept ones staying, when they cannot be fetched. */
    @Override
    public boolean syncSystemConfigData() {
        try {
            // getNextFirstResult returns the DataResult2 directly, so this method returns only
            // after the request has answered or failed.
            DataResult2<List<SystemConfigModel>> result = RxHelper.getNextFirstResult(ConfigService.Instance.getSystemConfigs());
            if (!result.isSuccess() || result.getData() == null)
                return false;
            // Rows are saved one at a time. If a save throws partway, the rows already saved stay,
            // reset is skipped, and the method returns false.
            for (SystemConfigModel config : result.getData())
                config.save();
            // Runs only after every row has been saved successfully.
            SystemConfigModel.reset();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The enterprise's business settings from the server are stored by code; the kept ones stay when they cannot be fetched. */
    @Override
    public void syncBusinessConfigs() {
        try {
            DataResult2<List<BusinessConfigsModel>> result = RxHelper.getNextFirstResult(SettingService.Instance.getBusinessConfigs());
            if (!result.isSuccess() || result.getData() == null)
                return;
            // As in syncSystemConfigData, a failure partway leaves earlier rows saved; nothing is
            // reset afterwards and the caller is not told.
            for (BusinessConfigsModel config : result.getData())
                config.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBusinessConfigs(String key) {
        // Looks up a single row by its code column; an unknown key gives null.
        BusinessConfigsModel config = new Select().from(BusinessConfigsModel.class).where(BusinessConfigsModel_Table.code.eq(key)).querySingle();
        return config == null ? null : config.getValue();
    }

    /**
     * Only logs the call through EmptyApi.doNothing.
     */
    @Override public void forcedResetPassword(Context context, boolean isImmediate, boolean isMastDirect) { doNothing(); }

    /** The pinned account shortcuts (all, or the one of accountId) show the unread count of the account's conversation. */
    @Override
    public void updateAllShortcut(Context context, int talkWithType, String accountId) {
        // Below API 26, where no ShortcutManager exists, nothing is updated.
        ShortcutManager shortcutManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getSystemService(ShortcutManager.class) : null;
        if (shortcutManager == null)
            return;
        List<ShortcutInfo> updated = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcutManager.getPinnedShortcuts()) {
            // Only ids made by createAccountShortcut carry the prefix: "account_a7" gives "a7",
            // and any other pinned shortcut gets null and is skipped.
            String id = shortcut.getId().startsWith("account_") ? shortcut.getId().substring("account_".length()) : null;
            // With an accountId given, only that account's shortcut is handled. Shortcuts whose
            // account is no longer stored are also skipped.
            DAccountModel account = id == null || (accountId != null && !accountId.equals(id)) ? null : DAccountModel.getById(id);
            if (account == null)
                continue;
            DChatConversationModel conversation = ChatConversationManager.getInstance().find(id);
            int unread = conversation == null ? 0 : conversation.getUnreadCount();
            // Builds an update for the existing shortcut id that sets only the label: account
            // "Sales" with 3 unread gives "Sales (3)", and with 0 unread (or no conversation) just
            // "Sales".
            updated.add(new ShortcutInfo.Builder(context, shortcut.getId())
                    .setShortLabel(unread > 0 ? account.getName() + " (" + unread + ")" : account.getName())
                    .build());
        }
        // No update call is made when no pinned shortcut matched.
        if (!updated.isEmpty())
            shortcutManager.updateShortcuts(updated);
    }

    @Override public void goClearChatFragment(Context context) { doNothing(); }

    @Override
    public void goBindDevicesActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, MineBindDevicesFragment.class));
    }

    /** The signed-in user's details page showing only the mobile number. */
    @Override
    public void goReplacePhoneActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MineUserInfoFragment.class);
        intent.putExtra(MineUserInfoFragment.EXTRA_IS_REPLACE_PHONE, true);
        context.startActivity(intent);
    }

    /**
     * Logs and returns a null intent.
     */
    @Override public Intent getMyDynamicActivityintent(Context context) { doNothing(); return null; }
    @Override public void goFunctionActivity(Context context) { doNothing(); }

    @Override
    public void goPersonalInfoActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, MineUserInfoFragment.class));
    }


    /** The signed-in user's own blog posts, as the "my blog card" action opens them (account type 0). */
    @Override
    public void goMyDynamicActivity(Context context) {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(context, loginInfo.getUserModel().getName(), loginInfo.getUserId(), 0);
    }

    /** The signed-in user's own card. */
    @Override
    public void gotoMySelfActivity(Context context) {
        ModuleApiManager.getContactApi().startContactUserCardActivity(context, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), false);
    }

    @Override
    public Intent getFaceServiceAgreementIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, MineFaceAgreementFragment.class);
    }

    @Override
    public Intent getFaceVerifySettingIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, MineFaceVerifySettingFragment.class);
    }
}
