/*
 * Holds an X5 geolocation permissions callback behind the same interface and forwards invoke to it
 * unchanged; getX5Callback returns the wrapped instance.
 */
package com.quaviro.cordova.core.webview.x5;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

public class X5GeolocationPermissionsCallbackWrapper implements GeolocationPermissionsCallback {
    GeolocationPermissionsCallback x5Callback;

    public X5GeolocationPermissionsCallbackWrapper(GeolocationPermissionsCallback callback) {
        this.x5Callback = callback;
    }

    public GeolocationPermissionsCallback getX5Callback(){
        return x5Callback;
    }

    @Override
    public void invoke(String origin, boolean allow, boolean retain) {
        x5Callback.invoke(origin,allow,retain);
    }
}
