/*
 * Supplies the app-specific parts that the zip installer base class needs: the install directory,
 * a progress description and a downloader. The directory is the install root joined with the app
 * code, and the download body for this app comes from AppDataServiceApi.
 */
package com.quaviro.app.installer;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.IAppModel;
import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.zip.ZipInstaller;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * 把应用的zip安装包下载并解压到应用目录：{rootAppInstallPath}/{appCode}
 */
public class AppZipInstaller extends ZipInstaller {
    protected IAppModel appModel;

    public AppZipInstaller(IAppModel appModel) {
        this.appModel = appModel;
    }

    @Override
    public File getInstallDir() {
        return new File(AppInstaller.getInstance().getRootAppInstallPath(), appModel.getCode());
    }

    @Override
    public String onInstallingDescription() {
        // A null name yields only the prefix text.
        return "正在安装" + (appModel.getName() == null ? "" : appModel.getName());
    }

    @Override
    public DownloaderAbstract getDownloader() {
        return new DownloaderAbstract() {
            @Override
            protected ResponseBody openBody() throws Throwable {
                return AppDataServiceApi.getInstance().downloadApp(appModel);
            }
        };
    }
}
