/*
 * Lets callers subscribe callbacks to named events and publish events to them through a shared
 * event bus. registerReceiver stores a ReceiverContext keyed by id and, on first use, registers
 * this handler on the bus. sendBroadcast posts a BroadcastEvent, and the bus then calls
 * onEventHandle, which invokes each stored receiver whose event name matches. destroy clears the
 * receivers and unregisters from the bus.
 */
package com.quaviro.nativeplugin.plugins.broadcast;

import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.eventbus.EventBusEx;
import com.quaviro.utils.exception.PromptException;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = BroadcastPlugin.PLUGIN_CODE)
public class BroadcastPlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "broadcast";

    /**
     * Keyed by receiver id, so registering again with the same id replaces the earlier receiver.
     */
    protected Map<String, ReceiverContext> receivers = new HashMap<>();

    @Override
    public void destroy() {
        super.destroy();
        receivers.clear();
        if(EventBusEx.getInstance().isRegistered(this)) {
            EventBusEx.getInstance().unregisterEventBus(this);
        }
    }

    @NativeMethod
    public void registerReceiver(Map<String, Object> params, ICallbackContext callbackContext) {
        IMethodObj receiver = nativePluginChannel.wrapperMethodObj(params.get("receiver"));
        String receiverId = (String) params.get("receiverId");
        String eventName = (String) params.get("eventName");
        // Without an explicit receiverId, the callback's own method id becomes the key, and
        // unregistering later needs that id.
        if(TextUtils.isEmpty(receiverId)) {
            receiverId = receiver.getMethodId();
        }
        ReceiverContext receiverContext = new ReceiverContext();
        receiverContext.receiver = receiver;
        receiverContext.receiverId = receiverId;
        receiverContext.eventName = eventName;
        receivers.put(receiverId, receiverContext);

        // The handler joins the bus once, however many receivers are added. It stays registered
        // after the last receiver is removed, until destroy.
        if(!EventBusEx.getInstance().isRegistered(this)) {
            EventBusEx.getInstance().registerEventBus(this);
        }
        callbackContext.success();
    }

    @NativeMethod
    public void unregisterReceiver(Map<String, Object> params, ICallbackContext callbackContext) throws PromptException {
        String receiverId = (String) params.get("receiverId");
        ReceiverContext receiverContext = receivers.get(receiverId);
        if(receiverContext == null) {
            // An unknown id raises a PromptException instead of succeeding silently.
            throw new PromptException("not found receiver:"+receiverId);
        }

        receivers.remove(receiverId);
        callbackContext.success();
    }

    @NativeMethod
    public void sendBroadcast(Map<String, Object> inputParams, ICallbackContext callbackContext) throws PromptException {
        String eventName = (String) inputParams.get("eventName");
        if(TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("eventName require!");
        }

        // params may be absent, in which case null is carried in the event and handed to receivers
        // as is.
        Object params = inputParams.get("params");

        BroadcastEvent event = new BroadcastEvent<>(eventName, params);
        // Delivery goes through the shared bus, so every handler registered there gets the event,
        // not only this instance.
        EventBusEx.getInstance().getEventBus().post(event);
        callbackContext.success();
    }

    @Subscribe
    public void onEventHandle(BroadcastEvent event) throws Throwable {
        String eventName = event.eventName;
        Object param = event.param;
        for(ReceiverContext receiverContext:receivers.values()) {
            // A receiver registered without an eventName never matches, since equals(null) is
            // false.
            if(eventName.equals(receiverContext.eventName)) {
                receiverContext.receiver.invokeMethod(param);
            }
        }
    }

    class ReceiverContext {
        String receiverId;
        String eventName;
        IMethodObj receiver;
    }
}
