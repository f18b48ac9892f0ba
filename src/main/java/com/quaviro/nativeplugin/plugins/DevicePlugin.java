/*
 * Serves device queries and actions under the plugin name "device": screen size, app directories,
 * APK install, app presence and launch, ids, SIM and Wi-Fi info, and orientation change events.
 * Most methods read a system service or the activity and reply through the callback context in a
 * single call. getIMEI forwards to getAndroidId, which first requests READ_PHONE_STATE.
 * Orientation events use two fields shared across calls: the latest script listener, and one
 * host-fragment listener that is created once and forwards each configuration change to it.
 */
package com.quaviro.nativeplugin.plugins;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.util.CTelephoneInfo;
import com.quaviro.utils.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.UriUtil;
import com.quaviro.utils.UtilsSdk;
import com.quaviro.utils.permissions.PermissionDetector;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@NativePluginHandlerRegister(pluginName = "device")
public class DevicePlugin extends PluginHandlerAbstract {
    private static final String TAG = "DevicePlugin";
    public static final String PLUGIN_CODE = "device";

    /**
     * Created on the first setOnOrientationChangedListener call and kept, so it is registered with
     * the host fragment at most once.
     */
    private IHostFragment.IOnHostFragmentListener orientationHostListener;
    /**
     * Replaced on every setOnOrientationChangedListener call. Only the most recently supplied
     * listener receives orientation events.
     */
    private IMethodObj orientationMethodObj;

    /**
     * 检测应用是否已安装
     *
     * @param context  执行程序上下文
     * @param pkgName  程序的包名
     * @return         成功返回PackageInfo，失败返回null。
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName){
        // NameNotFoundException is swallowed, so a null return means the package is not installed.
        // isExistApp relies on this.
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    /**
     * 获取设备大小
     */
    @NativeMethod
    public void getSize(Map<String, Object> params, final ICallbackContext callbackContext) {
        // The top of the window's visible display frame is reported as the status bar height.
        // Width and height come from the default display's metrics in pixels.
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int viewHeight = dm.heightPixels;
        int viewWidth = dm.widthPixels;

        Map<String, Object> result = new HashMap<>();
        result.put("width", viewWidth);
        result.put("height", viewHeight);
        result.put("statusBarHeight", statusBarHeight);
        callbackContext.success(result);
    }

    /**
     * 获取应用沙箱目录入口
     */
    @NativeMethod
    public void getAppDirectoryEntry(Map<String, Object> params, final ICallbackContext callbackContext) {
        // Uses the application context, so the returned paths do not depend on the current
        // activity.
        Context context = getActivity().getApplication();

        Map<String, Object> result = new HashMap<>();
        result.put("cache", context.getCacheDir().getPath());
        // getDatabasePath only builds the path for "defaultdb"; it does not create the database.
        result.put("defaultdb", context.getDatabasePath("defaultdb").getPath());
        result.put("files", context.getFilesDir().getPath());
        result.put("sdcard", Environment.getExternalStorageDirectory().getPath());

        callbackContext.success(result);
    }

