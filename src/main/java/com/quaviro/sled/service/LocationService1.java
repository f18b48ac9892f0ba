/*
 * When onFromHome is called, the one shared instance asks every enabled location provider for a
 * single fix. Each fix goes to RecordLocationService.onLocation, which stores the coordinates and
 * broadcasts the change.
 */
package com.quaviro.sled.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.quaviro.sled.BaseApplication;

/**
 * 应用回到前台时重新定位一次，更新最近的位置。
 */
public class LocationService1 {
    private static final LocationService1 instance = new LocationService1();

    public static LocationService1 getInstance() {
        return instance;
    }

    public void onFromHome() {
        Context context = BaseApplication.Instance;
        // Fine or coarse permission is enough; with neither, nothing is requested, since location
        // requests without permission throw SecurityException.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each enabled provider gets its own request, so onLocation may run once per provider;
        // callbacks arrive on the main looper.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestSingleUpdate(provider, location -> RecordLocationService.onLocation(context, location), Looper.getMainLooper());
        }
    }
}
