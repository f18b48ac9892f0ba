/*
 * Exposes an Android WebView PermissionRequest through the X5 PermissionRequest interface. Origin,
 * requested resources, grant and deny all go to the wrapped request unchanged.
 * getSysPermissionRequest hands the original back, so code that receives this wrapper can unwrap
 * it and answer the WebView's own request.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;

public class SystemPermissionRequestWrapper implements PermissionRequest {

    private android.webkit.PermissionRequest sysPermissionRequest;

    public SystemPermissionRequestWrapper(android.webkit.PermissionRequest sysPermissionRequest){
        this.sysPermissionRequest = sysPermissionRequest;
    }

    public android.webkit.PermissionRequest getSysPermissionRequest(){
        return this.sysPermissionRequest;
    }

    @Override
    public Uri getOrigin() {
        return sysPermissionRequest.getOrigin();
    }

    @Override
    public String[] getResources() {
        return sysPermissionRequest.getResources();
    }

    @Override
    public void grant(String[] strings) {
        sysPermissionRequest.grant(strings);
    }

    @Override
    public void deny() {
        sysPermissionRequest.deny();
    }
}
