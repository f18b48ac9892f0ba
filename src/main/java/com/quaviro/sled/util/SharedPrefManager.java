/*
 * Reads and writes one private SharedPreferences file. A per-application singleton wraps it with
 * accessors for the signed-in session, push settings and per-user flags, and the static helpers
 * reach the same file through getInstance. Per-user values live under a fixed key prefix followed
 * by the user id. Every write goes through apply, which updates the in-memory values at once and
 * saves to disk in the background, so a read right after a write already sees the new value.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The saved sign-in state and the app's switches, kept in one preferences file. logout drops the
 * session (user id, password, tokens, enterprise); the remembered account name stays so the
 * sign-in screen can offer it again.
 */
public class SharedPrefManager {

    /**
     * Public so other code can open the same file by name; renaming it would leave every stored
     * value behind in the old file.
     */
    public static final String PREFERENCES_NAME = "link_shared_pref";

    /**
     * These strings are the keys on disk; renaming one makes existing installs lose that value.
     */
    private static final String LOGIN_USER_ID = "login_user_id";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_PWD = "login_pwd";
    private static final String LOGIN_AUTO_LOGIN = "login_auto_login";
    private static final String LAST_LOGIN_NAME = "last_login_name";
    private static final String IS_REMEMBER = "is_remember";
    private static final String REMEMBER_NAME = "remember_name";
    private static final String REMEMBER_PWD = "remember_pwd";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACCESS_TOKEN_EXPIRES = "access_token_expires";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String REFRESH_TOKEN_EXPIRES = "refresh_token_expires";
    private static final String CIPHER_TOKEN = "cipher_token";
    private static final String E_CODE = "e_code";
    private static final String E_NAME = "e_name";
    private static final String IS_ADMIN = "is_admin";
    private static final String PERMISSION_INFO = "permission_info";
    private static final String PUSH_ID = "push_id";
    private static final String IS_APNS_FORCE_LOGIN = "is_apns_force_login";
    private static final String INVALID_GROUP_IDS = "invalid_group_ids";
    private static final String ERROR_SERVER_CONFIG_DEBUG_MODE = "error_server_config_debug_mode";

    /**
     * A token with the time it stops being valid (milliseconds since the epoch, 0 when unknown).
     */
    public static class LinkToken {
        /**
         * Null when nothing is saved. getAccessToken and getRefreshToken always return a
         * LinkToken, so test this field, not the object.
         */
        public String token;
        /**
         * Read back with getLong's default of 0, so a missing expiry and the unknown value look
         * the same.
         */
        public long expiresTime;

        public LinkToken(String token, long expiresTime) {
            this.token = token;
            this.expiresTime = expiresTime;
        }
    }

    /**
     * Replaced rather than reused whenever getInstance is handed a different application context.
     */
    private static SharedPrefManager instance;

    protected final Context appContext;
    protected final SharedPreferences sp;

    /**
     * Protected so a subclass can reuse the same file; MODE_PRIVATE limits it to this app.
     */
    protected SharedPrefManager(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One manager per application; a new application (a new process, or a new test) gets its
     * own.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        // Holding the application context keeps no activity alive; a context with no application
        // context is used as it is.
        Context app = context.getApplicationContext();
        if (app == null)
            app = context;
        // Compared by identity: two activities of one application resolve to the same context and
        // share a manager, while a different application gets a fresh one.
        if (instance == null || instance.appContext != app)
            instance = new SharedPrefManager(app);
        return instance;
    }

    /**
     * Lets the static helpers read and write the singleton's file without a manager of their own.
     */
    protected static SharedPreferences prefs(Context context) {
        return getInstance(context).sp;
    }

    private String getString(String key) {
        // A missing key gives null, not an empty string.
        return sp.getString(key, null);
    }

