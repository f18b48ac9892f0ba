/*
 * Reports platform and package details: the Android release string and, for the app itself or
 * another named package, its version code and name, optionally with label and icon.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.GraphicsHelper;
import com.quaviro.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = PackageInfoPlugin.PLUGIN_CODE)
public class PackageInfoPlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "packageInfo";

    @NativeMethod
    public void getPlatformVersion(Object params, ICallbackContext callbackContext) {
        callbackContext.success("Android " + Build.VERSION.RELEASE);
    }

    @NativeMethod
    public void getPackageInfo(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        Map<String, Object> data = new HashMap<>();
        // Both include flags default to false, so the plain result holds only packageName,
        // versionCode and versionName.
        boolean isIncludeName = (boolean) MapUtil.getOrDefault(params, "isIncludeName", false);
        boolean isIncludeIcon = (boolean) MapUtil.getOrDefault(params, "isIncludeIcon", false);
        // packageName defaults to the app's own package.
        String packageName = MapUtil.getOrDefault(params, "packageName", getContext().getPackageName());

        PackageManager pm = getContext().getPackageManager();
        // For a package that is not installed this throws NameNotFoundException, which execMethod
        // reports as an error.
        PackageInfo info = pm.getPackageInfo(packageName, 0);

        data.put("packageName", packageName);
        data.put("versionCode", info.versionCode);
        data.put("versionName", info.versionName);
        if (isIncludeName) {
            String name = info.applicationInfo.loadLabel(pm).toString();
            data.put("appName", name);
        }
        if (isIncludeIcon) {
            Drawable apkDrawable = info.applicationInfo.loadIcon(pm);
            // The icon drawable is sent as bytes produced by GraphicsHelper, together with its
            // resource entry name.
            data.put("appIcon", GraphicsHelper.drawable2Bytes(apkDrawable));
            // The icon id is looked up in the resources of the queried package.
            data.put("appIconName", pm.getResourcesForApplication(info.applicationInfo).getResourceEntryName(info.applicationInfo.icon));
        }
        callbackContext.success(data);
    }
}
