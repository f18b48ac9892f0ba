/*
 * Installs RePlugin plugins at app start from two sources: APKs bundled under the assets folder
 * replugins, and files in a replugins folder under AppGlobal.sdcardDir. installOnPreStartAppAsync
 * runs installOnPreStartApp on an RxJava computation thread, pauses half a second, then sends a
 * local broadcast. The install step holds installLock and copies each bundled asset into
 * app-private files. Each copy is installed only when the plugin is new or its versionCode is
 * higher, and the copies are then deleted. Every external-storage file is installed without a
 * version check. When the pass completes it sets isInited and records the app version name in
 * shared preferences.
 */
package com.quaviro.sled.plugin;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public class RePluginManager {
    private static final String TAG = "RePluginManager";

    /**
     * Local broadcast action sent after each async install pass. It goes out whether or not
     * installs succeeded, because installOnPreStartApp catches its own errors.
     */
    public static final String RE_PLUGIN_MANAGER_IS_INITED = AppGlobal.packageName + ".action.RE_PLUGIN_MANAGER_IS_INITED";

    /**
     * Cleared when an async pass starts and set true only after both install loops finish without
     * an error escaping to the outer catch.
     */
    public static boolean isInited = false;

    /**
     * Serialises install passes so that two concurrent calls do not copy, install or delete the
     * same staged files at once.
     */
    protected static ReentrantLock installLock = new ReentrantLock();

    /**
     * External-storage plugin folder; the File is passed through FileUtil.checkDirFile on every
     * lookup before being returned.
     */
    protected static File getSdcardPluginsDir(){
        File file = new File(AppGlobal.sdcardDir + "replugins");
        FileUtil.checkDirFile(file);
        return file;
    }

    /**
     * App-private staging folder for copies of the bundled asset APKs. Copies are needed because
     * getPackageArchiveInfo and RePlugin.install take file paths, not asset streams.
     */
    protected static File getSdcardPluginsAssetsDir(){
        File file = new File(BaseApplication.Instance.getFilesDir() + "/replugins_assets");
        FileUtil.checkDirFile(file);
        return file;
    }

    public static void installOnPreStartAppAsync(final Application application){

        // Cleared on the calling thread, before the background pass is scheduled, so readers see
        // false until the new pass finishes.
        isInited = false;
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> sub) throws Exception {
                LogPrint.debug(TAG, "installOnPreStartAppAsync onStart");

                installOnPreStartApp(application);

                try {
                    // The half-second pause comes after installing and before the broadcast. An
                    // interrupt only prints the stack trace, and the broadcast is still sent.
                    Thread.sleep(500);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                BaseApplication.Instance.sendLocalBroadcast(new Intent(RE_PLUGIN_MANAGER_IS_INITED));

                LogPrint.debug(TAG, "installOnPreStartAppAsync onCompleted");
                sub.onComplete();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
    }

    protected static void installOnPreStartApp(Application application){
        installLock.lock();
        try {
            String pluginAssetsPath = "replugins";
            AssetManager assetManager = application.getResources().getAssets();
            String[] assetPlugins = assetManager.list(pluginAssetsPath);
            for(String pluginPath : assetPlugins){
                String targetPath = getSdcardPluginsAssetsDir().getAbsolutePath() + "/" + pluginPath;
                File targetFile = new File(targetPath);
                // Any old copy with the same name is deleted first so the fresh asset content
                // replaces it.
                if(targetFile.exists()){
                    targetFile.delete();
                }
                InputStream stream = assetManager.open(pluginAssetsPath+"/" + pluginPath);
                InputStreamUtil.saveToFile(stream, targetPath);
            }

            File[] assetplugins = getSdcardPluginsAssetsDir().listFiles();
            if(assetplugins != null){
                for(File file : assetplugins){
                    try {
                        com.quaviro.sled.util.LogPrint.debug(TAG, "installOnPreStartAppAsync pluginFile：" + file.getName());
                        // Reads the APK's package name and versionCode. If the file does not
                        // parse, the null result leads to an exception that the catch below logs.
                        // That file is then left in the staging folder and the loop moves on.
                        PackageInfo packageInfo = application.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        PluginInfo oldInfo = RePlugin.getPluginInfo(packageInfo.packageName);
                        com.quaviro.sled.util.LogPrint.debug(TAG, "packageInfo.versionCode：" + packageInfo.versionCode);
                        // For example, an installed version 3 with a bundled versionCode of 3 is
                        // skipped, versionCode 4 is reinstalled, and a plugin that is not yet
                        // installed is always installed.
                        if(oldInfo == null || packageInfo.versionCode > oldInfo.getVersion()){
                            LogPrint.debug(TAG, "RePlugin.install");
                            PluginInfo info = RePlugin.install(file.getAbsolutePath());
                            if(info == null) {
                                LogPrint.debug(TAG, "installOnPreStartApp plugin install fail! -> " + file.getAbsolutePath());
                            }
                        }
                        // The staged copy is deleted whether it was installed, skipped or failed,
                        // since the next pass copies it again from assets.
                        file.delete();
                    }catch (Throwable ex){
                        ex.printStackTrace();
                    }
                }
            }
            try {
                // External-storage plugins are handed to RePlugin.install on every pass with no
                // version comparison. Failures here have their own catch, so isInited is still set
                // afterwards.
                File[] plugins = getSdcardPluginsDir().listFiles();
                if (plugins != null) {
                    for (File file : plugins) {
                        LogPrint.debug(TAG, "RePlugin.install");
                        PluginInfo info = RePlugin.install(file.getAbsolutePath());
                        if (info == null) {
                            LogPrint.debug(TAG, "installOnPreStartApp plugin install fail! -> " + file.getAbsolutePath());
                        }
                    }
                }
            }catch (Throwable ex){
                ex.printStackTrace();
            }
            isInited = true;

            // getInstance is called first, with its result unused, and then AppGlobal.versionName
            // is saved through saveRePluginIsInited.
            SharedPrefManager.getInstance(application);
            SharedPrefManager.saveRePluginIsInited(application, AppGlobal.versionName);
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        // The catch above takes every Throwable, so control always reaches this unlock and the
        // lock is released on each path.
        installLock.unlock();
    }
}
