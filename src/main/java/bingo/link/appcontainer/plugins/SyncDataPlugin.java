/*
 * Lets callers register sync callbacks by key, and calls every one of them whenever a
 * SyncDataEvent is posted on the app event bus. registerSync subscribes this handler on first use
 * and stores each callback in syncMethodMap. handleSyncData hands each callback a handle that
 * sends progress text back to the event's listener. destroy clears the map and unsubscribes.
 */
package bingo.link.appcontainer.plugins;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.methodobj.NativeMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.SyncDataEvent;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = SyncDataPlugin.PLUGIN_CODE)
public class SyncDataPlugin extends PluginHandlerAbstract implements LifecycleObserver {
    public static final String PLUGIN_CODE = "syncData";
    /**
     * Registering an existing key again replaces its earlier callback.
     */
    Map<String, IMethodObj> syncMethodMap = new HashMap<>();

    @NativeMethod
    public void registerSync(final Map param, ICallbackContext callbackContext) throws Throwable {
        // The isRegistered check keeps repeated registerSync calls from subscribing this handler
        // twice.
        if(!BGEventBus.getInstance().isRegistered(this))
            BGEventBus.getInstance().registerEventBus(this);
        String key = (String) param.get("key");
        IMethodObj syncMethod = nativePluginChannel.wrapperMethodObj(param.get("syncMethod"));
        syncMethodMap.put(key, syncMethod);
        callbackContext.success();
    }

    @Subscribe()
    public void handleSyncData(SyncDataEvent event) throws Throwable{
        // A progressText value sent through this handle is forwarded to the event's progress
        // listener, or dropped when the event has none.
        NativeMethodObj progressMethod = new NativeMethodObj<>((param) -> {
            if(event.getProgressListener() != null){
                event.getProgressListener().invoke(param.get("progressText"));
            }
            return null;
        });
        Map<String, Object> param = new HashMap<>();
        // Only the method id is sent, and all registered callbacks share that same id.
        param.put("progressMethod", progressMethod.getMethodId());
        for(IMethodObj methodObj : syncMethodMap.values()){
            methodObj.invokeMethod(param);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        this.syncMethodMap.clear();
        if(BGEventBus.getInstance().isRegistered(this))
            BGEventBus.getInstance().unregisterEventBus(this);
    }
}
