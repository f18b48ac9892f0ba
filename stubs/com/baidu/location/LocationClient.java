// Stand-in for the Baidu location SDK's LocationClient (native SDK, not runnable on a JVM).
// start() and requestLocation() call the registered listeners back on the main thread with the
// location set through setLocation (a test may set one); with none set, the SDK's "no fix"
// answer (locType 62).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static volatile BDLocation location;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastKnownLocation;
    private boolean started;
    private boolean pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started)
                return;
            BDLocation fix = location == null ? new BDLocation() : new BDLocation(location);
            if (fix.getCoorType() == null)
                fix.setCoorType(option.getCoorType());
            if (fix.getTime() == null)
                fix.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            lastKnownLocation = fix;
            for (BDLocationListener listener : new ArrayList<>(listeners))
                listener.onReceiveLocation(fix);
        }
    };

    public LocationClient(Context context) {
    }

    /** Sets the location every client reports from now on; null means no fix. */
    public static void setLocation(BDLocation newLocation) {
        location = newLocation;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started)
            return;
        started = true;
        schedule(0);
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started)
            return 1;
        schedule(option.getScanSpan());
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    private void schedule(long delay) {
        if (pending)
            return;
        pending = true;
        handler.postDelayed(deliver, delay);
    }
}
