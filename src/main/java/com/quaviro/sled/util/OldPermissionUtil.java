/*
 * Stores the listener for one pending runtime-permission request in static state and starts
 * PermissionRequestActivity to ask for the permissions. requestPermission replaces any earlier
 * listener list and sets isRequesting. getListener returns that list to the result handler until
 * clearListener drops it.
 */
package com.quaviro.sled.util;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限处理
 */
public class OldPermissionUtil {

    private OldPermissionUtil() {}

    public static boolean isRequesting;
    public static WeakReference<List<PermissionListener>> mListener;
    private static List<PermissionListener> sListeners;


    /**
     * Any earlier listener is discarded. sListeners holds the new list strongly, so the weak
     * reference stays valid until clearListener runs.
     */
    public void requestPermission(Activity context, String[] permissions, PermissionListener listener) {
        if (mListener != null) {
            mListener.clear();
        }
        sListeners = new ArrayList<PermissionListener>();
        mListener = new WeakReference<>(sListeners);
        mListener.get().add(listener);
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra("request_permissions_key", permissions);
        isRequesting = true;
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Only the weak reference is replaced, so the caller must keep this list reachable or
     * getListener may return null.
     */
    public void setListener(List<PermissionListener> listener) {
        OldPermissionUtil.mListener = new WeakReference<>(listener);
    }


    private static OldPermissionUtil mInstance;
    public static OldPermissionUtil getInstance() {
        if (mInstance == null) {
            synchronized (OldPermissionUtil.class) {
                if (mInstance == null) {
                    mInstance = new OldPermissionUtil();
                }
            }
        }
        return mInstance;
    }

    public void clearListener() {
        if (OldPermissionUtil.mListener != null) {
            OldPermissionUtil.mListener.clear();
        }
        sListeners = null;
    }

    public List<PermissionListener> getListener() {
        if (mListener != null) {
            return mListener.get();
        }
        return null;
    }
}
