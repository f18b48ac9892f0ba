/*
 * Native handle to a callable that lives on the Dart side, identified by its method id.
 * invokeMethod sends the id and the argument through the channel's invokeSync and blocks for the
 * reply. When the handle is finalized, it asks Dart to release that id.
 */
package com.quaviro.flutter.nativeplugin.methodobj;

import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;

import java.util.HashMap;
import java.util.Map;

public class FlutterMethodObj<T,R> extends IMethodObj<T,R> {
    String methodId;
    FlutterNativePluginChannel nativePluginChannel;
    public FlutterMethodObj(FlutterNativePluginChannel nativePluginChannel, String methodId){
        this.nativePluginChannel = nativePluginChannel;
        this.methodId = methodId;
    }
    @Override
    public R invokeMethod(T o) throws Throwable {
        Map param = new HashMap();
        param.put("methodId",methodId);
        param.put("methodParams",o);
        // The cast is unchecked, so a type mismatch only shows where the caller uses the result.
        return (R) nativePluginChannel.invokeSync("invokeMethod",param);
    }

    @Override
    public String getMethodId() {
        return methodId;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Failures are only printed, and no reply callback is passed, so release is one-way.
        try {
            Map param = new HashMap();
            param.put("methodId", methodId);
            nativePluginChannel.invoke("releaseMethod", param,null);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

}
