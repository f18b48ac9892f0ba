/*
 * Provides the CordovaInterface for plugins hosted in a CordovaFragment. It wraps the activity as
 * the Context and forwards activity-result and message calls to the fragment. It also owns one
 * cached thread pool for plugins and routes permission requests through a CallbackMap so that each
 * result can be traced back to the plugin that asked. The native plugin channel and the fragment
 * are also reachable from here.
 */
package com.quaviro.cordova260.nativeplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quaviro.cordova260.nativeplugin.channel.CordovaNativePluginChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova260.CallbackMap;
import org.apache.cordova260.api.CordovaInterface;
import org.apache.cordova260.api.CordovaPlugin;

public class CordovaContext extends ContextWrapper implements CordovaInterface {
    protected Activity activity;
    protected CordovaFragment cordovaFragment;
    /**
     * A cached pool is created for each context; it adds threads on demand and reuses idle ones.
     */
    private final ExecutorService threadPool;
    /**
     * Maps the request codes handed to the activity back to the requesting plugin and that
     * plugin's own code.
     */
    protected CallbackMap permissionResultCallbacks;
    public CordovaContext(Activity activity, CordovaFragment cordovaFragment) {
        super(activity);
        this.activity = activity;
        this.cordovaFragment = cordovaFragment;
        threadPool = Executors.newCachedThreadPool();
        permissionResultCallbacks = new CallbackMap();
    }

    @Override
    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int requestCode) {
        this.cordovaFragment.startActivityForResult(cordovaPlugin, intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {
        this.cordovaFragment.setActivityResultCallback(cordovaPlugin);
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return this.cordovaFragment.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        // A single permission is wrapped in a one-element array so that it goes through the same
        // code mapping as a multi-permission request.
        String[] permissions = new String[] { permission };
        requestPermissions(plugin, requestCode, permissions);
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        // The activity receives the mapped code, not the plugin's requestCode, which lets two
        // plugins use the same code without clashing.
        int mappedRequestCode = this.permissionResultCallbacks.registerCallback(plugin, requestCode);
        getActivity().requestPermissions(permissions, mappedRequestCode);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean hasPermission(String permission) {
        // Before API 23, permissions are granted at install time, so true is returned without a
        // check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = this.activity.checkSelfPermission(permission);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public CordovaNativePluginChannel getNativePluginChannel() {
        return this.cordovaFragment.getNativePluginChannel();
    }

    public CordovaFragment getCordovaFragment() {
        return cordovaFragment;
    }
}
