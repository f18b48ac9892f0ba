/*
 * Runs a batch of background sync jobs in parallel on the RxJava IO scheduler and blocks the
 * calling thread until each job has reported back. createSyncTask wraps each job in an Observable
 * that emits one Boolean: true if the job returned and false if it threw. invoke builds the list
 * of jobs, with some entries added only when compile-time flags are on, then merges them. An
 * Observer ANDs the results and counts emissions; when the count reaches the list size it signals
 * a CallbackResult. The caller waits on that CallbackResult and rethrows any Throwable stored in
 * it.
 */
package com.quaviro.sled.sync;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.analytic.EventIntentService;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LauncherSync;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.XmlConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerSync {
    private static final String TAG = "TimerSync";

    /**
     * 动态创建一个同步任务
     */
    private Observable createSyncTask(final Method.ActionT postAction) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Starts as true so the value stays true unless the catch block runs.
                boolean isSuccess = true;
                try {
                    LogPrint.debug(TAG, "on start");
                    postAction.invoke();
                } catch (Throwable e) {
                    e.printStackTrace();
                    isSuccess = false;
                } finally {
                    // Emitting in finally gives exactly one value per subscription, success or
                    // not, which the counter in invoke relies on to decide when every job has
                    // finished.
                    emitter.onNext(isSuccess);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public void invoke() throws Throwable {
        // The user id is read once on the calling thread, before any job runs, and is captured for
        // the microblog job.
        final String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        final List<Observable<Boolean>> observableList = new ArrayList<>();
        // 同步联系人数据
        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                ModuleApiManager.getContactApi().syncData();
            }
        }));
        //同步发现页链接扩展
        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                ModuleApiManager.getDiscoveryApi().syncLinkExtend();
            }
        }));

        //同步启动页图片
        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                LauncherSync.syncLauncherImage(true);
            }
        }));
        // These flags change how many jobs are in the list, and that size is the target count in
        // onNext. There are 11 jobs with both flags off and 13 with both on.
        if (ATCompileUtil.MICROBLOG_ENABLED) {
            observableList.add(createSyncTask(new Method.ActionT() {
                @Override
                public void invoke() throws Throwable {
                    // 按用户同步微博账户数据
                    ModuleApiManager.getMicroblogApi().syncBlogAccountData(userId);
                    Thread.sleep(0);
                    //同步微博标签
                    ModuleApiManager.getMicroblogApi().syncBlogLabels(true);
                    Thread.sleep(0);
                }
            }));
        }
        // Reads the enterprise code from the current login info when the job runs, then syncs
        // region enterprises in the same job, so a throw from the first call skips the second.
        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                //加载多企业相关
                ModuleApiManager.getContactApi().getSelfEnterpriseSync(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode());
                ModuleApiManager.getContactApi().syncRegionEnterprise();
            }
        }));
        if (ATCompileUtil.DISK_ENABLED) {
            observableList.add(createSyncTask(new Method.ActionT() {
                @Override
                public void invoke() throws Throwable {
                    //更新存储目录排序
                    ModuleApiManager.getDisk2Api().updateCategorySort();
                }
            }));
        }
        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                ModuleApiManager.getAuthApi().syncContextUser(Credentials.LoginMode.auto);
            }
        }));
        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                //有日志时上传
                EventIntentService.checkAndSendLog();
            }
        }));

        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                //刷新UI配置并记录当前版本
                if (BaseActivity.currentActivity != null) {
                    // The UI config reload runs only when an activity is current; the version
                    // record below runs either way.
                    XmlConfig.tryReloadUiConfigAndToast(BaseActivity.currentActivity);
                }
                // Stores the current versionCode under the user id read again at run time, not the
                // userId captured earlier.
                SharedPrefManager.getInstance(BaseApplication.Instance).setLastAppVersion(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), AppGlobal.versionCode);
            }
        }));

        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                //同步交互节点配置信息
                CommonServiceApi.syncInteractionNodes();
                //同步UDS模块
                CommonServiceApi.syncUdsModules();
            }
        }));

        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                //同步UDS模块
                CommonServiceApi.syncUdsModules();
            }
        }));

        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                //同步远程服务配置
                ServerConfigManager.loadRemote();
            }
        }));

        observableList.add(createSyncTask(new Method.ActionT() {
            @Override
            public void invoke() throws Throwable {
                //同步业务配置
                ModuleApiManager.getSettingApi().syncBusinessConfigs();
            }
        }));
        // Holds the AND of every job result. One false among 13 results leaves it false for good.
        final AtomicBoolean atomicBoolean = new AtomicBoolean(true);
        // Counts how many jobs have emitted so far; it is compared with observableList.size().
        final AtomicInteger atomicInteger = new AtomicInteger(0);
        final CallbackResult callbackResult = new CallbackResult();
        Observable.merge(observableList).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // The Boolean parameter is unboxed for the non-short-circuit AND.
                atomicBoolean.set(atomicBoolean.get() & aBoolean);
                atomicInteger.set(atomicInteger.get() + 1);
                // Completion is decided by count, not by onComplete. With 11 jobs, the eleventh
                // onNext triggers complete() or error(), depending on the accumulated flag.
                if (atomicInteger.get() == observableList.size()) {
                    if (atomicBoolean.get()) {
                        LogPrint.debug(TAG, "24小时同步成功");
                        callbackResult.complete();
                    } else {
                        LogPrint.debug(TAG, "24小时同步失败");
                        callbackResult.error(new Throwable("24小时同步失败"));
                    }
                } else {
                    // The progress log prints size minus one next to the current count.
                    LogPrint.debug(TAG, "24小时同步中：" + (observableList.size() - 1) + "/" + atomicInteger.get());
                }
            }

            @Override
            public void onError(Throwable e) {
                LogPrint.debug(TAG, e.getMessage());
                // Stores the Throwable and releases the waiting thread through CallbackResult.
                callbackResult.error(e);
            }

            @Override
            public void onComplete() {
                callbackResult.complete();
            }
        });
        // Blocks the thread that called invoke until complete() or error() sets finished.
        callbackResult.await();
        // The stored value is non-null only after error(), so a successful run returns normally.
        if (callbackResult.get() != null) {
            throw callbackResult.get();
        }
    }

    /**
     * A one-shot wait-and-notify latch that can carry a Throwable through the set and get methods
     * inherited from OObject.
     */
    class CallbackResult extends OObject<Throwable> {
        // 防止在等待之前已完成时丢失通知
        private boolean finished;

        /**
         * The while loop re-checks the flag after each wakeup and returns at once if the work
         * finished before await was called.
         */
        protected void await() throws InterruptedException {
            synchronized (this) {
                while (!finished) {
                    wait();
                }
            }
        }

        /**
         * Releases waiters without storing a Throwable, so get() stays at whatever was set before.
         */
        protected void complete() {
            synchronized (this) {
                finished = true;
                notifyAll();
            }
        }

        /**
         * Stores the Throwable before setting finished, both under the same lock, so a waiter that
         * wakes up always sees it.
         */
        protected void error(Throwable t) {
            synchronized (this) {
                set(t);
                finished = true;
                notifyAll();
            }
        }
    }
}
