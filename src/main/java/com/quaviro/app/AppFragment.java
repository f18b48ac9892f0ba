/*
 * Fragment that makes a mini app runnable and then runs it. When the app is missing it downloads
 * on an io thread: it fetches the model, installs the app, saves the model and installs the
 * dependent plugins, reporting progress on the main thread. Once ready, onReady compares the model
 * with the cached remote copy. It either starts the app and then checks remotely, or enters an
 * update flow (silent download or dialog). isUpdating keeps prompts from stacking across the
 * repeated checks from onReady, the remote check and resume. disposables ends pending work when
 * the fragment is destroyed.
 */
package com.quaviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.appcontainer.R;
import com.quaviro.db.PluginModel;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.utils.FileUtil;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.ProcessUtils;
import com.quaviro.utils.activity.IBackPressListener;
import com.quaviro.utils.network.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import rx.extensions.RxHelper;

/**
 * mini app的fragment。
 * 1）展示app安装、加载信息。
 * 2）加载app相关的插件、加载app
 * 3）支持app静默更新
 */
public class AppFragment extends EnsureBuiltinPluginFragment implements IBackPressListener {

    protected String appCode;

    protected String entryPoint;

    protected Map<String, Object> params;

    protected IAppModel appModel;

    protected EntryInfo entryInfo;

    protected View progressLayout;
    protected GifImageView gifLoadingView;
    protected ProgressBar progressBar;
    protected TextView progressText;

    protected View silentInstallationLayout;

    protected View errorLayout;
    protected TextView errorDescriptionView;
    protected View retryView;

    protected Fragment entryFragment;

    /**
     * Set while an update prompt or update download is pending, so repeated cache checks do not
     * open a second one. Cleared when a download finishes or fails, when a dialog's negative
     * button is pressed, or when the optional update's dialog is cancelled.
     */
    protected boolean isUpdating;

    /**
     * The download and remote update check subscriptions, disposed when the fragment is destroyed
     * so their callbacks never reach a fragment that has left.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 初始化app参数
     *
     * @param appCode   app code
     * @param entryPoint   app entryPoint
     * @param params  app入口参数
     */
    public void init(String appCode, String entryPoint, Map<String, Object> params) {
        // Must be called before the fragment is attached; onCreateWhenReady reads appCode right
        // away.
        this.appCode = appCode;
        this.entryPoint = entryPoint;
        this.params = params;
    }

