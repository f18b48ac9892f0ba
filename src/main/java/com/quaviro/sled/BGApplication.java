/*
 * Sets up the app's main process and the start-up path that shows a loading screen. In
 * attachBaseContext it installs MultiDex, loads IApplicationLifecyle plugins through
 * ServiceLoader, and drops a marker file; if the welcome screen is on top, it launches
 * StartLoadingActivity. onCreate then runs only in the main package process. There it registers
 * the single-device logout receiver, starts a message-processing thread, starts the push service
 * and deletes the marker. Push clicks open the main screen on its message tab, and any font scale
 * other than 1 is reset to 1 whenever resources are fetched.
 */
package com.quaviro.sled;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import bingo.link.appcontainer.LinkAppContainerInit;

import com.quaviro.push.PushSdk;
import com.quaviro.push.ReceivePushParams;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.StartLoadingActivity;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.ContactPhoneStateListener;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.Util;
import com.lotuseed.android.Lotuseed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ServiceLoader;

public class BGApplication extends CMBaseApplication {
    /**
     * Filled once by initAppLifecycles and then called in the order ServiceLoader produced them.
     */
    protected List<IApplicationLifecyle> applicationLifecyles = new ArrayList<>();
    public BGApplication() {
        super();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Must run before any plugin class is loaded below, since those classes may live in a
        // secondary dex.
        MultiDex.install(this);

        afterAttachBaseContext();

        initAppLifecycles();

        // Each plugin gets the callback in turn; one that throws is logged and does not stop the
        // rest.
        for (IApplicationLifecyle applicationLifecyle : applicationLifecyles) {
            try {
                applicationLifecyle.attachBaseContext(this, base);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Util.getCurProcessName(this);
        // A process for which isStartWaitProcess is true skips both the marker file and the
        // loading screen.
        if(isStartWaitProcess()) return;

        try {
            // The marker exists from here until the end of onCreate in the main process, where it
            // is deleted.
            File file = getStartWaitTempFile();
            if(!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(!isWelcomeMainActivity()) return;

        // FLAG_ACTIVITY_NEW_TASK is required because an Application context, not an Activity,
        // starts this.
        Intent intent = new Intent(this, StartLoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void initAppLifecycles() {
        // Providers are found through META-INF/services entries visible to the interface's class
        // loader. If iteration throws, the ones already added are kept and the rest are skipped.
        ServiceLoader<IApplicationLifecyle> loadedDrivers = ServiceLoader.load(IApplicationLifecyle.class, IApplicationLifecyle.class.getClassLoader());
        try {
            for (IApplicationLifecyle applicationLifecyle : loadedDrivers) {
                applicationLifecyles.add(applicationLifecyle);
            }
        } catch(Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Checks only the newest task, asked for with a limit of 1. It is true only when that task's
     * top activity is WelcomeActivity; an empty list or any error gives false.
     */
    protected boolean isWelcomeMainActivity() {
        try {
            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if(ArrayUtil.isEmpty(tasks)){
                return false;
            }
            else{
                ComponentName topActivity = tasks.get(0).topActivity;
                return topActivity.getClassName().equals(WelcomeActivity.class.getName());
            }
        }
        catch (Throwable e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate() {
        // Set before the process check, so even daemon and remote processes have the instance.
        com.quaviro.sled.atcompile.BaseApplication.Instance = this;
        String processName = Util.getCurProcessName(this);
        // The three auxiliary processes, and any process whose name is not exactly the package
        // name, return before super.onCreate and skip all main-process setup.
        if(processName.equals(getPackageName() + ":daemon1") ||
                processName.equals(getPackageName() + ":daemon2") ||
                processName.equals(getPackageName() + ":remote")) return;
        if(!processName.equals(getPackageName())) return;

        // Assigned before super.onCreate, so it is already set while the base class runs its own
        // start-up.
        initModuleAction = new InitModuleAction();

        super.onCreate();

        singleDeviceReceiver = new SingleDeviceBroadcastReceiver();
        IntentFilter singleDeviceFilter = new IntentFilter();
        singleDeviceFilter.addAction(CommonStatic.ACTION_SINGLE_DEVICE);
        BaseApplication.Instance.registerLocalBroadcastReceiver(singleDeviceReceiver, singleDeviceFilter);

        messageProcessThread = new HandlerThread("MessageProgress");
        // Must be started before getLooper, which waits until the thread's looper exists; work
        // posted to messageProcessHandler then runs on this thread.
        messageProcessThread.start();
        messageProcessLooper = messageProcessThread.getLooper();
        messageProcessHandler = new Handler(messageProcessLooper);

        ContactPhoneStateListener.getInstance().start();

        try {
            // setPackage limits the action to this app's own service. A failure to start it is
            // only logged.
            Intent intent = new Intent(CommonStatic.ACTION_APNS_START_SERVICE);
            intent.setPackage(getPackageName());
            startService(intent);
        } catch(Throwable ex) {
            ex.printStackTrace();
        }

        if(ATCompileUtil.LOTUSE_ENABLED) {
            Lotuseed.setDebugMode(true);
            Lotuseed.init(this);
        }
        // Deleting the marker last shows that main-process start-up has finished.
        getStartWaitTempFile().delete();

        //检查Link容器化框架
        LinkAppContainerInit.checkInit();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        ContactPhoneStateListener.getInstance().hide();
    }

    protected class InitModuleAction implements Method.Action {
        protected InitModuleAction() {
        }

        @Override
        public void invoke() {
            initModule();
        }
    }

    protected SingleDeviceBroadcastReceiver singleDeviceReceiver;
    /**
     * Acts only while logged in. It stores the device name and the time, sent as a serializable
     * Date, in LoginActivity's static field, then calls cancellation to log the user out.
     */
    protected class SingleDeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!ModuleApiManager.getAuthApi().isLogin()) return;

            LoginActivity.ForceLogoutInfo forceLogoutInfo = new LoginActivity.ForceLogoutInfo();
            forceLogoutInfo.device = intent.getStringExtra("device");
            forceLogoutInfo.time = (Date)intent.getSerializableExtra("time");
            LoginActivity.forceLogoutInfo = forceLogoutInfo;
            ModuleApiManager.getAuthApi().cancellation(BGApplication.this);
        }
    }

    @Override
    public void exit() {
        // Null in processes that returned early from onCreate, where nothing was registered.
        if(singleDeviceReceiver != null){
            unregisterLocalBroadcastReceiver(singleDeviceReceiver);
        }
        super.exit();
    }

    /**
     * Clears AppInit's list before refilling it, so calling this again does not add the modules
     * twice. Modules are added in the order ModuleApiManager returns them.
     */
    protected void initModule() {
        if(AppInit.modules != null && !AppInit.modules.isEmpty()) {
            AppInit.modules.clear();
        }

        List<IModule> modules = ModuleApiManager.getModules();
        for(int i=0; i < modules.size(); i++) {
            IModule module = modules.get(i);
            addModule(module);
        }
    }

    /**
     * Each module passes through here, so a subclass can override this to filter modules.
     */
    protected void addModule(IModule module) {
        AppInit.addModule(module);
    }

    protected Handler messageProcessHandler;
    protected Looper messageProcessLooper;
    protected HandlerThread messageProcessThread;

    public File getStartWaitTempFile() {
        return new File(getFilesDir(), "startWaitTemp");
    }

    @Override
    public void broughtToFront() {
        super.broughtToFront();

        Intent intent = new Intent();
        intent.setClass(this, WelcomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setFlags replaces any earlier flags, then NEW_TASK is added so the start works from an
        // Application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here resets fontScale to 1 before the superclass handles the
        // change.
        if (newConfig.fontScale != 1){
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Pins fontScale to 1 on every call, so a system font-size setting of, for example, 1.3
        // never enlarges the app's text.
        if (res.getConfiguration().fontScale != 1) {
            //非默认值
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void initPushManager()
    {
        // 点击推送时打开主界面的消息中心
        PushSdk.init(new PushSdk.Listener() {
            @Override
            public void onPushClick(ReceivePushParams params) {
                // Clicks arrive while logged out are ignored.
                if(!ModuleApiManager.getAuthApi().isLogin()) return;

                Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(BGApplication.this);
                intent.putExtra("tabKey", "MessageCenter");

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Set before startActivity so MainActivity can see that it is being started by
                // this click.
                MainActivity.isMainActivityStarting = true;
                startActivity(intent);
            }
        });
        super.initPushManager();
    }

    /**
     * Returns null when params is null, the message id is empty, an account counterpart has
     * invokeType other than 2, or anything throws. An account that cannot be found still yields a
     * string.
     */
    protected String tryMakeOpenChatAction(ReceivePushParams params) {
        try
        {
            if(params == null) return null;
            if(TextUtils.isEmpty(params.getMsgId())) return null;

            DMessageModel msg = new DMessageModel();
            msg.setFromCompany(params.getFromCompany());
            msg.setFromId(params.getFromId());
            msg.setFromName(params.getFromName());
            msg.setFromType(params.getFromType());
            msg.setToCompany(params.getToCompany());
            msg.setToId(params.getToId());
            msg.setToName(params.getToName());
            msg.setToType(params.getToType());

            // initTalkWith picks the counterpart, from or to, relative to the logged-in user's id.
            msg.initTalkWith(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            if(msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT) {
                DAccountModel account = DAccountModel.getById(msg.getTalkWithId());
                if(account != null && account.getInvokeType() != 2) return null;
            }
            // Gives lines such as "[OpenChat]", " company=c1 ", " id=u2 ", " name=Ann " and "
            // targetType=1", each on its own line.
            return String.format("[OpenChat]\n company=%s \n id=%s \n name=%s \n targetType=%s",
                    msg.getTalkWithCompany(), msg.getTalkWithId(), msg.getTalkWithName(), msg.getTalkWithType());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
