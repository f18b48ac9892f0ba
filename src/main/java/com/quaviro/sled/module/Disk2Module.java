package com.quaviro.sled.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.DiskService;
import com.quaviro.sled.sdk.DiskSdkClient;

public class Disk2Module extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setDisk2Api(new Disk2Api());

        // Every disk URL change broadcast re-initialises DiskService. The set-up can run while
        // CommonStatic is still loading (its loading reaches the modules), before its
        // ACTION_DISK_URL_CHANGED is set, so the same action is made here from the package name.
        IntentFilter intentFilter = new IntentFilter(AppGlobal.packageName + ".action.ACTION_DISK_URL_CHANGED");
        BaseApplication.Instance.registerLocalBroadcastReceiver(diskUrlChangedReceiver, intentFilter);
    }

    @Override
    public void onServerConfigChanged() {
        // A server config change resets both the service and the SDK client, while a URL change
        // resets only the service.
        DiskService.init();
        DiskSdkClient.getInstance().initSdkService();
    }

    @Override
    public void logout() {

    }

    /**
     * A field initializer runs at construction, so the receiver already exists when setup
     * registers it.
     */
    BroadcastReceiver diskUrlChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DiskService.init();
        }
    };
}
