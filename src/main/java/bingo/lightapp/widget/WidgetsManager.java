/*
 * Keeps page-embedded light-app packages current, identifying each by app code and enterprise code
 * and comparing, in needUpdate, the local record from getDbApp with the server's from getApp.
 * checkForUpdate handles the packages one after another on the calling thread and blocks on each
 * install.
 */
package bingo.lightapp.widget;

import android.content.Context;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.sled.model.AppModel;

import java.util.ArrayList;
import java.util.List;

import bingo.lightapp.installer.InstallProgress;
import bingo.link.appcontainer.AppContainerApi;
import io.reactivex.Observer;

/**
 * 页面中嵌入的轻应用包（按应用编码与企业号）：查询、检测新版本、更新安装。
 */
public class WidgetsManager {
    private static final WidgetsManager instance = new WidgetsManager();

    public static WidgetsManager getInstance() {
        return instance;
    }

    /**
     * 本地记录的包，没有记录的位置为null
     */
    public List<AppModel> getApps(List<WidgetPackageInfo> packageInfos) {
        List<AppModel> apps = new ArrayList<>();
        for (WidgetPackageInfo info : packageInfos) {
            // The result lines up index by index with packageInfos, so a package with no local
            // record shows as null in its slot.
            apps.add(AppContainerApi.getDbApp(info.getAppCode(), info.geteCode()));
        }
        return apps;
    }

    /**
     * 是否有包需要安装或更新
     */
    public boolean checkPackagesNewVersion(Context context, List<WidgetPackageInfo> packageInfos) throws Throwable {
        for (WidgetPackageInfo info : packageInfos) {
            AppModel remote = AppContainerApi.getApp(info.getAppCode(), info.geteCode());
            // Returns at the first package that is missing locally or older than the server's
            // version; packages unknown to the server are skipped.
            if (remote != null && needUpdate(context, info, remote)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 安装或更新需要的包，下载进度交给observer；返回各包（服务端已无的包不在其中）
     */
    public List<AppModel> checkForUpdate(Context context, List<WidgetPackageInfo> packageInfos, Observer<InstallProgress<AppModel>> observer) throws Throwable {
        List<AppModel> result = new ArrayList<>();
        Throwable firstError = null;
        for (WidgetPackageInfo info : packageInfos) {
            AppModel remote = AppContainerApi.getApp(info.getAppCode(), info.geteCode());
            // Packages the server no longer has are neither installed nor returned.
            if (remote == null) continue;
            if (needUpdate(context, info, remote)) {
                IAppModel appModel = AppContainerApi.toAppContainerModel(remote);
                // ignoreElements().blockingGet() waits for the install to finish and yields its
                // error, or null on success, while doOnNext relays each download percent to the
                // observer.
                Throwable error = AppInstaller.getInstance().install(context, appModel)
                        .doOnNext(progress -> observer.onNext(new InstallProgress<>(InstallProgress.Step.onDownload, remote, progress.getPercent())))
                        .ignoreElements().blockingGet();
                if (error != null) {
                    // A failed install does not stop the loop: the first error is kept for
                    // onError, later ones are dropped, and the failed package is left out of the
                    // result.
                    if (firstError == null) firstError = error;
                    continue;
                }
                // The installed model is saved only after the install succeeds, and before
                // onComplete is sent.
                AppDataHandler.getAppDataHandlerImpl().save(appModel);
                observer.onNext(new InstallProgress<>(InstallProgress.Step.onComplete, remote, 100));
            }
            result.add(remote);
        }
        // The observer is terminated once, after every package has been handled: with the first
        // install error, or otherwise with onComplete; the list is returned in both cases.
        if (firstError != null) {
            observer.onError(firstError);
        } else {
            observer.onComplete();
        }
        return result;
    }

    protected boolean needUpdate(Context context, WidgetPackageInfo info, AppModel remote) {
        AppModel local = AppContainerApi.getDbApp(info.getAppCode(), info.geteCode());
        // A missing local record, or a record whose app is not found on the device, always needs
        // an install.
        if (local == null || !AppContainerApi.isExistsApp(context, local, null)) {
            return true;
        }
        // Otherwise only a strictly higher remote version number triggers an update, e.g. remote 5
        // over local 4; equal numbers do not.
        return AppContainerApi.toAppContainerModel(remote).getVersionNumber() > AppContainerApi.toAppContainerModel(local).getVersionNumber();
    }

    public static class WidgetPackageInfo {
        protected String appCode;
        protected String eCode;

        public String getAppCode() {
            return appCode;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public String geteCode() {
            return eCode;
        }

        public void seteCode(String eCode) {
            this.eCode = eCode;
        }
    }
}
