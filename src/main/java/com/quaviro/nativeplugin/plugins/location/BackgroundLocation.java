/*
 * Collects location fixes from the GPS and network providers and forwards each one to an optional
 * Listener. GPS updates arrive continuously, at most once per timeDuration. Network fixes are
 * requested one at a time on a dedicated HandlerThread, and each callback sleeps timeDuration
 * before asking for the next. timeDuration and keepAlive take effect at startRequestLocation. stop
 * removes both listeners, quits the thread and stops LocationTimerService. isStartRequest blocks a
 * second start and ends the network chain.
 */
package com.quaviro.nativeplugin.plugins.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import com.quaviro.utils.LogPrint;
import com.quaviro.utils.Util;
import com.quaviro.utils.UtilsSdk;

import java.util.Date;

import org.json.JSONObject;

public class BackgroundLocation {

    protected HandlerThread handlerThread;
    /**
     * Only decides whether start launches LocationTimerService; stop always stops it.
     */
    protected boolean keepAlive;
    /**
     * Milliseconds, used both as the GPS minimum interval and as the sleep between network
     * requests. With 0, network requests follow each other back to back.
     */
    protected int timeDuration;
    /**
     * Set only after both providers were requested without error; cleared by stop.
     */
    protected boolean isStartRequest;

    protected Listener listener;

    private LocationListener networkLocationListener;

    public void setTimeDuration(int timeDuration) {
        this.timeDuration = timeDuration;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public void startRequestLocation() {
        if (isStartRequest) return;
        // The check is repeated inside the lock so that two callers racing past the first check
        // cannot both request updates.
        synchronized (this) {
            if (isStartRequest) return;
            try {

                if (this.keepAlive) {
                    Intent intent = new Intent(UtilsSdk.application, LocationTimerService.class);
                    UtilsSdk.application.startService(intent);
                }

                final LocationManager locationManager = (LocationManager) UtilsSdk.application.getSystemService(Context.LOCATION_SERVICE);
                // A minimum distance of 0 means only the time interval throttles GPS updates. No
                // looper is passed, so callbacks arrive on the calling thread's looper.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeDuration, 0, gpsLocationListener);

                handlerThread = new HandlerThread("LocationPlugin");
                handlerThread.start();
                // Captures this start's thread so that a callback from an older chain can see a
                // newer start has replaced handlerThread, and then stop requesting.
                final HandlerThread chainThread = handlerThread;
                // Network fixes are polled one at a time on the handler thread, waiting timeDuration between requests
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, networkLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        try {
                            logOnLocationChanged(location);

                            if (listener != null) {
                                listener.onLocationChanged(location);
                            }
                            if (!isStartRequest) return;
                            Thread.sleep(timeDuration);
                            // Checked again after the sleep because stop, or a restart, may have
                            // happened while the thread slept; either case ends the chain.
                            if (!isStartRequest || handlerThread != chainThread) return;
                            // The same listener object is re-registered, so
                            // networkLocationListener keeps matching the active request and stop's
                            // removeUpdates still finds it.
                            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, chainThread.getLooper());
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, handlerThread.getLooper());
                // Reached only when both requests succeeded.
                isStartRequest = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // On failure the GPS listener is removed and any thread is quit, leaving
                // isStartRequest false so that a later call can try again.
                LocationManager locationManager = (LocationManager) UtilsSdk.application.getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(gpsLocationListener);
                if (handlerThread != null) handlerThread.quit();
            }
        }
    }

    public void stop() {
        if (!isStartRequest) return;

        // Quitting the looper ends the thread that carries the network request chain.
        handlerThread.getLooper().quit();

        Intent intent = new Intent(UtilsSdk.application, LocationTimerService.class);
        UtilsSdk.application.stopService(intent);

        LocationManager locationManager = (LocationManager) UtilsSdk.application.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS listener and the network listener are removed.
        locationManager.removeUpdates(gpsLocationListener);
        if (networkLocationListener != null) locationManager.removeUpdates(networkLocationListener);
        isStartRequest = false;
    }

    /**
     * Unlike the network listener, this one never re-requests, because the GPS registration itself
     * repeats.
     */
    protected LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            logOnLocationChanged(location);

            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };


    void logOnLocationChanged(Location location) {
        // Logging is always on here. Each fix is written as JSON with longitude, latitude,
        // provider name and a formatted time.
        boolean logEnabled = true;
        if (!logEnabled) return;

        try {
            JSONObject message = new JSONObject();
            message.put("longitude", location.getLongitude());
            message.put("latitude", location.getLatitude());
            message.put("locType", location.getProvider());
            message.put("time", Util.sdf1.format(new Date(location.getTime())));
            LogPrint.debug(String.format("onLocationChanged:%s", message.toString()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Implementations are called from both the GPS callback thread and the handler thread, so
     * calls may arrive on two different threads.
     */
    interface Listener {

        void onLocationChanged(Location location);
    }

}
