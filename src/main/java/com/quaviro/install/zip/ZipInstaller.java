/*
 * Installs a zip package into a directory given by a subclass, together with the progress text and
 * the downloader. Nothing runs until the Observable returned by install is subscribed. It then
 * takes a lock shared by all installs into the same directory path, clears the directory,
 * downloads the archive to tmp.zip inside it and forwards the download progress. It then rejects
 * the file if it parses as an APK, unzips it in place and deletes the archive. uninstall clears a
 * directory and reports success when isAvailable, called with no entry point, returns false.
 */
package com.quaviro.install.zip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.IInstaller;
import com.quaviro.install.InstallProgress;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.utils.ArrayUtil;
import com.quaviro.utils.FileUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.ZipUtils;
import com.quaviro.utils.exception.PromptException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import rx.extensions.RxHelper;

public abstract class ZipInstaller implements IInstaller {
    //防止并发安装，锁住安装目录
    protected static HashMap<String, ReentrantLock> lockHashMap = new HashMap<>();
    //获取安装目录地址
    public abstract File getInstallDir();
    //获取正在安装的描述文字显示
    public abstract String onInstallingDescription();
    //获取安装包下载器
    public abstract DownloaderAbstract getDownloader();
    //获取删除目录
    protected File getUninstallDir(){
        // By default uninstall clears the same directory that install fills.
        return getInstallDir();
    }

    @Override
    public boolean isAvailable(Context context, String entryPoint) {
        File installDir = getInstallDir();
        LogPrint.debug("installDir:" + installDir.getAbsolutePath());
        // Without an entry point, the package counts as installed when the directory exists and
        // has at least one entry.
        if(TextUtils.isEmpty(entryPoint)){
            return installDir.exists() && !ArrayUtil.isEmpty(installDir.list());
        }else {
            // Normalizes backslashes, then cuts at whichever of '?' or '#' comes first. Example:
            // "app\index.html?x=1#top" becomes "app/index.html?x=1#top"; '?' is at 14 and '#' at
            // 18, so substring(0, 14) gives "app/index.html".
            entryPoint = entryPoint.replace("\\", "/");
            int queryIndex = entryPoint.indexOf("?");
            int hashIndex = entryPoint.indexOf("#");
            // A missing marker is set to the length, so Math.min picks the other marker or keeps
            // the whole string.
            if(queryIndex == -1)
                queryIndex = entryPoint.length();
            if(hashIndex == -1)
                hashIndex = entryPoint.length();
            entryPoint = entryPoint.substring(0, Math.min(queryIndex, hashIndex));
            File entryPointFile = new File(installDir.getAbsolutePath() + "/" + entryPoint);
            LogPrint.debug("entryPointFile:" + entryPointFile.getAbsolutePath());
            return entryPointFile.exists();
        }
    }

    @Override
    public Observable<InstallProgress> install(Context context) {
        return Observable.create(new ObservableOnSubscribe<InstallProgress>() {
            @Override
            public void subscribe(ObservableEmitter<InstallProgress> e) throws Exception {
                ReentrantLock lock = null;
                File apkFile = null;
                try {
                    File installDir = getInstallDir();
                    // Get-or-create happens under the map's monitor, so two concurrent installs
                    // for one path receive the same lock.
                    synchronized (lockHashMap) {
                        lock = lockHashMap.get(installDir.getAbsolutePath());
                        if (lock == null) {
                            lock = new ReentrantLock();
                            lockHashMap.put(installDir.getAbsolutePath(), lock);
                        }
                    }
                    // Blocks the subscribing thread while another install into this directory
                    // holds the lock; the finally block releases it.
                    lock.lock();
                    //版本替换
                    uninstall(context);
                    apkFile = new File(installDir.getAbsolutePath() + "/tmp.zip");

                    DownloaderAbstract downloader = getDownloader();
                    // Each progress message from the downloader is passed straight to this
                    // Observable's subscriber.
                    RxHelper.runSync(
                        downloader.download(apkFile),
                        msg -> e.onNext(msg)
                    );
                    e.onNext(new InstallProgress().setMessage(onInstallingDescription()).setPercent(100));
                    LogPrint.debug("检测是否误传了apk");
                    // A file that parses as an Android package is refused with a prompt message
                    // instead of being unzipped.
                    PackageInfo packageInfo = ApkPackageUtil.getPackageInfoFromPath(context, apkFile.getAbsolutePath());
                    if (packageInfo != null) {
                        throw new PromptException("检测到这是一个apk，但配置的并不是原生应用，请检查一下配置是否有误");
                    }
                    ZipUtils.unzip(apkFile.getAbsolutePath(), installDir.getAbsolutePath());
                    apkFile.delete();
                    e.onComplete();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    // On any failure the temporary archive is deleted, then the error goes to the
                    // subscriber.
                    if (apkFile != null)
                        apkFile.delete();
                    e.onError(e1);
                } finally {
                    if (lock != null)
                        lock.unlock();
                }
            }
        });
    }

    @Override
    public boolean uninstall(Context context) {
        FileUtil.clearFolder(getUninstallDir());
        // Success is judged by isAvailable on getInstallDir, not on getUninstallDir, so an
        // override that clears another folder is still judged by the install directory.
        return !isAvailable(context, null);
    }
}
