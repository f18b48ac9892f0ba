/*
 * Records location like its parent, but every minute instead of at the configured interval.
 */
package com.quaviro.sled.service;

/**
 * 用户打开"记录位置"后在前台运行的定位服务：每分钟定位一次，记下最近的位置。
 */
public class MapLocationService extends RecordLocationService {
    @Override
    protected long getIntervalMillis() {
        return 60 * 1000;
    }
}
