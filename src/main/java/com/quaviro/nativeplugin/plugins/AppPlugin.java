/*
 * Gives pages app-level operations: starting another app in AppActivity, opening a remote URL
 * through DevelopRemoteUrlHostFragment, closing every activity of the current app, toggling
 * fullscreen, and sending the task to the background. Each method reads its arguments from the
 * params map with unchecked casts and reports success as soon as the Android call has been issued.
 * exit finds sibling activities through the IAppActivity interface that MainEntryActivity
 * implements.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.quaviro.app.AppActivity;
import com.quaviro.app.AppEntryInfo;
import com.quaviro.app.IAppActivity;
import com.quaviro.app.IAppModel;
import com.quaviro.app.develop.DevelopRemoteUrlHostFragment;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.activity.ActivityLifecycleMonitor;

import java.io.Serializable;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = AppPlugin.PLUGIN_CODE)
public class AppPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "app";

    @NativeMethod
    public void start(Map<String, Object> startParams, ICallbackContext callbackContext) {
        // A missing key gives a null extra. A value of the wrong type throws ClassCastException
        // before any activity starts, so the callback is never answered by this method.
        String code = (String) startParams.get("code");
        String entryPoint = (String) startParams.get("entryPoint");
        Map<String, Object> params = (Map<String, Object>) startParams.get("params");
        Intent intent = new Intent(getContext(), AppActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("entryPoint", entryPoint);
        // putExtra needs a Serializable, so the cast throws if the map passed in is not one.
        intent.putExtra("params", (Serializable) params);
        getActivity().startActivity(intent);
        // Success only means the activity was launched, not that the app finished loading.
        callbackContext.success();
    }

    @NativeMethod
    public void remoteUrl(Map<String, Object> startParams, ICallbackContext callbackContext) {
        String url = (String) startParams.get("url");
        Map<String, Object> params = (Map<String, Object>) startParams.get("params");
        DevelopRemoteUrlHostFragment.start(getActivity(), url, params, false);
        callbackContext.success();
    }

    @NativeMethod
    public void exit(Map<String, Object> params, ICallbackContext callbackContext) {
        //退出当前应用
        getActivity().finish();
        // An activity counts as part of the current app if its app model code matches, or if its
        // entry appId matches; either test is skipped when its source is null. For example, with
        // current code "a", an activity whose model code is "a" is finished even if its appId
        // differs.
        EntryInfo entryInfo = EntryInfoData.get(nativePluginChannel);
        IAppModel appModel = AppEntryInfo.getAppModelFromChannel(nativePluginChannel);
        for (Activity activity : ActivityLifecycleMonitor.getActivityList()) {
            // Activities that do not implement IAppActivity are left open, since they carry no app
            // identity to compare.
            if (!(activity instanceof IAppActivity)) {
                continue;
            }
            IAppActivity appActivity = (IAppActivity) activity;
            boolean sameAppRegion = false;
            if (appModel != null) {
                IAppModel appActivityAppModel = appActivity.getAppModel();
                if (appActivityAppModel != null && appModel.getCode().equals(appActivityAppModel.getCode())) {
                    sameAppRegion = true;
                }
            }
            if (entryInfo != null) {
                EntryInfo compareEntryInfo = appActivity.getEntryInfo();
                if (compareEntryInfo != null && entryInfo.getAppId().equals(compareEntryInfo.getAppId())) {
                    sameAppRegion = true;
                }
            }
            if (sameAppRegion) {
                activity.finish();
            }
        }
        callbackContext.success();
    }

    @NativeMethod(uiThread = true)
    public void setFullScreen(Map<String, Object> params, ICallbackContext callbackContext) {
        // Unboxing means a missing "isEnable" throws NullPointerException rather than defaulting
        // to false.
        boolean isEnable = (boolean) params.get("isEnable");
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams windowLp = window.getAttributes();
        // Enabling sets FLAG_FULLSCREEN through the window attributes and adds LAYOUT_NO_LIMITS so
        // content can extend past the screen decorations; disabling clears both flags.
        if (isEnable) {
            windowLp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(windowLp);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            windowLp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(windowLp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        callbackContext.success();
    }

    @NativeMethod(uiThread = true)
    public void backDesktop(Map<String, Object> params, ICallbackContext callbackContext) {
        // The true argument moves the whole task back even if this activity is not its root; no
        // activity is finished.
        getActivity().moveTaskToBack(true);
        callbackContext.success();
    }
}
