/*
 * Runs the post-login data sync on a background thread while a text view shows throttled progress,
 * then opens the main screen. SyncDataThread runs the sync steps in a fixed order and reports
 * through onFinish, onCancel or onError, hooks that the activity overrides in onCreate and that
 * run on the sync thread. Cancel, back, finish and onDestroy interrupt the thread, and the
 * Thread.sleep(0) calls between steps turn that interrupt into an InterruptedException. Any other
 * failure either switches on contingency mode and finishes normally or, when that mode is off,
 * shows a toast and closes the screen.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.SyncDataEvent;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StatusBarUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class SyncDataActivity extends CMBaseActivity {
    /**
     * Created and started in onCreate. finish and onDestroy check it for null because they may run
     * before it is assigned.
     */
    protected SyncDataThread syncDataThread;
    protected String userId;
    protected View cancelLayout;
    protected TextView syncTextView;

    /**
     * The three hooks are empty here. The activity overrides onError and onFinish but keeps this
     * no-op onCancel.
     */
    class SyncDataThread extends Thread {
        @Override
        public void run() {
            super.run();

            try {
                // The user id comes from the auth API rather than the intent extra. When nobody is
                // logged in, getLoginUserId returns null and the thread stops through onCancel
                // without syncing.
                String userId = getLoginUserId();
                if(TextUtils.isEmpty(userId)) {
                    onCancel();
                    return;
                }

                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
                if(ATCompileUtil.MICROBLOG_ENABLED) {
                    ModuleApiManager.getMicroblogApi().syncBlogAccountData(userId);
                    // Thread.sleep(0) does not pause but does throw InterruptedException if the
                    // thread was interrupted. Each such call is a checkpoint where a cancelled
                    // sync stops before the next step.
                    Thread.sleep(0);

                    ModuleApiManager.getMicroblogApi().syncBlogLabels(true);
                    Thread.sleep(0);
                }
                ModuleApiManager.getDiscoveryApi().syncLinkExtend();

                // Throttles progress text to at most one immediate update per 200 ms. Each later
                // call cancels the pending delayed update, so only the newest text lands after a
                // burst. For example, with texts at 0, 50 and 120 ms: the first shows at once, the
                // second is scheduled for about 250 ms, and the third cancels it and shows at
                // about 320 ms.
                Method.Action1<String> progressListener = new Method.Action1<String>() {

                    protected long lastChangedTime = 0;
                    protected long interval = 200;
                    protected Runnable delayRunnable;

                    @Override
                    public void invoke(final String text) {
                        long timestamp = System.currentTimeMillis();
                        if(delayRunnable != null) syncTextView.removeCallbacks(delayRunnable);
                        // lastChangedTime moves only on the immediate path, so delayed updates do
                        // not reset the 200 ms window.
                        if(timestamp - lastChangedTime > interval) {
                            lastChangedTime = timestamp;
                            syncTextView.post(makeChangeTextRunnable(text));
                        }else{
                            syncTextView.postDelayed(delayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    delayRunnable = null;
                                    syncTextView.setText(text);
                                }
                            }, interval);
                        }
                    }

                    protected Runnable makeChangeTextRunnable(final String text) {
                        return new Runnable() {
                            @Override
                            public void run() {
                                syncTextView.setText(text);
                            }
                        };
                    }
                };
                ModuleApiManager.getContactApi().syncData(progressListener);
                CommonServiceApi.syncInteractionNodes();
                CommonServiceApi.syncUdsModules();
                ModuleApiManager.getContactApi().getSelfEnterpriseSync(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode());

                XmlConfig.tryLoadIndiviConfig();
                SharedPrefManager.getInstance(SyncDataActivity.this).setLastAppVersion(userId, AppGlobal.versionCode);

                Thread.sleep(0);

                // Only built-in apps marked installOnLogin "1" and not yet installed are handled.
                // Each gets its download URL rewritten through HttpRequestClient.getFileUrl before
                // install, and is saved afterwards.
                if(ATCompileUtil.ATApp.BUILT_IN_APPS != null && ATCompileUtil.ATApp.BUILT_IN_APPS.size() > 0) {
                    IAppApi appApi = ModuleApiManager.getAppApi();
                    for(HashMap<String, String> builtInApp : ATCompileUtil.ATApp.BUILT_IN_APPS) {
                        if(!"1".equals(builtInApp.get("installOnLogin"))) continue;
                        String appCode = builtInApp.get("appCode");
                        if(appApi.isExistsApp(getActivity(), appCode)) continue;
                        AppModel appModel = appApi.getAppModel(getActivity(), appCode);
                        appModel.setDownloadUrl(HttpRequestClient.getFileUrl(appModel.getDownloadUrl()));
                        progressListener.invoke(UITools.getLocaleTextResource(R.string.installing_app)+":"+appModel.getName());
                        appApi.installApp(getActivity(), appModel);
                        appModel.save();
                        Thread.sleep(0);
                    }
                }
                Thread.sleep(0);
                SyncDataEvent syncDataEvent = new SyncDataEvent();
                // The event carries the same throttled listener, so progress reported during its
                // handling can use the same text view.
                syncDataEvent.setProgressListener(progressListener);
                syncDataEvent.handle(BGEventBus.getInstance().getEventBus());
                Thread.sleep(0);
                progressListener.invoke(UITools.getLocaleTextResource(R.string.installing_app));
                ModuleApiManager.getAppApi().preInstallApps(SyncDataActivity.this.getActivity());
                Thread.sleep(0);
                onFinish();
            }catch (InterruptedException e) {
                e.printStackTrace();
                onCancel();
            }catch (Throwable e){
                e.printStackTrace();
                //调用应急模式
                if(ATCompileUtil.ATGlobal.IS_CONTINGENCY_MODE_ENABLE){
                    LoginThread.isContingencyMode = true;
                    onFinish();
                }else{
                    onError(e);
                }
            }
        }

        protected void onFinish() {

        }

        protected void onCancel() {

        }

        protected void onError(Throwable e) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpgradeOnFromHome = false;

        userId = getIntent().getStringExtra("userId");

        setContentView(R.layout.activity_sync_data_layout);
        if(ATCompileUtil.ATGlobal.STATUS_BAR_COLOR_ENABLED) {
            ImageView logo = (ImageView) findViewById(R.id.logo);
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logo.getLayoutParams();
            LogPrint.debug("SyncDataActivity", logoParams.topMargin);
            // Pushes the logo below the status bar. For example, a 40 px top margin with a 24 px
            // status bar becomes 64 px; the two log lines record the margin before and after.
            logoParams.setMargins(logoParams.leftMargin, logoParams.topMargin + StatusBarUtil.getStatusBarHeight(this), logoParams.rightMargin, logoParams.bottomMargin);
            logo.setLayoutParams(logoParams);
            LogPrint.debug("SyncDataActivity", logoParams.topMargin);
            StatusBarUtil.setStatusBarDar(this);
        }
        syncDataThread = new SyncDataThread() {
            @Override
            protected void onError(Throwable e) {
                super.onError(e);
                // Skips the toast and finish if the activity is already finishing or destroyed, for
                // example after a cancel or a rotation.
                if(isFinishing() || isDestroyed()) return;
                String message = getText(R.string.login_sync_fail).toString();
                if(!TextUtils.isEmpty(e.getMessage())) message += "\n"+e.getMessage();
                CMBaseApplication.Instance.postToast(message, Toast.LENGTH_LONG);
                SyncDataActivity.this.finish();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // A cancelled or destroyed (for example rotated) screen must not open the main screen.
                if(isFinishing() || isDestroyed()) return;

                // Reports RESULT_OK to the caller, opens the main screen flagged with
                // isFromSyncActivity, and then closes this screen.
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                Intent mainIntent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(SyncDataActivity.this);
                mainIntent.putExtra("isFromSyncActivity", true);
                SyncDataActivity.this.startActivity(mainIntent);
                SyncDataActivity.this.finish();
            }
        };
        syncDataThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without finish() (for example rotated) stops its sync; the screen
        // created in its place runs its own.
        if(syncDataThread != null) syncDataThread.interrupt();
    }

    @Override
    protected boolean useLayoutFullScreenMode() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMBaseApplication.setNeedStartScreenLock(false);
    }

    @Override
    protected void initTintStatusBar(int startColor) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        syncTextView = (TextView) findViewById(R.id.sync_text_view);
        cancelLayout = findViewById(R.id.cancel_layout);
        // The progress text color comes from the compile-time login settings.
        syncTextView.setTextColor(ATCompileUtil.ATLogin.SYNC_TEXT_COLOR);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncDataActivity.this.cancel();
            }
        });
    }

    /**
     * Reports RESULT_CANCELED before finishing; finish then interrupts the sync.
     */
    protected void cancel() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void finish() {
        // Interrupting before super.finish makes the thread stop at its next checkpoint. When
        // finish is called from the thread's own onFinish or onError, the interrupt only marks the
        // thread that is already ending.
        if(syncDataThread != null) syncDataThread.interrupt();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
        super.onBackPressed();
    }

    protected String getLoginUserId() {
        IAuthApi authApi = ModuleApiManager.getAuthApi();
        // Returns null when nobody is logged in, which makes the sync thread stop through
        // onCancel.
        if(!authApi.isLogin()) return null;
        return authApi.getLoginInfo().getUserId();
    }
}
