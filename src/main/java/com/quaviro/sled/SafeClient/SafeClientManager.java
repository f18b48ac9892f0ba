package com.quaviro.sled.SafeClient;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.safeClient.ISafeClientListener;
import com.quaviro.sled.util.LogPrint;

import java.util.List;

/**
 * The device security client the app checks with before sign-in and before protected apps. The
 * client is a separate app reached by its service action; a check of level 0 needs no client,
 * any higher level fails while no client is installed.
 */
public class SafeClientManager {
    private static final String TAG = "SafeClientManager";
    public static final String SAFE_CLIENT_ACTION = "com.quaviro.safeclient.CHECK";
    public static final int ERROR_NOT_INSTALLED = 1;
    private static SafeClientManager instance;
    protected boolean showing;

    public static synchronized SafeClientManager getSafeClientManager() {
        if (instance == null)
            instance = new SafeClientManager();
        return instance;
    }

    public static SafeClientManager getSafeClient() {
        return getSafeClientManager();
    }

    /** Whether a check is waiting for the client's answer. */
    public boolean isShowing() {
        return showing;
    }

    public boolean isInstalled() {
        Intent intent = new Intent(SAFE_CLIENT_ACTION);
        List<ResolveInfo> services = BaseApplication.Instance.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }

    public void checkEnable(int level, String packageName, ISafeClientListener listener) {
        boolean success = level <= 0 || isInstalled();
        try {
            if (success)
                listener.onReady(true, 0, null);
            else
                listener.onReady(false, ERROR_NOT_INSTALLED, ATCompileUtil.getString("safe_client_not_installed"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void registerReceiver() {
        LogPrint.debug(TAG, "safe client installed: " + isInstalled());
    }

    public void unregisterReceiver() {
        showing = false;
    }

    /** Ends the client's session with the app's sign-out. */
    public void Logout() {
        showing = false;
    }
}
