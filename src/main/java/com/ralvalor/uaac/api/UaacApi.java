/*
 * Static client for a separately installed authentication app, reached through its content
 * providers, an implicit activity action and a broadcast. getToken and getCredential first check
 * that a provider authority resolves, and that check also stores the owning package and its login
 * activity (from a fixed table) in two static fields. parseCursor and getCredential later read
 * those fields to decide whether to open that login screen when the result code is -5 on SDK 29 or
 * higher. getToken queries a per-package URI and, if no cursor comes back, starts an activity by
 * action and polls the provider again before giving up. The time getters, logoutUaac and
 * notifyLogout call the provider or send a broadcast directly, turning failures into -1 or 0.
 */
package com.ralvalor.uaac.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralvalor.uaac.data.bean.ThirdAppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一认证客户端接口调用
 */

public class UaacApi {
    private static final String TAG = "UaacApi";

    /**
     * getToken and logoutUaac append a package name to this base URI, while the login and logout
     * time getters call it with nothing appended.
     */
    private static final String TOKEN_PROVIDER_URI = "content://com.ralvalor.app.pj/";
    private static final String TOKEN_PROVIDER_AUTHORITIES = "com.ralvalor.app.pj";
    /**
     * The credential provider is reached with call() and an empty method name, and its authority
     * is checked separately from the token provider's.
     */
    private static final String CREDENTIAL_PROVIDER_URI = "content://com.ydjw.ua.getCredential";
    private static final String CREDENTIAL_PROVIDER_AUTHORITIES = "com.ydjw.ua.getCredential";

    /**
     * Implicit action that getToken starts when the token provider returns no cursor, after which
     * it queries the provider again.
     */
    private static final String ACTION_TRANSPARENT_ACTIVITY = "com.ralvalor.uaac.action.start";

    /**
     * Method names passed to ContentResolver.call on the token provider, and the result Bundle is
     * read with the matching ParamKeys time key.
     */
    private static final String METHOD_GET_LOGIN_TIME = "get_login_time";
    private static final String METHOD_GET_LOGOUT_TIME = "get_logout_time";

    /**
     * SDK_INT threshold compared in parseCursor and getCredential, and only at or above it does a
     * -5 result open the login activity.
     */
    private static final int ANDROID_10 = 29;

    /**
     * Overwritten by every isTokenProviderExist or isCredentialProviderExist call. It is empty
     * when no provider was found and is read later by parseCursor and getCredential.
     */
    private static String uaacPackageName;
    /**
     * Looked up in packageActivityMap by uaacPackageName, so it is null for a package not in the
     * table. TextUtils.isEmpty treats null as empty, which then blocks the login launch.
     */
    private static String uaacLoginActivityName;

    /**
     * Keyed by the package that owns the resolved provider; the value is the activity class
     * launched for login. Two keys map to the same activity class.
     */
    private static Map<String, String> packageActivityMap = new HashMap<>();

    static {
        packageActivityMap.put("com.ralvalor.uaac", "com.ralvalor.uaac.ui.InitActivity");
        packageActivityMap.put("com.ralvalor.unifyauthorize", "com.ralvalor.unifyauthorize.activity.LoginActivity");
        packageActivityMap.put("com.ralvalor.safeclient", "com.ralvalor.safeclient.frame.SplashActivity");
        packageActivityMap.put("com.ralvalor.jxclient", "com.ralvalor.unifyauthorize.activity.LoginActivity");
    }

    private UaacApi() {
    }

