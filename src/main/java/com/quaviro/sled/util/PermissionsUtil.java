/*
 * Permission and notification checks used at startup and by voice features. Both request methods
 * build a PermissionDetector, attach callbacks for full success, granted names and refused names,
 * and then call requestEach. Either method can start the asynchronous plugin install, which
 * depends on storage access. checkNotificationEnabled shows a non-cancelable dialog; the positive
 * button opens the system notification settings through an intent chosen by API level. The voice
 * checks combine the audio permission with whether a call is in progress, and a build-time flag
 * can skip the permission test.
 */
package com.quaviro.sled.util;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.plugin.RePluginManager;
import com.quaviro.sled.view.CommonDialog2;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限相关工具类
 */
public class PermissionsUtil {
    // 插件未初始化时，申请存储权限成功后安装插件
    public static void checkRePluginInited(FragmentActivity fragmentActivity, Method.Action1<List<Permission>> failAction){
        SharedPrefManager.getInstance(fragmentActivity);
        // Returns early when the plugin is already recorded as initialized for the current
        // versionName, so no storage prompt is shown.
        if(SharedPrefManager.isRePluginInited(fragmentActivity, AppGlobal.versionName))
            return;
        new PermissionDetector(fragmentActivity).setSuccessCallback(new Method.Action() {
            @Override
            public void invoke() {
                RePluginManager.installOnPreStartAppAsync(BaseApplication.Instance);
            }
        }).setNotGrantedPermissionsCallback(new Method.Action1<List<String>>() {
            @Override
            public void invoke(List<String> noGranteds) {
                // Each refused name becomes a Permission whose granted flag is false before the
                // list is handed to failAction. Nothing is reported when there is no handler or
                // the list is empty.
                if(failAction == null || noGranteds == null || noGranteds.isEmpty())
                    return;
                List<Permission> denied = new ArrayList<>();
                for(String name : noGranteds)
                    denied.add(new Permission(name, false));
                failAction.invoke(denied);
            }
        }).requestEach(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void checkMainActivityPermission(FragmentActivity fragmentActivity){
        // Skips the request for a missing, finishing or destroyed activity, because the prompt
        // needs a live host.
        if(fragmentActivity == null || fragmentActivity.isFinishing() || fragmentActivity.isDestroyed())
            return;
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE/*电话权限*/,
                Manifest.permission.READ_EXTERNAL_STORAGE/*存储空间读取权限*/ ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE/*存储空间写入权限*/
        };
        // The anonymous subclass replaces the phone and storage refusal messages with the
        // localized strings returned here.
        new PermissionDetector(fragmentActivity){
            @Override
            protected String notGrantedPhonePermissionMessage() {
                return UITools.getLocaleTextResource(R.string.phone_permission_has_been_denied_can_not_user_app);
            }

            @Override
            protected String notGrantedStorePermissionMessage() {
                return UITools.getLocaleTextResource(R.string.storage_permission_has_been_denied_can_not_user_app);
            }
        }.setSuccessCallback(new Method.Action() {
            @Override
            public void invoke() {
                // Even on full success, the plugin install runs only when the plugin is not yet
                // recorded as initialized for this version.
                SharedPrefManager.getInstance(fragmentActivity);
                if(!SharedPrefManager.isRePluginInited(fragmentActivity, AppGlobal.versionName))
                    RePluginManager.installOnPreStartAppAsync(BaseApplication.Instance);
            }
        }).setGrantedPermissionsCallback(new Method.Action1<List<String>>() {
            @Override
            public void invoke(List<String> granteds) {
                if(granteds.contains(Manifest.permission.ACTIVITY_RECOGNITION)){/*授权计步传感器权限*/
                    ModuleApiManager.getStepCounter().onPermissionGrant();
                }
            }
        }).setNotGrantedPermissionsCallback(new Method.Action1<List<String>>() {/*存储权限均未被拒绝时安装插件*/
            @Override
            public void invoke(List<String> noGranteds) {
                // Only the two storage names are tested. A refusal limited to READ_PHONE_STATE
                // therefore still starts the plugin install.
                if(!noGranteds.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && !noGranteds.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    RePluginManager.installOnPreStartAppAsync(BaseApplication.Instance);
            }
        }).requestEach(permissions);
    }

    /**
     * 检测是否打开通知，未打开时弹窗引导用户前往设置页开启
     */
    public static void checkNotificationEnabled(FragmentActivity activity) {
        // The setting is read through the application context, so the activity is needed only to
        // host the dialog.
        NotificationManagerCompat notification = NotificationManagerCompat.from(BaseApplication.Instance);
        boolean ntfEnabled = notification.areNotificationsEnabled();
        if(!ntfEnabled){
            CommonDialog2 commonDialog2 = new CommonDialog2.Builder(activity)
                    .setCancelable(false)
                    .setMessage(UITools.getString(R.string.would_like_to_send_you_notifications, UITools.getString(R.string._app_name)))
                    .setPositiveButton(R.string.allow)
                    .setNegativeButton(R.string.not_allow)
                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view, int which) {
                            dialog.dismiss();
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                Intent intent = new Intent();
                                // Each API range gets the extras its settings screen reads.
                                // Android 8.0 and later takes the package under
                                // android.provider.extra.APP_PACKAGE. Versions 5.0 to 7.1 take
                                // app_package and app_uid. Older versions open the app details
                                // page addressed by a package URI instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android 8.0引导
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    intent.putExtra("android.provider.extra.APP_PACKAGE", BaseApplication.Instance.getPackageName());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// android 5.0-7.1
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    intent.putExtra("app_package", BaseApplication.Instance.getPackageName());
                                    intent.putExtra("app_uid", BaseApplication.Instance.getApplicationInfo().uid);
                                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {// android 4.4
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + BaseApplication.Instance.getPackageName()));
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", BaseApplication.Instance.getPackageName(), null));
                                }
                                // NEW_TASK is needed because the intent is started from the
                                // application context, not from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseApplication.Instance.startActivity(intent);
                            }
                        }
            }).create();
            commonDialog2.show();
        }
    }

    /**
     * 录音权限检测
     */
    public static boolean checkVoicePermission(){
        // When the build-time IS_VALID_PERMISSION flag is off, recording counts as allowed without
        // asking the system.
        if(!ATCompileUtil.ATGlobal.IS_VALID_PERMISSION)
            return true;
        int permissionResult = PermissionChecker.checkSelfPermission(BaseApplication.Instance, Manifest.permission.RECORD_AUDIO);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Voice is unavailable during an active RTC call or without the audio permission. If either
     * check throws, the method falls back to true.
     */
    public static boolean checkVoiceEnable(){
        try{
            if (ChatRtcPlugin.checkIsTalking())
                return false;
            if (!PermissionsUtil.checkVoicePermission())
                return false;
            return true;
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return true;
    }
}
