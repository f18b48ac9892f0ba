/*
 * Installs an app off the main thread and reports the outcome on the main thread. The
 * CMBaseActivity overload runs AppUtil.install and then AppUtil.isExistsApp inside an Observable
 * on the io scheduler. It turns that boolean into downloadComplete, and for a
 * DownloadAndInstallListener also into onInstalled or onCancelInstall. The IAppApi overload only
 * adapts its listener to that same path.
 */
package com.quaviro.sled.app;

import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 下载并安装应用：安装在后台进行，进度与结果交给listener（可为null）。
 */
public class DownloadManager {

    /**
     * 另外告知安装完成或安装被取消
     */
    public static abstract class DownloadAndInstallListener extends DownloadListener {
        public abstract void onInstalled();

        public abstract void onCancelInstall();
    }

    /** The same for a module-api listener, which hears each step as AppApi.checkAppVersion passes it on. */
    public static void downloadApp(CMBaseActivity activity, AppModel appModel, IAppApi.DownloadListener listener) {
        // A null module listener stays null, so every null check in the other overload skips its
        // callback. Otherwise each call is forwarded with its arguments unchanged.
        downloadApp(activity, appModel, listener == null ? null : new DownloadListener() {
            @Override
            public void downloadStart() {
                listener.downloadStart();
            }

            @Override
            public void downloadUpdate(int progress) {
                listener.downloadUpdate(progress);
            }

            @Override
            public void downloadComplete(boolean isSuccess, boolean isCancel, String msg) {
                listener.downloadComplete(isSuccess, isCancel, msg);
            }
        });
    }

    public static void downloadApp(CMBaseActivity activity, AppModel appModel, DownloadListener listener) {
        Observable.<Boolean>create(emitter -> {
            AppUtil.install(activity, appModel, listener);
            // Runs only after install returns, so the existence check reflects what install left
            // behind. This boolean is the one value emitted.
            emitter.onNext(AppUtil.isExistsApp(activity, appModel));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isInstalled -> {
                    if (listener != null) {
                        // isCancel is false and msg is null on this path, so the install result
                        // alone sets success.
                        listener.downloadComplete(isInstalled, false, null);
                    }
                    // instanceof is false for null. The extended listener hears downloadComplete
                    // first and then exactly one of onInstalled or onCancelInstall.
                    if (listener instanceof DownloadAndInstallListener) {
                        if (isInstalled) {
                            ((DownloadAndInstallListener) listener).onInstalled();
                        } else {
                            ((DownloadAndInstallListener) listener).onCancelInstall();
                        }
                    }
                }, e -> {
                    // An exception from install or from the check arrives here. The listener gets
                    // a failure carrying the exception message, and a long toast shows the same
                    // message whether or not there is a listener.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.downloadComplete(false, false, e.getMessage());
                    }
                    CMBaseApplication.Instance.postToast(e.getMessage(), Toast.LENGTH_LONG);
                });
    }
}
