/*
 * Adapts an Android geolocation permission callback to the X5 GeolocationPermissionsCallback
 * interface. invoke passes the origin and both flags straight to the held callback, and
 * getSysCallback lets the reverse path recover the Android callback and pass it to Android-typed
 * handlers.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.webkit.GeolocationPermissions;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

public class SystemGeolocationPermissionsCallbackWrapper implements GeolocationPermissionsCallback {

    GeolocationPermissions.Callback sysCallback;

    public SystemGeolocationPermissionsCallbackWrapper(GeolocationPermissions.Callback sysCallback){
        this.sysCallback = sysCallback;
    }

    public GeolocationPermissions.Callback getSysCallback() {
        return sysCallback;
    }

    @Override
    public void invoke(String origin, boolean allow, boolean retain) {
        sysCallback.invoke(origin, allow, retain);
    }
}
