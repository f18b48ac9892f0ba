/*
 * Checks and installs plugin packages by their type. An apk plugin counts as available when its
 * native-code package is installed, and install refuses it. Any other plugin is handled as a zip
 * package that is downloaded from the app data service and unpacked into its own directory under
 * the root install path. One shared instance serves callers, while a new zip installer is made for
 * each call.
 */
package com.quaviro.nativeplugin.plugins.mount.installer;

import android.content.Context;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.db.PluginModel;
import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.InstallProgress;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.install.zip.ZipInstaller;

import java.io.File;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * 插件安装：apk插件由系统安装，这里只检测；其余插件包解压到 {rootAppInstallPath}/plugins/{code}。
 */
public class PluginInstaller {
    private static final PluginInstaller instance = new PluginInstaller();

    public static PluginInstaller getInstance() {
        return instance;
    }

    protected boolean isApk(PluginModel pluginModel) {
        return pluginModel.getPluginType() == PluginModel.PluginType.apk;
    }

    public boolean isAvailable(Context context, PluginModel pluginModel, String entryPoint) {
        if (isApk(pluginModel)) {
            // The plugin's native code is the package name looked up on the device, and entryPoint
            // is not consulted.
            return ApkPackageUtil.isInstalled(context, pluginModel.getNativeCode());
        }
        return new PluginZipInstaller(pluginModel).isAvailable(context, entryPoint);
    }

    public Observable<InstallProgress> install(Context context, PluginModel pluginModel) {
        if (isApk(pluginModel)) {
            // The refusal comes as an error Observable, not a thrown exception, so a subscriber
            // receives it as a failure. The message asks the user to install the plugin first.
            return Observable.error(new Exception("请先安装插件：" + pluginModel.getNativeCode()));
        }
        return new PluginZipInstaller(pluginModel).install(context);
    }

    public static class PluginZipInstaller extends ZipInstaller {
        protected PluginModel pluginModel;

        public PluginZipInstaller(PluginModel pluginModel) {
            this.pluginModel = pluginModel;
        }

        @Override
        public File getInstallDir() {
            // Each plugin code has its own directory, so code "media" unpacks to
            // <root>/plugins/media.
            return new File(AppInstaller.getInstance().getRootAppInstallPath(), "plugins/" + pluginModel.getCode());
        }

        @Override
        public String onInstallingDescription() {
            return "正在安装插件";
        }

        @Override
        public DownloaderAbstract getDownloader() {
            return new DownloaderAbstract() {
                @Override
                protected ResponseBody openBody() throws Throwable {
                    // Opens the download body for this plugin model from the app data service.
                    return AppDataServiceApi.getInstance().downloadPlugin(pluginModel);
                }
            };
        }
    }
}
