/*
 * Redirects web requests for Cordova scripts to same-path copies bundled under the app's asset www
 * folder; a null result means the request is left alone.
 */
package com.quaviro.cordova.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class InterceptRequestUri {
    static List<String> interceptPaths = new ArrayList<>();
    static{
        interceptPaths.add("/cordova.js");
        interceptPaths.add("/cordova_base_plugins.js");
        interceptPaths.add("/cordova_plugins.js");
        interceptPaths.add("/plugins/cordova-");
    }

    /**
     * 拦截处理cordova代码请求到asset目录下的同名文件。
     */
    public static Uri remapUri(Uri uri) {
        String uriString = uri.toString();

        for(String interceptPath : interceptPaths){
            int index = uriString.indexOf(interceptPath);
            if (index == -1) continue;
            return Uri.parse("file:///android_asset/www" + uriString.substring(index));
        }
        return null;
    }

}
