/*
 * Configures TimerService for the location plugin: no wake lock, and fixed Chinese text for the
 * notification channel name and title.
 */
package com.quaviro.nativeplugin.plugins.location;

import com.quaviro.util.TimerService;

public class LocationTimerService extends TimerService {

    public LocationTimerService() {
    }

    @Override
    public boolean isWakeLock() {
        return false;
    }

    @Override
    public String notificationChannelName() {
        return "定位插件";
    }

    @Override
    public String notificationTitle() {
        return "正在定位中...";
    }
}
