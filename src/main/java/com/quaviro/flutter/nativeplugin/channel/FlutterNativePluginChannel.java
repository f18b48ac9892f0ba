/*
 * Bridges Flutter messages and native plugins in both directions. Incoming calls named require,
 * exec, snapshot or invokeMethodObj arrive through the service gateway and move onto one shared
 * background thread. There they go to NativePluginManager, whose replies return on the main thread
 * through FlutterCallbackContext. Outgoing events and method calls are dispatched on the main
 * thread, and the sync variants block the calling thread until Dart replies. onAttach must run
 * before anything that needs the context or the fragment stub.
 */
package com.quaviro.flutter.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.flutter.nativeplugin.FlutterFragmentStub;
import com.quaviro.flutter.nativeplugin.methodobj.FlutterMethodObj;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.ActivityResultHandler;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.OObject;
import com.quaviro.utils.exception.ExceptionUtil;

import fleamarket.taobao.com.xservicekit.handler.MessageHandler;
import fleamarket.taobao.com.xservicekit.handler.MessageResult;
import fleamarket.taobao.com.xservicekit.service.ServiceGateway;
import fleamarket.taobao.com.xservicekit.service.ServiceTemplate;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterNativePluginChannel implements INativePluginChannel, MessageHandler {
    public static final String TAG = "FluterNpChannel";

    /**
     * One handler thread is shared by every instance and started once, when the class loads, so
     * all incoming plugin calls run there one at a time in arrival order.
     */
    protected static HandlerThread processThread;
    protected static Looper processLooper;
    protected static Handler processHandler;

    protected ServiceTemplate nativePluginChannelService;
    protected Handler uiHandler;
    protected Context context;
    protected FlutterFragmentStub flutterFragmentStub;

    protected ActivityResultHandler activityResultHandler;
    protected NativePluginManager nativePluginManager;

    static {
        processThread = new HandlerThread("FlutterNativePluginChannel");
        processThread.start();
        processLooper = processThread.getLooper();
        processHandler = new Handler(processLooper);
    }


    /**
     * Gateway registration happens at construction, before onAttach supplies a context, so a
     * message can reach a plugin that then finds no context.
     */
    public FlutterNativePluginChannel(){
        this.nativePluginChannelService = new ServiceTemplate("nativePluginChannel");
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.activityResultHandler = new ActivityResultHandler();
        this.nativePluginManager = new NativePluginManager(this);

        ServiceGateway.sharedInstance().addService(nativePluginChannelService);
        ServiceGateway.sharedInstance().registerHandler(this);
    }



    public void onAttach(Context context, FlutterFragmentStub flutterFragmentStub){
        this.context = context;
        this.flutterFragmentStub = flutterFragmentStub;
    }

    @Override
    public boolean onMethodCall(String name, Map args, MessageResult messageResult) {
        // Work is posted instead of run inline so that plugin code stays off the caller's thread.
        // Returning true marks the message as handled, and the reply comes later through
        // messageResult.
        processHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, String.format("opt:%s , pluginObjString:%s", name, JsonParse.processObject(args).toString()));
                    FlutterCallbackContext flutterCallbackContext = new FlutterCallbackContext(messageResult, uiHandler);
                    nativePluginManager.actionPluginObj(name, args, flutterCallbackContext);
                } catch (Throwable e) {
                    e.printStackTrace();
                    final String errorMsg = ExceptionUtil.getRealExceptionStack(e);
                    MainThreadUtil.runOnMainThread(()-> messageResult.error("", errorMsg,null));
                }
            }
        });
        return true;
    }

    @Override
    public Context getContext() {
        // Fails fast with a hint instead of returning null when onAttach has not run.
        if(context==null)throw new RuntimeException("Do you forget to execute onAttach?");
        return context;
    }
    @Override
    public void setContext(Object obj) {
    }

    @Override
    public List<String> handleMessageNames() {
        List<String> messageNames = new ArrayList<>();
        messageNames.add("require");
        messageNames.add("exec");
        messageNames.add("snapshot");
        messageNames.add("invokeMethodObj");
        return messageNames;
    }

    @Override
    public String service() {
        return nativePluginChannelService.serviceName();
    }

    public FlutterFragmentStub getFlutterFragmentStub(){
        if(flutterFragmentStub==null)throw new RuntimeException("Do you forget to execute onAttach?");
        return flutterFragmentStub;
    }


    @Override
    public Activity getActivity() {
        // Relies on the attached context being an Activity; any other context throws
        // ClassCastException here.
        return (Activity) getContext();
    }

    @Override
    public IHostFragment getHostFragment() {
        return getFlutterFragmentStub().getHostFragment();
    }

    @Override
    public void fireGlobalEvent(String eventName, Map<String, Object> params) {
        emitEventSync(eventName,params);
    }

    /**
     * Sends the map {event: name, params: params} to Dart under the method name __event__, using
     * the same blocking handshake as invokeSync. A null name returns null without sending, and a
     * null params map is left out of the message.
     */
    public Object emitEventSync(String eventName , Map params){
        if(eventName==null)return null;
        Map<Object,Object> msg = new HashMap<>();
        msg.put("event",eventName);
        if(params!=null){
            msg.put("params",params);
        }
        final OObject result = new OObject();
        // The one-element array lets the anonymous Result set a flag that this method can read. It
        // is written and read only while holding result's monitor.
        final boolean[] done = new boolean[1];
        MethodChannel.Result methodResult = new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                result.set(o);
                notifyWaiter();
            }

            @Override
            public void error(String code, String message, Object details) {
                result.set(new FlutterChannelResultException(code,message,details));
                notifyWaiter();
            }

            @Override
            public void notImplemented() {
                notifyWaiter();
            }

            protected void notifyWaiter(){
                synchronized (result) {
                    done[0] = true;
                    result.notifyAll();
                }
            }
        };
        this.emitEventOnMainThread(msg, methodResult);
        // Waiting on the main thread would deadlock, because the send itself is queued to the main
        // thread. In that case the event is still sent, and a fixed placeholder string is returned
        // at once.
        if (!MainThreadUtil.isOnMainThread()){

            try {
                synchronized (result) {
                    // done is checked under the same lock that notifyWaiter takes, so a reply that
                    // arrives before wait is called is not missed. The loop also absorbs spurious
                    // wakeups.
                    while (!done[0]) {
                        result.wait();
                    }
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }

            Object res = result.get();
            // An error reply was stored as a FlutterChannelResultException, which is a
            // RuntimeException, so it is rethrown unchanged. notImplemented stores no value.
            if (res instanceof Throwable) {
                if(res instanceof RuntimeException){
                    throw ((RuntimeException)res);
                } else{
                    throw new RuntimeException((Throwable) res);
                }

            }
            return res;
        } else {
            return "Not Result On MainThread!";
        }

    }
    protected void emitEventOnMainThread(final Map<Object,Object> msg, final MethodChannel.Result result){
        MainThreadUtil.runOnMainThread(()->{
            nativePluginChannelService.invoke("__event__", msg, nativePluginChannelService.methodChannelName(), result);
        });
    }
    /**
     * The host must forward activity results here for registered intercepts to receive them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResultHandler.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept) {
        activityResultHandler.addActivityResultIntercept(activityResultIntercept);
    }

    @Override
    public IDataProvider getDataProvider() {
        return getFlutterFragmentStub();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver observer) {
        getFlutterFragmentStub().getLifecycle().addObserver(observer);
    }

    @Override
    public NativePluginManager getNativePluginManager() {
        return nativePluginManager;
    }


    @Override
    public IMethodObj wrapperMethodObj(Object methodId) {
        String id = (String) methodId;
        return new FlutterMethodObj(this,id);
    }



    @Override
    public EntryInfo.Engine getEngine() {
        return EntryInfo.Engine.flutter;
    }

    /**
     * Asks Dart to run methodName on the Dart-side plugin pluginName. The three arguments are
     * packed into one map, and the call blocks as invokeSync does.
     */
    public Object invokePluginMethod(String pluginName,String methodName,Map param){
        Map invokeParam = new HashMap();
        invokeParam.put("pluginName",pluginName);
        invokeParam.put("methodName",methodName);
        invokeParam.put("param",param);
        return invokeSync("invokePluginMethod",invokeParam);
    }

    /**
     * Invokes name on the Dart side and, off the main thread, waits for the reply. A success
     * returns its value, and an error throws FlutterChannelResultException. On the main thread the
     * call is still made, but the placeholder string is returned without waiting.
     */
    public Object invokeSync(String name ,Map param){
        final OObject result = new OObject();
        final boolean[] done = new boolean[1];
        MethodChannel.Result methodResult = new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                result.set(o);
                notifyWaiter();
            }

            @Override
            public void error(String code, String message, Object details) {
                result.set(new FlutterChannelResultException(code,message,details));
                notifyWaiter();
            }

            @Override
            public void notImplemented() {
                notifyWaiter();
            }

            protected void notifyWaiter(){
                synchronized (result) {
                    done[0] = true;
                    result.notifyAll();
                }
            }
        };
        invoke(name, param, methodResult);
        if (!MainThreadUtil.isOnMainThread()){

            try {
                synchronized (result) {
                    while (!done[0]) {
                        result.wait();
                    }
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }

            Object res = result.get();
            if (res instanceof Throwable) {
                if(res instanceof RuntimeException){
                    throw ((RuntimeException)res);
                } else{
                    throw new RuntimeException((Throwable) res);
                }

            }
            return res;
        } else {
            return "Not Result On MainThread!";
        }
    }

    /**
     * Fire-and-forget: the call moves to the main thread, and result is passed through as the
     * reply callback.
     */
    public void invoke(String name , Map param, MethodChannel.Result result){
        MainThreadUtil.runOnMainThread(()->{
            nativePluginChannelService.invoke(name, param, nativePluginChannelService.methodChannelName(), result);
        });
    }


}
