/*
 * Sends action strings through an app-local broadcast to the discovery module's invoke, which runs
 * them against the current activity. sendAction pushes a Callback and then broadcasts the action.
 * The receiver, once registered with regist, takes the callback at index 0 and passes its success
 * handler to invoke. The fail handler sees only exceptions thrown synchronously inside onReceive.
 * If the receiver is not registered, pushed callbacks are never removed.
 */
package com.quaviro.sled.thirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.Map;
import java.util.Stack;

public class ActionParamInvoker {
    public static final String ACTION_PARAMS_INVOKE = "com.quaviro.action.action_params_invoke";

    /**
     * Callbacks are matched to broadcasts by taking the oldest, not by request.
     */
    public static Stack<Callback> callbackStack = new Stack<>();

    public static void regist(Context context){
        LocalBroadcastManager.getInstance(context).registerReceiver(actionParamsInvokeReceiver, new IntentFilter(ACTION_PARAMS_INVOKE));
    }

    public static void unregist(Context context){
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionParamsInvokeReceiver);
    }

    public static void sendAction(Context context, String actionParam){
        // A Callback with null handlers is still pushed, so each broadcast keeps exactly one stack
        // entry to pair with.
        sendAction(context, actionParam, null, null);
    }

    public static void sendAction(Context context, String actionParam, Method.Action1<Object> success, Method.Action1<Throwable> fail){
        Callback callback = new Callback();
        callback.success = success;
        callback.fail = fail;
        // The push must come before sendBroadcast. LocalBroadcastManager delivers asynchronously
        // on the main thread, and the receiver expects the entry to exist by then.
        callbackStack.push(callback);

        Intent intent = new Intent(ACTION_PARAMS_INVOKE);
        intent.putExtra("actionParam", actionParam);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }



    protected static BroadcastReceiver actionParamsInvokeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Callback callback = null;
            try {
                // With an empty stack the callback stays null, and invoke receives a null success
                // handler.
                if (!callbackStack.isEmpty()){
                    callback = callbackStack.remove(0);
                }
                String actionParam = intent.getStringExtra("actionParam");
                // sendAction never adds a "params" extra, so for its broadcasts this is null. Only
                // other senders of the same action can supply it.
                Map<String, String> params = (Map<String, String>)intent.getSerializableExtra("params");
                ModuleApiManager.getDiscoveryApi().invoke(BaseActivity.currentActivity, actionParam, params, callback != null ? callback.success : null);
            }catch (Throwable throwable){
                throwable.printStackTrace();
                // An exception is reported only if a callback was taken and has a fail handler;
                // otherwise it is just printed.
                if(callback != null && callback.fail != null)
                    callback.fail.invoke(throwable);
            }

        }
    };

    public static class Callback{
       public Method.Action1<Object> success;
       public Method.Action1<Throwable> fail;
    }
}
