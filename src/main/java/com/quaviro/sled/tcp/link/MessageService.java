/*
 * An Android service that owns the long-lived link client and routes start intents to it. All
 * intent handling and the startup work run on one static HandlerThread, created when the class
 * loads. The static block also installs MessageOperateApi's read-instruction listener, which
 * stamps each instruction with server time, saves it, and queues it on a second thread that sends
 * it through the client. getClient creates and starts a client under LOCK and replaces one that
 * has stopped. Below API level O, a one-shot alarm re-delivers a keep-alive intent one minute
 * later.
 */
package com.quaviro.sled.tcp.link;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.Date;

public class MessageService extends Service {
    /**
     * Written under LOCK in getClient, but also read and set to null without the lock on the
     * handler thread and in the receiver.
     */
    protected static ILinkMessageClient client;
    protected static final Object LOCK = new Object();
    protected static Handler messageReadedInstructHandler;

    protected static HandlerThread handlerThread = new HandlerThread("MessageService");
    protected static Looper looper;
    protected static Handler handler;

    static {
        // Because the thread starts in the static initializer, handler works before any service
        // instance exists, so onStartCommandStatic can be called statically.
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper);

        // Read instructions from MessageOperateApi reach the network only after this class has
        // been loaded.
        MessageOperateApi.messageReadedInstructAddedListener = new Method.Action1<MessageReadedInstructModel>() {
            @Override
            public void invoke(MessageReadedInstructModel p) {
                // getClient() here may create and start a client. The instruction is saved before
                // it is queued, so it is stored even if sending never happens.
                p.setClientReadTime(new Date(MessageService.getClient().getCurrentServerTime()));
                p.save();
                Handler handler = getMessageReadedInstructHandleThread();
                Message handlerMessage = handler.obtainMessage();
                handlerMessage.obj = p;
                handler.sendMessage(handlerMessage);
            }
        };
    }
    public static ILinkMessageClient getClient(){
        synchronized (LOCK){
            ILinkMessageClient c = client;
            // A stopped client is replaced. For example, after the config-change branch calls
            // stopRun, the next call builds a new client.
            if(c == null || c.isStopped()){
                c = new LinkMessageClient();
                c.start();
                client = c;
            }
            return c;
        }
    }

    public static Handler getMessageReadedInstructHandleThread(){
        if(messageReadedInstructHandler == null){
            HandlerThread th = new HandlerThread("MessageReadedInstructHandleThread");
            th.start();

            // The first call creates one dedicated thread; instructions are sent off the caller's
            // thread, in the order they were queued.
            messageReadedInstructHandler = new Handler(th.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    MessageReadedInstructModel messageReadedInstructModel =
                            (MessageReadedInstructModel) msg.obj;

                    getClient().sendMessageReadedInstruct(messageReadedInstructModel);
                }
            };
        }
        return messageReadedInstructHandler;
    }


    public MessageService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context _context, Intent _intent) {
            if (_intent == null || _intent.getAction() == null){
                return;
            }
            String action = _intent.getAction();

            LogPrint.debug("action: " + action);

            if(action.equals(Intent.ACTION_SCREEN_ON)) {
                LogPrint.debug("receive action Intent.ACTION_SCREEN_ON");
            }
            else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Reconnects only when NetworkUtil reports UNABLE and a client already exists; no
                // client is created here.
                if (NetworkUtil.getNetworkState(BaseApplication.Instance) == NetworkUtil.NetworkState.UNABLE && client != null) {
                    client.reconnect();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Receiver registration, the alarm, and the first client creation run on the background
        // handler. A client is created only if the user is logged in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(broadcastReceiver, filter);

                startKeepAliveAlarm();

                if(ModuleApiManager.getAuthApi().isLogin()){
                    getClient();
                }
            }
        });
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogPrint.debug("TCP", "onStartCommand flags:" +  flags);
        super.onStartCommand(intent, flags, startId);
        // A null intent, as sent when START_STICKY restarts the service, leaves the client
        // untouched.
        if(intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        onStartCommandStatic(intent);
        String action = intent.getAction();
        // The client is stopped later by the posted task on the handler thread, while stopSelf
        // runs now; onDestroy then unregisters the receiver.
        if (action.equals(CommonStatic.ACTION_APNS_STOP_SERVICE)) {
            stopSelf();
        }
        return START_STICKY;
    }


    /**
     * Every action runs in posting order on the single handler thread, so stop, start and send
     * work never overlap one another.
     */
    public static void onStartCommandStatic(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String action = intent.getAction();
                if(action == null)
                    return ;
                if (action.equals(CommonStatic.ACTION_APNS_STOP_SERVICE)) {
                    LogPrint.debug("action stop service");
                    if (client != null) {
                        client.stopRun();
                        // Clearing the field makes the next getClient build a fresh client.
                        client = null;
                    }
                } else if (action.equals(CommonStatic.ACTION_APNS_KEEP_ALIVE_SERVICE)) {
                    // keep-alive alarm only wakes the service
                } else if (action.equals(CommonStatic.ACTION_APNS_EMB_CONFIG_CHANGED)) {
                    // If the user is not logged in, the field keeps the stopped client, and a
                    // later getClient replaces it because isStopped is true.
                    if (client != null) {
                        client.stopRun();
                    }
                    if (ModuleApiManager.getAuthApi().isLogin() ) {
                        getClient();
                    }
                } else {
                    if (ModuleApiManager.getAuthApi().isLogin() ){
                        // Records whether getClient is about to create the client; a freshly
                        // created client skips the reconnect branch.
                        boolean isNew = false;
                        if(client == null){
                            isNew = true;
                        }
                        final ILinkMessageClient netClient = getClient();
                        if (action.equals(CommonStatic.ACTION_APNS_START_SERVICE)) {
                            // the client is already started by getClient()
                        } else if (action.equals(CommonStatic.ACTION_APNS_SEND_MSG)) {
                            // The "msg" extra must be a parcelable MessageModel; it is converted
                            // with toDModel and sent with both extra arguments null.
                            MessageModel msg = intent.getParcelableExtra("msg");
                            LogPrint.debug("TCP", StringUtil.format(UITools.getLocaleTextResource(R.string.send_message),msg));
                            netClient.sendDMessage(msg.toDModel(), null, null);
                        } else if(action.equals(CommonStatic.ACTION_APNS_RECONNECT_SERVICE)) {
                            if(isNew)
                                return;
                            try {
                                // The token is refreshed before reconnecting; an exception from
                                // either call is printed, not rethrown.
                                HttpRequestClient.updateRefreshToken();
                                netClient.reconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if(action.equals(CommonStatic.ACTION_APNS_SEND_RPNTF_SERVICE)) {
                            String msgId = intent.getStringExtra("msgId");
                            netClient.sendMessageReply(msgId);
                        }
                    } else {
                        LogPrint.debug("server nothing to do !  " + intent);
                    }
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the receiver and the alarm are released; the client is not stopped here.
        unregisterReceiver(broadcastReceiver);
        stopKeepAliveAlarm();
    }

    protected void startKeepAliveAlarm() {
        // On API level O and newer, no alarm is set or cancelled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MessageService.class);
        intent.setAction(CommonStatic.ACTION_APNS_KEEP_ALIVE_SERVICE);
        // stopKeepAliveAlarm builds the same class, action and request code 0, so its
        // PendingIntent matches this one and cancel removes it.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 1000 * 60 * 1 is 60000 ms. set with RTC fires once and does not wake a sleeping device.
        final long INTERVAL = 1000 * 60 * 1;
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL,
                pi);
    }
    protected void stopKeepAliveAlarm() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MessageService.class);
        intent.setAction(CommonStatic.ACTION_APNS_KEEP_ALIVE_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

}