    /**
     * 获取用户登录时间
     *
     * @param context
     * @return 登录时间，获取失败时为 -1
     */
    public static long getLoginTime(Context context) {
        // -1 remains the result when the provider returns a null Bundle or the call throws.
        long loginTime = -1;
        Uri tokenUri = Uri.parse(TOKEN_PROVIDER_URI);
        ContentResolver resolver = context.getContentResolver();
        try {
            Bundle result = resolver.call(tokenUri, METHOD_GET_LOGIN_TIME, "", null);
            if (result != null) {
                // Bundle.getLong gives 0 for a missing key, so a non-null Bundle without this key
                // yields 0, not -1.
                loginTime = result.getLong(ParamKeys.KEY_LOGIN_TIME);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return loginTime;
    }

    /**
     * 获取用户登出时间
     *
     * @param context
     * @return 登出时间，获取失败时为 -1
     */
    public static long getLogoutTime(Context context) {
        long logoutTime = -1;
        Uri tokenUri = Uri.parse(TOKEN_PROVIDER_URI);
        ContentResolver resolver = context.getContentResolver();
        try {
            Bundle result = resolver.call(tokenUri, METHOD_GET_LOGOUT_TIME, "", null);
            if (result != null) {
                // Same fallbacks as getLoginTime: -1 on a thrown call or a null Bundle, and 0 if
                // the Bundle lacks the key.
                logoutTime = result.getLong(ParamKeys.KEY_LOGOUT_TIME);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return logoutTime;
    }

    /**
     * 获取 access_token
     *
     * @param context  调用方上下文环境，如：Activity
     * @param callback 回调
     */
    public static void getToken(Context context, TokenCallback callback) {
        // An empty package name makes the three-argument overload use the caller's own package.
        getToken(context, "", callback);
    }

    /**
     * 获取包名为 packageName 的第三方应用的 access_token
     *
     * @param context     调用方上下文环境，如：Activity
     * @param packageName 第三方应用包名，传空或空字符串则取当前应用包名
     * @param callback    回调
     */
    public static void getToken(Context context, String packageName, TokenCallback callback) {
        Log.d(TAG, "getToken()");
        // This check also refreshes uaacPackageName and uaacLoginActivityName, which parseCursor
        // reads, so it has to run before any cursor is parsed.
        if (!isTokenProviderExist(context)) {
            callback.onError("统一认证未安装或版本过低！");
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        // The provider is addressed per package: for example, package com.example.app gives
        // TOKEN_PROVIDER_URI followed by com.example.app.
        Uri tokenUri = Uri.parse(TOKEN_PROVIDER_URI + packageName);
        Cursor cursor;
        ContentResolver resolver = context.getContentResolver();
        Log.d(TAG, "Query provider 1");
        // The query is outside any try, so an exception thrown here is not caught and reaches the
        // caller.
        cursor = resolver.query(tokenUri, null, null, null, null);

        if (cursor == null) {
            try {
                Log.d(TAG, "Start transparent activity!");
                Intent intent = new Intent(ACTION_TRANSPARENT_ACTIVITY);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                // Without it startActivity can throw, and the catch then reports the error.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Log.d(TAG, "Start transparent activity failed!");
                callback.onError("统一认证关联启动权限未开启！");
                return;
            }

            // Polls up to 30 more times with a 50 ms sleep after each null cursor, so it waits
            // about 1.5 s on the calling thread before failing. The log numbers these queries 2
            // through 31.
            for (int i = 0; i < 30; i++) {
                Log.d(TAG, "Query provider " + (i + 2));
                cursor = resolver.query(tokenUri, null, null, null, null);
                // The first non-null cursor is handed to parseCursor, which closes it.
                if (cursor != null) {
                    parseCursor(context, cursor, callback, packageName);
                    return;
                }
                try {
                    // An interrupt during the sleep is only logged. The loop goes on, and the
                    // thread's interrupt status is left cleared.
                    Thread.sleep(50);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            // Reached after 30 null cursors, and it reports the same message as a failed activity
            // start.
            callback.onError("统一认证关联启动权限未开启！");
        } else {
            parseCursor(context, cursor, callback, packageName);
        }

    }

    /**
     * 判断统一认证是否存在
     *
     * @param context
     * @return
     */
    private static boolean isTokenProviderExist(Context context) {
        // Cleared first so that a missing provider leaves both fields empty instead of keeping an
        // earlier lookup.
        uaacPackageName = "";
        uaacLoginActivityName = "";
        PackageManager packageManager = context.getPackageManager();
        // resolveContentProvider returns null when no installed package declares this authority.
        ProviderInfo providerInfo = packageManager.resolveContentProvider(TOKEN_PROVIDER_AUTHORITIES, PackageManager.GET_META_DATA);
        if (providerInfo == null) {
            return false;
        } else {
            // The owning package, not a fixed name, picks the login activity. For example, an
            // owner missing from packageActivityMap leaves uaacLoginActivityName null.
            uaacPackageName = providerInfo.applicationInfo.packageName;
            uaacLoginActivityName = packageActivityMap.get(uaacPackageName);
            Log.d(TAG, "uaacPackageName = " + uaacPackageName);
            Log.d(TAG, "uaacLoginActivityName = " + uaacLoginActivityName);
            return true;
        }
    }

    /**
     * 注销登录
     *
     * @param context Activity等上下文
     * @return provider 删除操作的返回值，出错时为 0
     */
    public static int logoutUaac(Context context) {
        // 0 is returned both when the provider deletes nothing and when delete throws, because the
        // exception is dropped without logging.
        int deletedRows = 0;
        // Deletes at the caller's own package URI. Unlike getToken, it takes no package argument
        // and skips the provider existence check.
        Uri tokenUri = Uri.parse(TOKEN_PROVIDER_URI + context.getPackageName());
        ContentResolver resolver = context.getContentResolver();
        try {
            deletedRows = resolver.delete(tokenUri, null, null);
        } catch (Exception e) {
        }
        return deletedRows;
    }

    /**
     * 通知统一认证登出
     *
     * @param context
     */
    public static void notifyLogout(Context context) {
        // Implicit broadcast carrying the caller's package under PACKAGE_NAME, so any receiver
        // registered for this action gets it.
        Intent intent = new Intent("com.ralvalor.unifyauthorize.ACTION_THIRD_APP_LOGOUT");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 解析cursor，Android 10 及以上且错误码为 -5 时启动登录界面
     *
     * @param context
     * @param cursor
     * @param callback
     */
    private static void parseCursor(Context context, Cursor cursor, TokenCallback callback, String packageName) {
        // Only the first row is read. The cursor is expected to hold a resultCode column with a
        // value in that row.
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex("resultCode");
        final int resultCode = cursor.getInt(columnIndex);
        // 0 means success and leads to onSuccess. Any other code sends the message column to
        // onError.
        if (resultCode == 0) {
            columnIndex = cursor.getColumnIndex("billStr");
            String billStr = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex(ParamKeys.KEY_SAFE_CLIENT_STATUS);
            //安全客户端状态为 0 时为 true，读取失败时为 false
            boolean result = false;
            try {
                // getColumnIndex gives -1 for an absent column, and reading index -1 throws into
                // the empty catch, which keeps result false.
                result = (cursor.getInt(columnIndex) == 0);
            } catch (Exception e) {
            }
            callback.onSuccess(billStr, result);
        } else {
            columnIndex = cursor.getColumnIndex("message");
            String message = cursor.getString(columnIndex);
            // onError runs before the login launch, so if that launch throws, the callback sees a
            // second onError.
            callback.onError(message);
            //如果是 Android 10 及以上且错误码为 -5，则调用方需启动登录界面
            if ((Build.VERSION.SDK_INT >= ANDROID_10) && (resultCode == ErrorCode.TOKEN_CREDENTIAL_NOT_EXISTS) && !context.getPackageName().equals(uaacPackageName)
                    && !TextUtils.isEmpty(uaacLoginActivityName)) {
                // All four conditions must hold: SDK 29+, code -5, a caller that isn't the
                // provider's own package, and a known login activity. For example, code -5 on SDK
                // 28 gives only onError.
                Log.d(TAG, "Android 10, start login activity");
                Intent loginIntent = new Intent();
                loginIntent.setClassName(uaacPackageName, uaacLoginActivityName);
                // Passes the package whose token was requested, which differs from the caller's
                // own package when the three-argument getToken was used.
                loginIntent.putExtra(ParamKeys.KEY_THIRD_APP_PACKAGE_NAME, packageName);
                if (!(context instanceof Activity)) {
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(loginIntent);
                } catch (Exception e) {
                    Log.d(TAG, "Android 10, start login activity failed!");
                    callback.onError(ErrorMessage.UAAC_LOGIN_ACTIVITY_START_FAILED);
                }
            }
        }
        // The cursor is closed only after the callbacks have returned.
        cursor.close();
    }

    /**
     * 获取授权令牌
     *
     * @param context        调用方上下文环境，如：Activity
     * @param messageId      请求标识ID（String）
     * @param version        请求接口的版本号（String）
     * @param appId          应用ID（String）
     * @param orgId          组织ID（String）
     * @param networkAreaCode 网络区域标识（String）
     * @param packageName    用户态程序包名，传空或空字符串则取当前应用包名
     * @param callback       回调
     */
    public static void getCredential(Context context, String messageId, String version,
                                            String appId, String orgId, String networkAreaCode, String packageName, CredentialCallback callback) {
        Log.d(TAG, "getCredential()");
        //判断统一认证是否存在
        if (!isCredentialProviderExist(context)) {
            // Failure is delivered as a Bundle shaped like a provider result: resultCode -7, its
            // message, the messageId and version "1".
            callback.onResult(getErrorBundle(ErrorCode.UAAC_NOT_INSTALLED, messageId));
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        // thirdAppInfo repeats the request fields but is used only as the login activity's extra.
        // The provider receives the separate Bundle built below.
        ThirdAppInfo thirdAppInfo = new ThirdAppInfo();
        thirdAppInfo.setMessageId(messageId);
        thirdAppInfo.setPackageName(packageName);
        thirdAppInfo.setAppId(appId);
        thirdAppInfo.setOrgId(orgId);
        thirdAppInfo.setNetworkAreaCode(networkAreaCode);
        thirdAppInfo.setVersion(version);
        Uri credentialUri = Uri.parse(CREDENTIAL_PROVIDER_URI);
        ContentResolver resolver = context.getContentResolver();
        Bundle extra = new Bundle();
        extra.putString(ParamKeys.KEY_MESSAGE_ID, messageId);
        extra.putString(ParamKeys.KEY_VERSION, version);
        extra.putString(ParamKeys.KEY_APP_ID, appId);
        extra.putString(ParamKeys.KEY_ORG_ID, orgId);
        extra.putString(ParamKeys.KEY_NETWORK_AREA_CODE, networkAreaCode);
        extra.putString(ParamKeys.KEY_PACKAGE_NAME, packageName);
        try {
            Log.d(TAG, "Call provider");
            // Every parameter travels in the extras Bundle, because the method name and arg are
            // empty or null.
            Bundle result = resolver.call(credentialUri, "", null, extra);
            // The raw result, which may be null, reaches the callback before the -5 check, so any
            // login launch happens after the caller has already seen the error code.
            callback.onResult(result);
            // A null result is taken as 0 and so never opens the login activity. A Bundle without
            // resultCode also gives 0.
            int resultCode = result != null ? result.getInt(ParamKeys.KEY_RESULT_CODE) : 0;
            //如果是 Android 10 及以上且错误码为 -5，则调用方需启动登录界面
            if ((Build.VERSION.SDK_INT >= ANDROID_10) && (resultCode == ErrorCode.TOKEN_CREDENTIAL_NOT_EXISTS) && !context.getPackageName().equals(uaacPackageName)
                    && !TextUtils.isEmpty(uaacLoginActivityName)) {
                Log.d(TAG, "Android 10, start login activity");
                Intent loginIntent = new Intent();
                loginIntent.setClassName(uaacPackageName, uaacLoginActivityName);
                loginIntent.putExtra(ParamKeys.KEY_THIRD_APP_INFO, thirdAppInfo);
                if (!(context instanceof Activity)) {
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // An ActivityNotFoundException from here lands in the first catch, which makes a
                // second onResult call with code -7.
                context.startActivity(loginIntent);
            }
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Android 10, start login activity failed!");
            callback.onResult(getErrorBundle(ErrorCode.UAAC_NOT_INSTALLED, messageId));
        } catch (Exception e) {
            // Any other exception becomes -8, including one from the provider call, startActivity
            // or the callback itself. When it comes after onResult, the callback runs twice.
            callback.onResult(getErrorBundle(ErrorCode.UAAC_CORRELATION_START_NOT_ENABLED, messageId));
        }
    }

    /**
     * 判断统一认证是否存在
     *
     * @param context
     * @return
     */
    private static boolean isCredentialProviderExist(Context context) {
        // Same steps as isTokenProviderExist but for the credential authority, and it overwrites
        // the same two static fields, so the most recent check decides the login target.
        uaacPackageName = "";
        uaacLoginActivityName = "";
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo providerInfo = packageManager.resolveContentProvider(CREDENTIAL_PROVIDER_AUTHORITIES, PackageManager.GET_META_DATA);
        if (providerInfo == null) {
            return false;
        } else {
            uaacPackageName = providerInfo.applicationInfo.packageName;
            uaacLoginActivityName = packageActivityMap.get(uaacPackageName);
            Log.d(TAG, "uaacPackageName = " + uaacPackageName);
            Log.d(TAG, "uaacLoginActivityName = " + uaacLoginActivityName);
            return true;
        }
    }

    /**
     * 构建错误返回结果
     *
     * @param errorCode
     * @param messageId
     * @return
     */
    private static Bundle getErrorBundle(int errorCode, String messageId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ParamKeys.KEY_RESULT_CODE, errorCode);
        // Only -7 and -8 get a message, and any other code produces a Bundle with no message key.
        if (errorCode == ErrorCode.UAAC_NOT_INSTALLED) {
            bundle.putString(ParamKeys.KEY_MESSAGE, ErrorMessage.UAAC_NOT_INSTALLED);
        } else if (errorCode == ErrorCode.UAAC_CORRELATION_START_NOT_ENABLED) {
            bundle.putString(ParamKeys.KEY_MESSAGE, ErrorMessage.UAAC_CORRELATION_START_NOT_ENABLED);
        }
        bundle.putString(ParamKeys.KEY_MESSAGE_ID, messageId);
        // The version is always "1", whatever version the request carried.
        bundle.putString(ParamKeys.KEY_VERSION, "1");
        return bundle;
    }

}