    @Override
    protected void onCreateWhenReady(Bundle savedInstanceState) {
        super.onCreateWhenReady(savedInstanceState);
        View layout = getLayoutInflater().inflate(R.layout.app_fragment, null);
        setContentView(layout);

        // A missing code closes the host activity before any view field is bound.
        if (TextUtils.isEmpty(appCode)) {
            Toast.makeText(getContext(), "parameter 'code' require!",Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        progressLayout = layout.findViewById(R.id.progress_layout);
        gifLoadingView = (GifImageView) layout.findViewById(R.id.gif_loading_view);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        progressText = (TextView) layout.findViewById(R.id.progress_text);

        silentInstallationLayout = layout.findViewById(R.id.silent_installation_layout);

        errorLayout = layout.findViewById(R.id.error_layout);
        errorDescriptionView = (TextView) layout.findViewById(R.id.error_description_view);
        retryView = layout.findViewById(R.id.retry_view);

        // Already installed skips the download and uses the stored model, which getByCode must
        // then return, since onReady reads it.
        if (!AppInstaller.getInstance().isInstalled(getContext(), appCode, entryPoint)) {
            download();
        } else {
            appModel = AppDataHandler.getAppDataHandlerImpl().getByCode(appCode);
            onReady();
        }
    }

    /**
     * 重新下载应用信息并安装应用以及依赖的插件
     */
    protected void download() {
        // The silent-install layout shows until the fetched model decides it, further down.
        silentInstallationLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.INVISIBLE);
        // Removes the retry listener so a second tap cannot start another download while this one
        // runs.
        retryView.setOnClickListener(null);

        showProgressLayout();
        progressBar.setProgress(0);
        progressText.setText("正在获取应用信息");

        // Held in disposables so onDestroy can stop it and its callbacks.
        disposables.add(Observable.create(new ObservableOnSubscribe<IAppModel>() {
            @Override
            public void subscribe(ObservableEmitter<IAppModel> emitter) throws Exception {

                try {
                    AppDataServiceApi service = AppDataServiceApi.getInstance();

                    // Builtin info first, then the pull cache; see AppDataServiceApi.getAppInfo.
                    IAppModel appModel = service.getAppInfo(appCode);
                    if (appModel == null) {
                        // 应用信息读取失败
                        throw new Exception("获取不到该应用信息");
                    }

                    // subscribe runs on an io thread, so view changes are posted to the main
                    // thread.
                    MainThreadUtil.runOnMainThread(() ->
                            silentInstallationLayout.setVisibility(
                                    appModel.isSilentInstallation() ? View.VISIBLE : View.INVISIBLE));

                    // The app is installed when missing or when the offered version is not the
                    // recorded one. Installation is checked again afterwards, and still missing
                    // means failure.
                    IAppModel installed = AppDataHandler.getAppDataHandlerImpl().getByCode(appModel.getCode());
                    // Example: recorded version 3 and offered version 4 makes this false, so the
                    // install runs. With no record but files present, the installer check alone
                    // decides.
                    boolean isInstalled = (installed == null || installed.getVersionNumber() == appModel.getVersionNumber())
                            && AppInstaller.getInstance().isInstalled(getContext(), appModel, entryPoint);

                    if (!isInstalled) {
                        // Progress reports arrive off the main thread, so each one is posted
                        // before it touches the bar and text.
                        RxHelper.runSync(AppInstaller.getInstance().install(getContext(), appModel),
                                progress ->
                                        MainThreadUtil.runOnMainThread(() -> {
                                            progressBar.setProgress(progress.getPercent());
                                            progressText.setText(progress.getMessage());
                                        }));

                        isInstalled = AppInstaller.getInstance().isInstalled(getContext(), appModel, entryPoint);
                        if (!isInstalled) {
                            throw new Exception("应用安装失败");
                        }
                    }

                    // Saved only after the app is confirmed installed, so the stored record
                    // matches the files. Later version checks and the installed path above read
                    // this record.
                    AppDataHandler.getAppDataHandlerImpl().save(appModel);

                    // Each dependent plugin must end up available. A plugin already available only
                    // gets a database record if none exists for its code; any other plugin is
                    // installed, saved and checked again. One failure aborts the whole download
                    // with an error.
                    for (PluginModel pluginModel : appModel.getDependentPluginsArray()) {
                        boolean isMountableAvailable = PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null);
                        if (isMountableAvailable) {
                            if (!PluginModel.isExists(pluginModel.getCode())) {
                                pluginModel.save();
                            }
                            continue;
                        }

                        RxHelper.runSync(PluginInstaller.getInstance().install(getContext(), pluginModel),
                                progress ->
                                        MainThreadUtil.runOnMainThread(() -> {
                                            progressBar.setProgress(progress.getPercent());
                                            progressText.setText(progress.getMessage());
                                        }));
                        // The record is written before the re-check, so it exists even when the
                        // check then fails.
                        pluginModel.save();

                        isMountableAvailable = PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null);

                        if (!isMountableAvailable) {
                            throw new Exception("插件安装失败");
                        }
                    }

                    // Emits the model without completing; the success consumer below acts on this
                    // one item.
                    emitter.onNext(appModel);

                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(appModel -> {
                    // Cleared so later cache checks may offer an update again.
                    isUpdating = false;
                    // Replaces the current model, so later update checks compare against the newly
                    // installed version.
                    this.appModel = appModel;

                    hideProgressLayout();

                    onReady();
                }, e -> {
                    e.printStackTrace();
                    isUpdating = false;
                    hideProgressLayout();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorDescriptionView.setText("应用安装失败：" + e.getMessage());
                    // Retry simply reruns the whole download, which first clears this listener
                    // again.
                    retryView.setOnClickListener((view -> {
                        download();
                    }));
                }));
    }

    /**
     * 展示安装进度界面
     */
    protected void showProgressLayout() {
        // The loading view's drawable must be a GifDrawable, or this cast throws.
        progressLayout.setVisibility(View.VISIBLE);
        ((GifDrawable) gifLoadingView.getDrawable()).start();
    }

    /**
     * 隐藏安装进度界面
     */
    protected void hideProgressLayout() {
        progressLayout.setVisibility(View.INVISIBLE);
        ((GifDrawable) gifLoadingView.getDrawable()).stop();
    }

    /**
     * 本地App已经就绪，准备启动app
     * <p>
     * 先根据本地的证书信息检测app是否有更新，如果有更新，走更新流程，若没有更新直接运行app，并联网检测更新
     */
    protected void onReady() {
        hideProgressLayout();
        errorLayout.setVisibility(View.INVISIBLE);

        // A non-null result means an update flow (download or dialog) has taken over and will
        // start the app itself. Null also comes back while an update is pending, and then the app
        // still starts here.
        UpdateInfo updateInfo = checkForUpdateWithCache();
        if(updateInfo == null) {
            startApp();

            // Runs after startApp, so an update found remotely is offered while the app is already
            // running.
            checkForUpdate();
        }
    }

    /**
     * 使用本地缓存的App证书信息检测更新
     *
     * @return 检测到更新时返回更新信息；检测不到更新或正在更新时返回null
     */
    protected UpdateInfo checkForUpdateWithCache() {
        // 使用缓存检测更新
        IAppModel cacheModel = PullAppCacheService.getInstance().getCacheApp(appModel.getCode());
        // Without a cached remote copy there is nothing to compare, so no update.
        if (null == cacheModel) {
            return null;
        }
        UpdateInfo updateInfo = null;
        // Same version: only plugins are checked. The first unavailable one forces an update and
        // stops the loop. Plugins before it that are available get a database record if missing.
        if (appModel.getVersionNumber() == cacheModel.getVersionNumber()) {
            for (PluginModel pluginModel : appModel.getDependentPluginsArray()) {
                if(!PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null)) {
                    //依赖的插件不可用，走更新流程
                    updateInfo = new UpdateInfo();
                    updateInfo.updateTip = "检测到应用依赖的插件需要更新";
                    updateInfo.isForce = true;
                    break;
                }

                if (!PluginModel.isExists(pluginModel.getCode())) {
                    pluginModel.save();
                }
            }
        } else {
            // Any version difference counts, lower or higher, since only equality is tested.
            String updateTip = "";
            // The size is shown only when the cached model reports a positive size.
            if (cacheModel.getSize() > 0) {
                String fileSizeString = FileUtil.getFileSize(cacheModel.getSize(), "G", "M", "K", "B");
                updateTip = getResources().getString(R.string.has_new_version_are_you_sure_update_with_size, fileSizeString);
            } else {
                updateTip = getResources().getString(R.string.has_new_version_are_you_sure_update);
            }
            updateInfo = new UpdateInfo();
            updateInfo.updateTip = updateTip;
            // Example: installed version 3 with a cached minimum of 5 is forced; installed version
            // 5 with minimum 5 is optional.
            updateInfo.isForce = appModel.getVersionNumber() < cacheModel.getMinVersionNumber();
            // Only the version branch sets this; the plugin branch keeps the default false, so it
            // never takes the silent path on its own.
            updateInfo.isSilentInstallation = cacheModel.isSilentInstallation();
        }
        if(updateInfo != null) {
            // A pending update makes this call report no update, and the caller then starts the
            // app.
            if(isUpdating) {
                return null;
            }

            isUpdating = true;

            // Silent updates, and forced ones on Wi-Fi, download without asking; a forced update
            // off Wi-Fi still shows the dialog.
            if(updateInfo.isSilentInstallation || (updateInfo.isForce &&
                    NetworkUtil.getNetworkState(getContext()) == NetworkUtil.NetworkState.WIFI)) {
                //静默更新
                //如果是强制更新在WIFI环境下不需要提示，直接更新
                download();
            } else {
                //交互式更新，跳通知框，提示用户确认更新
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext()).
                        title("升级提示").content(updateInfo.updateTip)
                        .positiveText("确定").onPositive((dialog, which) -> {
                            // isUpdating stays set until that download succeeds or fails.
                            download();
                        });

                // Boxes the primitive flag; this reads the same as isForce.
                if(Boolean.TRUE.equals(updateInfo.isForce)) {
                    // A forced update cannot be dismissed; declining it closes the host activity
                    // instead of starting the old version.
                    dialogBuilder.cancelable(false).negativeText("关闭").
                            onNegative((dialog, which) -> {
                                getActivity().finish();
                                this.isUpdating = false;
                            });
                } else {
                    // An optional update can be declined, by its negative button or by cancelling
                    // the dialog (back or a tap outside), and then onUpdateCancel runs.
                    dialogBuilder.cancelable(true).negativeText("取消").
                            onNegative((dialog, which) -> {
                                onUpdateCancel();
                                this.isUpdating = false;
                            }).cancelListener(dialog -> {
                                onUpdateCancel();
                                this.isUpdating = false;
                            });
                }
                // The method returns right after showing; the app starts only from the dialog's
                // callbacks.
                dialogBuilder.build().show();
            }
        }
        return updateInfo;
    }

    /**
     * 检测到有新版本，但用户取消更新后的回调
     * 默认直接启动App
     */
    protected void onUpdateCancel() {
        // Starts the installed version as it is; subclasses may override to react otherwise.
        startApp();
    }

    /**
     * 远程检测更新
     */
    protected void checkForUpdate() {
        // The fetched model is not used. Only success leads to the completion callback that
        // repeats the cached check; a failure was already printed and is otherwise ignored.
        disposables.add(Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {

                try {
                    // When the builtin source knows the app, getAppInfo returns it without
                    // consulting the pull cache.
                    AppDataServiceApi service = AppDataServiceApi.getInstance();

                    IAppModel tmpApp = service.getAppInfo(appCode);
                    if (tmpApp == null) {
                        // 应用信息读取失败
                        throw new Exception("获取不到该应用信息");
                    }
                    // Completion, not an item, is what triggers the follow-up check below.
                    emitter.onComplete();

                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(Functions.emptyConsumer(), Functions.emptyConsumer(), () -> {
                    // May open a prompt or start a download while the app is already showing.
                    checkForUpdateWithCache();
                }));
    }


    /**
     * 启动App
     * 先启动需要优先运行且尚未运行的apk插件，再按App类型启动Apk或进入Render阶段
     */
    protected void startApp() {
        // Launches an apk plugin first only when it is marked run-first and no process is found
        // for its native code, so running plugins are not started again.
        for (PluginModel pluginModel : appModel.getDependentPluginsArray()) {
            if (pluginModel.getPluginType() == PluginModel.PluginType.apk && pluginModel.isRunFirst()
                    && ProcessUtils.obtainProcessInfo(pluginModel.getNativeCode()) == null) {
                startPlugin(pluginModel);
            }
        }

        // Apk apps are launched as their own activity; every other type renders inside this
        // fragment.
        if(appModel.getType() == IAppModel.AppType.apk.value) {
            startApk();
        } else {
            render();
        }
    }

    /**
     * 启动Apk类型的App，不进入Render阶段，启动后结束当前页面
     */
    protected void startApk() {
        try {
            Intent intent = ApkPackageUtil.startApkIntent(getContext(), appModel.getNativeCode(), entryPoint, params);
            // The result of this launch is never read; the host activity closes right after in
            // every case.
            startActivityForResult(intent, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "打开应用失败："+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        // Runs whether or not the launch succeeded, so a failure only leaves the toast.
        getActivity().finish();
    }

    /**
     * 进入Render阶段
     */
    protected void render() {
        try {
            // Combines the model with this fragment's entryPoint and params.
            entryInfo = AppDataHandler.toEntryInfo(appModel, entryPoint, params);
            if(appModel.getType() != IAppModel.AppType.apk.value) {
                // An empty entry point stops rendering with a toast and leaves entryFragment null.
                if (TextUtils.isEmpty(entryInfo.getEntryPoint())) {
                    Toast.makeText(getContext(), "渲染失败，启动页为空",Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // The factory's result must be a Fragment, or this cast throws and the catch below
            // reports it.
            entryFragment = (Fragment) EngineFragmentFactory.getInstance().create(entryInfo);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Uses the child fragment manager and this fragment's own content container.
            ft.replace(R.id.app_fragment_content, entryFragment);
            ft.commitNowAllowingStateLoss();
        } catch (Throwable e) {
            // Any failure here, including in the factory, ends in this toast and a printed trace.
            Toast.makeText(getContext(), "渲染失败，请检查参数",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    protected void startPlugin(PluginModel pluginModel) {
        try {
            Intent intent = ApkPackageUtil.startApkIntent(getContext(), pluginModel.getNativeCode(), pluginModel.getEntryPoint(), null);
            // A failed plugin launch is only printed; the app is started anyway.
            startActivityForResult(intent, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Result of checkForUpdateWithCache: the dialog text, whether declining must close the app,
     * and whether to download without asking.
     */
    class UpdateInfo {
        String updateTip;
        boolean isForce;
        boolean isSilentInstallation;
    }

    public void onFragmentResume() {
        // Every resume with a model repeats the cached check, so a newer version cached meanwhile
        // is offered then.
        if(appModel != null) {
            checkForUpdateWithCache();
        }

        if(entryFragment instanceof IHostFragment) {
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentResume();
        }
    }

    public void onFragmentPause() {
        if(entryFragment instanceof IHostFragment) {
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending download and check work, so their main-thread callbacks do not touch views
        // after destroy.
        disposables.dispose();
    }

    @Override
    public boolean onBackPress() {
        // Delegates to the rendered content; false lets the host handle back itself.
        if(entryFragment instanceof IBackPressListener) {
            return ((IBackPressListener) entryFragment).onBackPress();
        }
        return false;
    }

    /**
     * Null until the installed path or a finished download sets it.
     */
    public IAppModel getAppModel() {
        return appModel;
    }

    /**
     * Null until render builds it.
     */
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }
}
