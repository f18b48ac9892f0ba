/*
 * Fetches one Baidu location fix for the page and hands back either an error or a result map.
 * getLocation first has GpsSettingDetector check location services, then has PermissionDetector
 * request fine and coarse location, and only after both pass does it call getBaiduLocation.
 * getBaiduLocation shares one lazily built LocationClient through the locationClient field: it
 * starts the client if needed, or answers from the client's last known fix. onCallback turns a
 * BDLocation into an error message or a success map, and destroy stops the client if one was
 * built.
 */
package com.quaviro.nativeplugin.baidumap.plugins;

import android.Manifest;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.GpsSettingDetector;
import com.quaviro.utils.Util;
import com.quaviro.utils.UtilsSdk;
import com.quaviro.utils.permissions.PermissionDetector;

import java.util.HashMap;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = BaiduLocationPlugin.PLUGIN_CODE)
public class BaiduLocationPlugin extends PluginHandlerAbstract {
    /**
     * The annotation above registers the plugin under this string, and pages call the plugin by
     * this name.
     */
    public final static String PLUGIN_CODE = "baiduLocationPlugin";
    /**
     * Built lazily by getLocationClient on the first location request and kept for the plugin's
     * life, so it stays null until then; destroy checks for that null.
     */
    private LocationClient locationClient;

    public BaiduLocationPlugin() {
        // Runs in the constructor with the application object, so the SDK is initialised before
        // this instance can create any LocationClient.
        SDKInitializer.initialize(UtilsSdk.application);
    }

    /**
     * Every failing branch ends in callbackContext.error, while success is answered later by
     * onCallback. The location-service check must pass before the permission prompt is shown. A
     * refused permission reports the detector's message, and a disabled location service reports
     * the fixed message.
     */
    @NativeMethod(uiThread = true)
    public void getLocation(Map<String, Object> params, ICallbackContext callbackContext) {
        new GpsSettingDetector(getContext())
                .setSuccessCallback(() -> {
                    new PermissionDetector(getActivity())
                            .setSuccessCallback(() -> {
                                getBaiduLocation(params, callbackContext);
                            })
                            .setFailCallback((msg) -> {
                                callbackContext.error(msg);
                            })
                            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                })
                .setFailCallback(() -> {
                    callbackContext.error("未打开定位服务");
                })
        .requestGps();
    }

    /**
     * Double-checked lazy creation: the synchronized block stops two callers from both building a
     * client, and the inner null check catches a caller that waited on the lock while another
     * built it.
     */
    private LocationClient getLocationClient() {
        if (locationClient == null) {
            synchronized (this) {
                if (locationClient == null) {
                    locationClient = new LocationClient(getActivity().getApplicationContext());
                    String coorType = "bd09ll";
                    // The field was assigned just above, so this nested call skips creation and
                    // returns that same client; the local variable therefore holds the same object
                    // as the field.
                    LocationClient locationClient = getLocationClient();
                    LocationClientOption option = new LocationClientOption();
                    option.setCoorType(coorType);

                    //可选，设置发起定位请求的间隔，int类型，单位ms  如果设置为0，则代表单次定位，即仅定位一次，默认为0  如果设置非0，需设置1000ms以上才有效
                    option.setScanSpan(1000);

                    //可选，设置是否需要地址信息，默认不需要
                    option.setIsNeedAddress(true);

                    //可选，设置是否需要地址描述
                    option.setIsNeedLocationDescribe(true);

                    //可选，设置是否需要设备方向结果
                    option.setNeedDeviceDirect(false);

                    //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
                    option.setLocationNotify(true);

                    //可选，设置是否在stop的时候不杀死定位进程
                    option.setIgnoreKillProcess(true);

                    //可选，设置是否需要地址描述
                    option.setIsNeedLocationDescribe(true);

                    //可选，设置是否需要POI结果
                    option.setIsNeedLocationPoiList(true);

                    //可选，设置是否不收集Crash信息
                    option.SetIgnoreCacheException(true);

                    //可选，设置是否使用gps，默认false
                    option.setOpenGps(true);

                    //可选，设置定位优先级
                    option.setPriority(2);

                    //可选，设置是否显示返回指南针海拔高度信息，默认不显示
                    option.setIsNeedAltitude(false);

                    /**
                     * 可选，打开自动请求位置
                     */
                    option.setOpenAutoNotifyMode();
                    /**
                     * 可选，打开自动请求位置，后台可以在设置为3000ms以上后，使用requestLocation请求位置
                     */
                    option.setOpenAutoNotifyMode(3000, 1, 1);

                    // Options are set only here, when the client is first created; later calls
                    // return the existing client without touching its options.
                    locationClient.setLocOption(option);
                }
            }
        }
        return locationClient;
    }

