/*
 * Returns a new Baidu LocationClient bound to the application instance with one fixed set of
 * options. start() is never called here, so the caller starts and stops each client it gets.
 */
package com.quaviro.sled.view;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaviro.sled.BaseApplication;

/**
 * 百度定位：按本应用的定位参数（高精度、GPS、全地址、bd09ll坐标、不用缓存、10秒超时）创建定位客户端。
 */
public class BDLocationView {
    public static LocationClient newLocationClient() {
        LocationClient locationClient = new LocationClient(BaseApplication.Instance);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.disableCache(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // The timeout is in milliseconds, so 10000 is 10 seconds.
        option.setTimeOut(10000);
        locationClient.setLocOption(option);
        return locationClient;
    }
}