    private void putString(String key, String value) {
        // The in-memory value changes at once; the disk write follows in the background.
        sp.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    // ---- the signed-in session ----

    public String getLoginUserId() {
        return getString(LOGIN_USER_ID);
    }

    public void setLoginUserId(String userId) {
        putString(LOGIN_USER_ID, userId);
    }

    public String getLoginName() {
        return getString(LOGIN_NAME);
    }

    public void setLoginName(String loginName) {
        putString(LOGIN_NAME, loginName);
    }

    public String getLoginPwd() {
        return getString(LOGIN_PWD);
    }

    public void setLoginPwd(String pwd) {
        putString(LOGIN_PWD, pwd);
    }

    /**
     * "1" when the saved account signs in by itself at start-up.
     */
    public String getLoginAutoLogin() {
        return getString(LOGIN_AUTO_LOGIN);
    }

    public void setLoginAutoLogin(String autoLogin) {
        putString(LOGIN_AUTO_LOGIN, autoLogin);
    }

    public String getLastLoginName() {
        return getString(LAST_LOGIN_NAME);
    }

    public void setLastLoginName(String loginName) {
        putString(LAST_LOGIN_NAME, loginName);
    }

    /**
     * False until something has been saved.
     */
    public boolean getIsRemember() {
        return sp.getBoolean(IS_REMEMBER, false);
    }

    public void setIsRemember(boolean remember) {
        putBoolean(IS_REMEMBER, remember);
    }

    public String getRememberName() {
        return getString(REMEMBER_NAME);
    }

    public void setRememberName(String name) {
        putString(REMEMBER_NAME, name);
    }

    public String getRememberPwd() {
        return getString(REMEMBER_PWD);
    }

    public void setRememberPwd(String pwd) {
        putString(REMEMBER_PWD, pwd);
    }

    public LinkToken getAccessToken() {
        // A missing expiry reads as 0, the unknown value.
        return new LinkToken(getString(ACCESS_TOKEN), sp.getLong(ACCESS_TOKEN_EXPIRES, 0));
    }

    public void saveAccessToken(String token, long expiresTime) {
        // Token and expiry go through one editor, so they are applied together.
        sp.edit().putString(ACCESS_TOKEN, token).putLong(ACCESS_TOKEN_EXPIRES, expiresTime).apply();
    }

    public boolean isEmptyAccessToken() {
        // The test runs on the stored text, which is null when the key is missing.
        return StringUtil.isNullOrWhiteSpace(getString(ACCESS_TOKEN));
    }

    public LinkToken getRefreshToken() {
        return new LinkToken(getString(REFRESH_TOKEN), sp.getLong(REFRESH_TOKEN_EXPIRES, 0));
    }

    public void saveRefreshToken(String token, long expiresTime) {
        sp.edit().putString(REFRESH_TOKEN, token).putLong(REFRESH_TOKEN_EXPIRES, expiresTime).apply();
    }

    public String getCipherToken() {
        return getString(CIPHER_TOKEN);
    }

    public void saveCipherToken(String cipherToken) {
        putString(CIPHER_TOKEN, cipherToken);
    }

    public String getECode() {
        return getString(E_CODE);
    }

    public void saveECode(String eCode) {
        putString(E_CODE, eCode);
    }

    public String getEName() {
        return getString(E_NAME);
    }

    public void saveEName(String eName) {
        putString(E_NAME, eName);
    }

    public boolean isAdmin() {
        return sp.getBoolean(IS_ADMIN, false);
    }

    public void setIsAdmin(boolean isAdmin) {
        putBoolean(IS_ADMIN, isAdmin);
    }

    public String getPermissionInfo() {
        return getString(PERMISSION_INFO);
    }

    public void setPermissionInfo(String permissionInfo) {
        putString(PERMISSION_INFO, permissionInfo);
    }

    /**
     * Ends the session: the user id, password, automatic sign-in, tokens and enterprise go;
     * the remembered and last account names stay.
     */
    public void logout() {
        // One editor applies every removal together, so readers never see half a session. Keys not
        // listed here, such as the push id, the per-user flags and the debug switches, survive
        // logout.
        sp.edit()
                .remove(LOGIN_USER_ID)
                .remove(LOGIN_PWD)
                .remove(LOGIN_AUTO_LOGIN)
                .remove(ACCESS_TOKEN)
                .remove(ACCESS_TOKEN_EXPIRES)
                .remove(REFRESH_TOKEN)
                .remove(REFRESH_TOKEN_EXPIRES)
                .remove(CIPHER_TOKEN)
                .remove(E_CODE)
                .remove(E_NAME)
                .remove(IS_ADMIN)
                .remove(PERMISSION_INFO)
                .apply();
    }

    // ---- push ----

    public String getPushId() {
        return getString(PUSH_ID);
    }

    public void setPushId(String pushId) {
        putString(PUSH_ID, pushId);
    }

    public boolean getIsApnsForceLogin() {
        return sp.getBoolean(IS_APNS_FORCE_LOGIN, false);
    }

    public void setIsApnsForceLogin(boolean forceLogin) {
        putBoolean(IS_APNS_FORCE_LOGIN, forceLogin);
    }

    // ---- per user ----

    public void setLastAppVersion(String userId, int versionCode) {
        // The key is the prefix plus userId; a null userId becomes the text "null", so all such
        // calls share one key.
        sp.edit().putInt("last_app_version_" + userId, versionCode).apply();
    }


    public void setLoginFlag(String userId, String flag) {
        putString("login_flag_" + userId, flag);
    }


    public void setChangedEnterpriseFlag(String userId, boolean changed) {
        putBoolean("changed_enterprise_" + userId, changed);
    }

    public boolean getChangedEnterpriseFlag(String userId) {
        return sp.getBoolean("changed_enterprise_" + userId, false);
    }

    public void setEnterpriseUIHasChange(Context context, boolean changed, String userId) {
        putBoolean("enterprise_ui_changed_" + userId, changed);
    }

    public boolean getEnterpriseUIHasChange(Context context, String userId) {
        return sp.getBoolean("enterprise_ui_changed_" + userId, false);
    }

    /**
     * Groups the server has reported gone; their messages are no longer shown.
     */
    public void saveInvalidGroupId(String groupId) {
        // The set returned by getStringSet must not be modified, so a copy is changed and written
        // back. Adding an id that is already present writes the same set again.
        Set<String> ids = new HashSet<>(sp.getStringSet(INVALID_GROUP_IDS, new HashSet<String>()));
        ids.add(groupId);
        sp.edit().putStringSet(INVALID_GROUP_IDS, ids).apply();
    }

    public void removeInvalidGroupId(String groupId) {
        // Removing an id that is absent rewrites the unchanged set.
        Set<String> ids = new HashSet<>(sp.getStringSet(INVALID_GROUP_IDS, new HashSet<String>()));
        ids.remove(groupId);
        sp.edit().putStringSet(INVALID_GROUP_IDS, ids).apply();
    }


    /**
     * Marks that the user has dealt with the set-a-password prompt, so it is not offered again.
     */
    public void setHasAppearSettingsPwdDialog(String userId, boolean appeared) {
        // Stored per user, so another account on the same device still sees the prompt.
        putBoolean("has_appear_settings_pwd_dialog_" + userId, appeared);
    }

    public boolean isErrorServerConfigDebugMode() {
        return sp.getBoolean(ERROR_SERVER_CONFIG_DEBUG_MODE, false);
    }

    public void setErrorServerConfigDebugMode(boolean debugMode) {
        putBoolean(ERROR_SERVER_CONFIG_DEBUG_MODE, debugMode);
    }

    // ---- static switches ----

    public static void saveLoginType(Context context, String userId, String loginType) {
        // Static helpers go through prefs(context), so they share the singleton's file and can
        // replace the singleton when given another application.
        prefs(context).edit().putString("login_type_" + userId, loginType).apply();
    }


    public static boolean isRePluginInited(Context context, String versionName) {
        // Keyed by version name, so each new version name reads false until saveRePluginIsInited
        // runs for it.
        return prefs(context).getBoolean("replugin_inited_" + versionName, false);
    }

    public static void saveRePluginIsInited(Context context, String versionName) {
        // Only ever writes true; nothing in this class clears the flag.
        prefs(context).edit().putBoolean("replugin_inited_" + versionName, true).apply();
    }

    /**
     * Expected in epoch milliseconds, since the getter wraps the stored value in a Date.
     */
    public static void saveEmojiPackageDetailsTime(Context context, String userId, long time) {
        prefs(context).edit().putLong("emoji_package_details_time_" + userId, time).apply();
    }

    /**
     * When the emoji package details were last fetched for the user; null when never.
     */
    public static Date getEmojiPackageDetailsTime(Context context, String userId) {
        // 0 doubles as the "never" marker, so a stored time of exactly 0 also comes back as null.
        long time = prefs(context).getLong("emoji_package_details_time_" + userId, 0);
        return time == 0 ? null : new Date(time);
    }

    public static boolean getFaceAgreeState(Context context, String userId) {
        return prefs(context).getBoolean("face_agree_" + userId, false);
    }

    public static void setFaceAgreeState(Context context, String userId, boolean agree) {
        prefs(context).edit().putBoolean("face_agree_" + userId, agree).apply();
    }


    /**
     * Whether received files download by themselves; on unless the user turned it off.
     */
    public static boolean getAutoDownloadFileCheck(Context context, String userId) {
        return prefs(context).getBoolean("auto_download_file_" + userId, true);
    }

    /**
     * These switches are global rather than per user, default to off, and are left in place by
     * logout.
     */
    public static boolean isHttpRecordEnable(Context context) {
        return prefs(context).getBoolean("http_record_enable", false);
    }

    public static void setHttpRecordEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("http_record_enable", enable).apply();
    }

    public static boolean isLogcatRecordEnable(Context context) {
        return prefs(context).getBoolean("logcat_record_enable", false);
    }

    public static void setLogcatRecordEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("logcat_record_enable", enable).apply();
    }

    public static boolean isBlockCanaryEnable(Context context) {
        return prefs(context).getBoolean("block_canary_enable", false);
    }

    public static void setBlockCanaryEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("block_canary_enable", enable).apply();
    }

    public static boolean isIgnoreCerVerificationEnable(Context context) {
        return prefs(context).getBoolean("ignore_cer_verification_enable", false);
    }

    public static void setIgnoreCerVerificationEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("ignore_cer_verification_enable", enable).apply();
    }
}