    /**
     * 安装软件
     */
    @NativeMethod
    public void install(Map<String, Object> params, final ICallbackContext callbackContext) {
        String fileUrl = (String) params.get("fileUrl");
        // When no file exists at the path, nothing is launched, and neither success nor error is
        // sent.
        File file = new File(fileUrl);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(UriUtil.fromFile(getContext(), file), "application/vnd.android.package-archive");
            // The read-grant flag lets the package installer open the content URI produced by
            // UriUtil.fromFile.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 判断系统是否存在指定包名的app
     */
    @NativeMethod
    public void isExistApp(Map<String, Object> params, final ICallbackContext callbackContext) {
        String packageName = (String) params.get("packageName");
        // Any non-null PackageInfo counts as installed; the result is a plain boolean.
        boolean isInstalled = getPackageInfo(nativePluginChannel.getContext(), packageName) != null;
        callbackContext.success(isInstalled);
    }

    /**
     * 运行app
     *
     * 1、运行指定包名的应用，参数形式如下：
     * {
     *   packageName: "com.example.app"
     * }
     *
     * 2、运行指定包名的应用，并且需要传递参数：
     * {
     *   packageName: "com.example.app",
     *   params: {
     *      a: "argA",
     *      b: "argB",
     *   }
     * }
     *
     * 3、运行指定url：
     * {
     *   packageName: "https://app.example/index.html"
     * }
     */
    @NativeMethod
    public void runApp(Map<String, Object> params, final ICallbackContext callbackContext) {
        String packageName = (String) params.get("packageName");
        Map<String, Object> extras = (Map<String, Object>) params.get("params");

        // Any value starting with "http", compared case-insensitively and so including "https", is
        // opened as a URL with ACTION_VIEW instead of being treated as a package.
        if (packageName.toLowerCase().startsWith("http")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(packageName));
            getActivity().startActivity(intent);
            return;
        }

        // 运行应用
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Finds the package's launcher activities. Only the first match is started; an empty
            // list launches nothing and sends no reply.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                ResolveInfo info = list.get(0);
                ComponentName component = new ComponentName(packageName, info.activityInfo.name);
                // A fresh intent targets the resolved component explicitly, so the action and
                // category used for the query are not carried over.
                intent = new Intent();
                intent.setComponent(component);
                //设置传输的参数
                if (extras != null) {
                    Iterator<?> extrasItemName = extras.keySet().iterator();
                    while (extrasItemName.hasNext())
                    {
                        String keyName = extrasItemName.next().toString();
                        // Every extra is sent as a string via toString, so numbers arrive as text.
                        // A null value throws NullPointerException.
                        intent.putExtra(keyName, extras.get(keyName).toString());
                    }
                }
                getActivity().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogPrint.debug(TAG, "not exist:" + packageName);
        }
    }

    /**
     * 获取设备唯一id
     */
    @NativeMethod
    public void getDeviceUniqueId(Map<String, Object> params, final ICallbackContext callbackContext) {
        callbackContext.success(DeviceUniqueIdFactory.getDeviceId(getContext()));
    }

    @NativeMethod
    public void getSimInfo(Map<String, Object> params, final ICallbackContext callbackContext) {
        TelephonyManager telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        CTelephoneInfo telephoneInfo = new CTelephoneInfo();
        JSONArray simInfoJson = null;
        // Chooses dual- or single-SIM reading from CTelephoneInfo's check on the same
        // TelephonyManager.
        if (telephoneInfo.isDualSim(telephony)) {
            simInfoJson = telephoneInfo.getDualSimInfo(telephony);
        } else {
            simInfoJson = telephoneInfo.getSingleSimInfo(telephony);
        }

        // The JSONArray is sent as its string form, not as a structured value.
        callbackContext.success(simInfoJson.toString());
    }

    @NativeMethod
    public void getMacAddress(Map<String, Object> params, final ICallbackContext callbackContext) {
        WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);  //获取WiFi设备
        // A missing Wi-Fi service is reported as an error with no message.
        if (manager == null) {
            callbackContext.error();
            return;
        }
        WifiInfo info = manager.getConnectionInfo();  //获取连接的WiFi设备
        String address = info.getMacAddress();  //获取MAC地址
        callbackContext.success(address);
    }

    @NativeMethod
    public void getIMEI(Map<String, Object> params, final ICallbackContext callbackContext) {
        // Replies with the ANDROID_ID from getAndroidId, including its READ_PHONE_STATE permission
        // request, not with an IMEI.
        getAndroidId(params, callbackContext);
    }

    @NativeMethod
    public void getAndroidId(Map<String, Object> params, final ICallbackContext callbackContext) {
        // On success, reads ANDROID_ID through the application's content resolver. On failure, the
        // detector's message is passed to error.
        new PermissionDetector()
                .setSuccessCallback(() -> {
                    String id = Settings.Secure.getString(UtilsSdk.application.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    callbackContext.success(id);
                })
                .setFailCallback(msg -> {
                    callbackContext.error(msg);
                })
                .requestEach(Manifest.permission.READ_PHONE_STATE);
    }

    @NativeMethod
    public void setOnOrientationChangedListener(Map<String, Object> params, final ICallbackContext callbackContext) {
        // The script-side listener is wrapped so it can be invoked from native code later.
        IMethodObj listener = nativePluginChannel.wrapperMethodObj(params.get("listener"));
        orientationMethodObj = listener;
        // Later calls skip this block and only swap orientationMethodObj, so events are never
        // delivered twice.
        if (orientationHostListener == null) {
        orientationHostListener = new IHostFragment.IOnHostFragmentListener() {
            @Override
            public void onConfigurationChanged(final Configuration newConfig) {
                try {
                    // Every orientation other than landscape, including undefined, is reported as
                    // "portrait".
                    String orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
                    Map result = new HashMap();
                    result.put("orientation", orientation);
                    orientationMethodObj.invokeMethod(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        this.nativePluginChannel.getHostFragment().addOnHostFragmentListener(orientationHostListener);
        }
        callbackContext.success();
    }
}
