/*
 * While the user is logged in and the system config enables it, the service asks every enabled
 * provider for updates at the configured interval. Each fix updates the static last coordinates
 * and sends a broadcast limited to this app. checkRecordLocationService starts or stops the
 * service to match login and config, and subclasses change only getIntervalMillis.
 */
package com.quaviro.sled.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * 记录用户位置：系统配置了记录间隔时在后台按该间隔（秒）定位，记下最近的位置并广播
 * RECORD_LOCATION_CHANGED_ACTION。
 */
public class RecordLocationService extends Service implements LocationListener {
    public static final String ACTION_RECORD_LOCATION_CHANGED = "RECORD_LOCATION_CHANGED_ACTION";

    /**
     * Both stay 0 until the first fix arrives.
     */
    public static volatile double lastLongitude;
    public static volatile double lastLatitude;

    /**
     * 按系统配置启动或停止记录；未登录时停止
     */
    public static void checkRecordLocationService() {
        Context context = BaseApplication.Instance;
        Intent intent = new Intent(context, RecordLocationService.class);
        if (ModuleApiManager.getAuthApi().isLogin() && SystemConfigModel.isRecordLocationDurationEnable()) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    /**
     * Also used for LocationService1's single fixes; setPackage keeps the broadcast inside this
     * app.
     */
    protected static void onLocation(Context context, Location location) {
        lastLongitude = location.getLongitude();
        lastLatitude = location.getLatitude();
        Intent intent = new Intent(ACTION_RECORD_LOCATION_CHANGED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    protected long getIntervalMillis() {
        // The config holds seconds, e.g. 30 gives 30000 ms.
        return SystemConfigModel.getRecordLocationDuration() * 1000;
    }

    protected LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every startService runs onStartCommand again, so requests from an earlier start,
        // possibly with another interval, are dropped before new ones are made.
        locationManager.removeUpdates(this);
        // At least one second, so a zero duration does not ask for continuous fixes; e.g. 0 s
        // becomes 1000 ms.
        long interval = Math.max(getIntervalMillis(), 1000);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
        }
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so no fix reaches a destroyed service.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocation(this, location);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