    /**
     * 获取百度定位信息
     *
     * @param params
     * @param callbackContext
     */
    private void getBaiduLocation(Map<String, Object> params, ICallbackContext callbackContext) {
        LocationClient locationClient = getLocationClient();
        // Answers the page with the next location, once.
        BDAbstractLocationListener answer = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Removing itself before answering means this listener resolves its
                // callbackContext at most once.
                locationClient.unRegisterLocationListener(this);
                onCallback(bdLocation, callbackContext);
            }
        };
        // Not started yet: registers the one-shot answer plus a second listener that calls
        // requestLocation on every fix it receives, then starts the client. The second listener
        // stays registered, so once started the client keeps being asked for fresh fixes.
        if (!locationClient.isStarted()) {
            locationClient.registerLocationListener(answer);
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    locationClient.requestLocation();
                }
            });
            locationClient.start();
        } else {
            // Already started: answers at once from the cached fix. If there is none yet, it
            // registers the one-shot answer and waits for the next delivered fix, which the
            // listener added at first start keeps requesting.
            BDLocation bdLocation = locationClient.getLastKnownLocation();
            if (bdLocation == null) {
                locationClient.registerLocationListener(answer);
                return;
            }
            onCallback(bdLocation, callbackContext);
        }
    }

    /**
     * Only GPS, network, offline and cache location types produce a success map. The three codes
     * checked first each get their own message, and any other type is reported with its number.
     * For example, a GPS fix succeeds with locFrom "baidu", the coordinates, the radius, the
     * address and the time.
     */
    protected void onCallback(BDLocation bdLocation, ICallbackContext callbackContext) {
        double latitude = bdLocation.getLatitude();    //获取纬度信息
        double longitude = bdLocation.getLongitude();    //获取经度信息
        float radius = bdLocation.getRadius();    //获取定位精度，默认值为0.0f
        String coorType = bdLocation.getCoorType();
        //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
        int errorCode = bdLocation.getLocType();

        if (errorCode == 167) {
            callbackContext.error("服务端网络定位失败");
            return;
        } else if (errorCode == 63) {
            callbackContext.error("网络不通导致定位失败，请检查网络是否通畅");
            return;
        } else if (errorCode == 62) {
            callbackContext.error("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            return;
        } else if (errorCode != BDLocation.TypeGpsLocation && errorCode != BDLocation.TypeNetWorkLocation
                && errorCode != BDLocation.TypeOffLineLocation && errorCode != BDLocation.TypeCacheLocation) {
            callbackContext.error("定位失败，错误码：" + errorCode);
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("locFrom", "baidu");
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("radius", radius);
        map.put("address", bdLocation.getAddrStr());
        try {
            // If the time string cannot be parsed with Util.sdf1, the stack trace is printed and
            // the "time" key is left out, but success is still sent.
            map.put("time", Util.sdf1.parse(bdLocation.getTime()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        callbackContext.success(map);
    }

    @Override
    public void destroy() {
        // The parent cleanup runs first. Stopping the client only applies when some location
        // request has built one.
        super.destroy();
        if (locationClient != null) {
            locationClient.stop();
        }
    }
}
