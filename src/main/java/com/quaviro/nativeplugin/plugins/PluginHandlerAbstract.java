/*
 * Base class for plugins: it holds the channel that supplies the context and global events, and
 * dispatches each action by name to an annotated method of the subclass. exec looks the method up
 * and picks the thread from the @NativeMethod uiThread flag. execMethod then invokes the method
 * reflectively and turns any exception into callbackContext.error. setNativePluginChannel must run
 * before init or any action, since getContext, getActivity and subclass init read the channel.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.exception.ExceptionUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public abstract class PluginHandlerAbstract implements IPluginHandler {

    protected INativePluginChannel nativePluginChannel;

    public PluginHandlerAbstract() {
    }

    public void setNativePluginChannel(INativePluginChannel nativePluginChannel) {
        this.nativePluginChannel = nativePluginChannel;
    }

    public void init() {
    }

    @Override
    public void destroy() {
    }

    public Context getContext() {
        return nativePluginChannel.getContext();
    }

    /**
     * Casts the channel context, so this is valid only when the channel is hosted by an Activity.
     */
    public Activity getActivity() {
        return (Activity) nativePluginChannel.getContext();
    }

    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept) {
        nativePluginChannel.addActivityResultIntercept(activityResultIntercept);
    }

    @Override
    public void exec(String action, Object params, ICallbackContext callbackContext) throws Throwable {
        // Methods are resolved per concrete subclass and action name through PluginActionsCache;
        // an unknown action throws before anything runs.
        Method method = PluginActionsCache.getInstance().getActionMethod(getClass(), action);
        if (method == null)
            throw new RuntimeException(String.format("Plugin:%s , Method %s(dynamic,ICallbackContext) not found!", getClass().getSimpleName(), action));

        NativeMethod nativeMethodAnnotation = method.getAnnotation(NativeMethod.class);
        // Runs inline when the method does not ask for the UI thread or the caller is already on
        // the main looper; otherwise the call is posted to the main thread, and exec returns
        // before it runs.
        if (!nativeMethodAnnotation.uiThread() || Looper.myLooper() == Looper.getMainLooper()) {
            execMethod(method, params, callbackContext);
        } else {
            MainThreadUtil.runOnMainThread(() -> {
                execMethod(method, params, callbackContext);
            });
        }
    }

    protected void execMethod(Method method, Object params, ICallbackContext callbackContext) {
        try {
            Object[] methodArgs = new Object[]{params, callbackContext};
            // Arguments are fitted to the method's parameter count: copyOf cuts {params, callback}
            // down to {params} for a one-parameter method and pads with null for a three-parameter
            // one.
            methodArgs = Arrays.copyOf(methodArgs, method.getParameterTypes().length);
            method.invoke(this, methodArgs);
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(ExceptionUtil.getPromptExceptionMessage(e));
        }
    }

    @NativeMethod
    public void registEventListener(Map params, ICallbackContext callbackContext) throws Throwable {
        String eventName = (String) params.get("eventName");
        onEventRegist(eventName);

        callbackContext.success();
    }

    @NativeMethod
    public void unregistEventListener(Map params, ICallbackContext callbackContext) throws Throwable {
        String eventName = (String) params.get("eventName");
        onEventUnregist(eventName);

        callbackContext.success();
    }

    /**
     * Empty hooks; a plugin that emits events overrides them to start or stop producing the named
     * event.
     */
    protected void onEventRegist(String eventName) {

    }

    protected void onEventUnregist(String eventName) {

    }


}
