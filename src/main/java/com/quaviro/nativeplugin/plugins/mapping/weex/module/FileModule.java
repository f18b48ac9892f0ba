/*
 * Weex module registered as "FileModule" that forwards file actions to the "file" channel.
 * Path-based methods wrap the path string into a params map under "path", either in a fresh map or
 * in the caller's optional map. They pass it with the success callback and, where present, the
 * fail callback to the inherited executeChannel.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.annotation.WeexModuleRegister;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

@WeexModuleRegister(moduleName = "FileModule", forwardPluginName = "file")
public class FileModule extends ModuleMappingBase {

    @JSMethod
    public void selectFile(JSCallback success, JSCallback fail) throws Throwable {
        executeChannel("file", "selectFile", null, success, fail);
    }

    @JSMethod
    public void openFile(String uriStr, Map<String, Object> params, JSCallback success, JSCallback fail) throws Throwable {
        // params is optional from JS; a fresh map keeps the put below from failing on null.
        if(params == null){
            params = new HashMap<>();
        }

        // Set after the caller's entries, so a "path" key already in params is overwritten by
        // uriStr.
        params.put("path", uriStr);

        executeChannel("file", "openFile", params, success, fail);
    }

    /**
     * Sends no params and no fail callback, so only a success reply reaches JS.
     */
    @JSMethod
    public void getAppDirectroy(JSCallback success) throws Throwable {
        executeChannel("file", "getAppDirectroy", null, success, null);
    }

    @JSMethod
    public void exist(String path, JSCallback success) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        executeChannel("file", "exist", params, success, null);
    }

    @JSMethod
    public void readBytes(String path, JSCallback success) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        executeChannel("file", "readBytes", params, success, null);
    }

    @JSMethod
    public void readTextFromFile(String path, Map<String, Object> params, JSCallback success) throws Throwable {
        // Same null guard and path override as openFile; other caller entries pass through
        // untouched.
        if(params == null){
            params = new HashMap<>();
        }
        params.put("path", path);
        executeChannel("file", "readTextFromFile", params, success, null);
    }

    @JSMethod
    public void delete(String path, JSCallback success, JSCallback fail) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        executeChannel("file", "delete", params, success, fail);
    }

    @JSMethod
    public void getSize(String path, JSCallback success, JSCallback fail) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        executeChannel("file", "getSize", params, success, fail);
    }

}
