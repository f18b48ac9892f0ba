/*
 * Checks, installs and uninstalls apps, choosing the path by the app's type. Apk apps are only
 * checked through the package helper by their native code: install fails with an error and
 * uninstall returns false. Other apps go to a new AppZipInstaller on each call, which works under
 * the install root.
 */
package com.quaviro.app.installer;

import android.content.Context;

import com.quaviro.AppContainer;
import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.install.InstallProgress;
import com.quaviro.install.apk.ApkPackageUtil;

import java.io.File;

import io.reactivex.Observable;

/**
 * 应用安装入口：zip类应用装到应用目录；apk类应用由系统安装，这里只检测。
 */
public class AppInstaller {
    private static final AppInstaller instance = new AppInstaller();

    public static AppInstaller getInstance() {
        return instance;
    }

    protected String rootAppInstallPath;

    public void setRootAppInstallPath(String rootAppInstallPath) {
        this.rootAppInstallPath = rootAppInstallPath;
    }

    public String getRootAppInstallPath() {
        // With no path set, the root is an apps folder inside the application's internal files
        // directory, worked out again on each call.
        if (rootAppInstallPath == null) {
            return new File(AppContainer.application.getFilesDir(), "apps").getAbsolutePath();
        }
        return rootAppInstallPath;
    }

    protected boolean isApk(IAppModel appModel) {
        return appModel.getType() == IAppModel.AppType.apk.value;
    }

    public boolean isInstalled(Context context, String appCode, String entryPoint) {
        IAppModel appModel = AppDataHandler.getAppDataHandlerImpl().getByCode(appCode);
        // An unknown code counts as not installed.
        return appModel != null && isInstalled(context, appModel, entryPoint);
    }

    public boolean isInstalled(Context context, IAppModel appModel, String entryPoint) {
        if (isApk(appModel)) {
            return ApkPackageUtil.isInstalled(context, appModel.getNativeCode());
        }
        return new AppZipInstaller(appModel).isAvailable(context, entryPoint);
    }

    public Observable<InstallProgress> install(Context context, IAppModel appModel) {
        if (isApk(appModel)) {
            // The error message names the native code of the app that must be installed first.
            return Observable.error(new Exception("请先安装原生应用：" + appModel.getNativeCode()));
        }
        return new AppZipInstaller(appModel).install(context);
    }

    public boolean uninstall(Context context, IAppModel appModel) {
        // A null model returns false instead of failing.
        if (appModel == null || isApk(appModel)) {
            return false;
        }
        return new AppZipInstaller(appModel).uninstall(context);
    }
}
