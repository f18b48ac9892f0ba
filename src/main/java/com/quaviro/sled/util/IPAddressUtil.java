package com.quaviro.sled.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quaviro.sled.BaseApplication;

public class IPAddressUtil {
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >>>= 8) & 0xFF) + "." +
                ((i >>>= 8) & 0xFF) + "." +
                (i >>> 8 & 0xFF);
    }

    // 获取本地ip地址
    public static String getLocalIp() {
        try {
            WifiManager wifiManager = (WifiManager) BaseApplication.Instance.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // 0 means Wi-Fi has no address. Null is returned for that and for any error.
            if (ipAddress == 0) {
                return null;
            }
            return intToIp(ipAddress);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
