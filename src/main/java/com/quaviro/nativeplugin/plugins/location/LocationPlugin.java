/*
 * Serves location requests: getLocation first asks GpsSettingDetector for the location service,
 * then requests fine, coarse and, on Android 10 and later, background location permission, and
 * only then branches. Type gsm reports cell-tower data read from TelephonyManager; any other type
 * goes to nativeLocation, which queues a one-shot handler in locationHandlers and starts the
 * shared backgroundLocation. Each location change, or an optional timeout, runs the queued
 * handlers, which reply from the newest last-known fix of the gps and network providers. One
 * backgroundLocation exists at a time; it is stopped after the first change unless background
 * location was asked for, and on destroy.
 */
package com.quaviro.nativeplugin.plugins.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.plugins.R;
import com.quaviro.utils.GpsSettingDetector;
import com.quaviro.utils.Method;
import com.quaviro.utils.Util;
import com.quaviro.utils.exception.ExceptionUtil;
import com.quaviro.utils.permissions.PermissionDetector;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * backgroundLocation and locationHandlers belong to the instance and are shared by every
 * getLocation call made on it.
 */
@NativePluginHandlerRegister(pluginName = LocationPlugin.PLUGIN_CODE) // 原生插件名称
public class LocationPlugin extends PluginHandlerAbstract {


    public final static String PLUGIN_CODE = "location";

    /**
     *  支持的定位类型
     */
    protected static List<String> PROVIDER_ARRAY = Arrays.asList(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER
    );
    /**
     * 后台定位
     */
    protected BackgroundLocation backgroundLocation;
    /**
     * 定位处理器数组
     */
    protected List<Method.Action1<String>> locationHandlers = new CopyOnWriteArrayList<Method.Action1<String>>();


    /**
     * Each check that fails replies with an error and ends the chain; params is read only after
     * both the service check and the permission request succeed.
     */
    @NativeMethod
    public void getLocation(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        new GpsSettingDetector(getContext())
                .setSuccessCallback(() -> {

                    List<String> permissions = new ArrayList<String>();
                    permissions.add( Manifest.permission.ACCESS_FINE_LOCATION);
                    permissions.add( Manifest.permission.ACCESS_COARSE_LOCATION);
                    // ACCESS_BACKGROUND_LOCATION exists only from Android 10 (Q), so earlier
                    // versions request just the fine and coarse permissions.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }

                    new PermissionDetector(getActivity())
                            .setSuccessCallback(() -> {

                                String type = (String) params.get("type");
                                Boolean needBackGroundLocation = Util.getBoolean(params.get("needBackGroundLocation"));
                                // The gsm path skips the GPS and network providers entirely and
                                // ignores needBackGroundLocation.
                                if ("gsm".equals(type)) {
                                    gsmCellLocation(callbackContext);
                                    return;
                                }
                                nativeLocation(params, needBackGroundLocation, callbackContext);

                            })
                            .setFailCallback((msg) -> {
                                callbackContext.error(msg);
                            })
                            .requestEach(permissions);

                })
                .setFailCallback(() -> {
                    callbackContext.error("未打开定位服务");
                })
                .requestGps();
    }



    /**
     * Stops any running session, including one that another pending getLocation call is still
     * waiting on, then replies success whether or not one was running.
     */
    @NativeMethod
    public void cancelLocation(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        cancelLocation();
        callbackContext.success();
    }


    /**
     * 取消定位
     */
    protected void cancelLocation() {
        // Null means nothing is running, so a second call in a row does nothing.
        if (backgroundLocation == null) {
            return;
        }
        backgroundLocation.stop();
        // Clearing the field lets the next startRequestLocation build a fresh instance instead of
        // returning early.
        backgroundLocation = null;
    }


    /**
     * Builds one map from TelephonyManager: mcc and mnc from the operator code, cid and lac when
     * the cell is GSM, plus a cdma or gsm sub-map chosen by network type; a null cell location or
     * an unknown network type replies with a bare error instead.
     */
    private void gsmCellLocation(ICallbackContext callbackContext) {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = telephonyManager.getCellLocation();
        if (cellLocation == null) {
            callbackContext.error();
            return;
        }
        GsmCellLocation location = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;

        String operator = telephonyManager.getNetworkOperator();
        Map<String, Object> result = new HashMap<String, Object>();
        // The first three characters are mcc and the rest mnc, so an operator string 12345 gives
        // mcc 123 and mnc 45; strings of three or fewer characters add neither key.
        if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
            result.put("mcc", Integer.parseInt(operator.substring(0, 3)));
            result.put("mnc", Integer.parseInt(operator.substring(3)));
        }
        if (location != null) {
            result.put("cid", location.getCid());
            result.put("lac", location.getLac());
        }

        int type = telephonyManager.getNetworkType();

        // The network type picks which extra sub-map is added; types not listed fall to default
        // and reply with only the keys gathered so far.
        switch (type) {
            // CDMA
            case TelephonyManager.NETWORK_TYPE_CDMA: // 4
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
            case TelephonyManager.NETWORK_TYPE_LTE: // 13
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

                    // The cdma sub-map is added only when the cell location really is a
                    // CdmaCellLocation, so a listed type with a GSM cell gets no cdma key.
                    CdmaCellLocation cdma = cellLocation instanceof CdmaCellLocation ? (CdmaCellLocation) cellLocation : null;
                    if (cdma != null) {
                        HashMap<String, Object> info = new HashMap<>();
                        info.put("baseStationLatitude", cdma.getBaseStationLatitude() / 14400);
                        info.put("baseStationLongitude", cdma.getBaseStationLongitude() / 14400);
                        info.put("baseStationId", cdma.getBaseStationId());
                        info.put("networkId", cdma.getNetworkId());
                        info.put("systemId", cdma.getSystemId());
                        result.put("cdma", info);
                    }
                }

                break;

            // GSM
            case TelephonyManager.NETWORK_TYPE_GPRS: // 1
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3
            case TelephonyManager.NETWORK_TYPE_HSDPA: { // 8
                // Reads the cell location again instead of reusing cellLocation, and adds psc next
                // to the cid and lac already put at the top level.
                GsmCellLocation cellInfoGsm = (GsmCellLocation) telephonyManager.getCellLocation();
                if (cellInfoGsm != null) {

                    HashMap<String, Object> info = new HashMap<String, Object>();
                    info.put("cid", cellInfoGsm.getCid());
                    info.put("lac", cellInfoGsm.getLac());
                    info.put("psc", cellInfoGsm.getPsc());
                    result.put("gsm", info);
                }
                break;
            }

            // An unknown network type discards everything collected above and replies with an
            // error carrying no result.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: { // 0-未知的网络制式
                callbackContext.error();
                return;
            }
            default:{
                //...其他制式
            }
        }
        callbackContext.success(result);
    }

    /**
     * 开启定位
     *
     * @param needBackGroundLocation
     * @param timeDuration
     */
    protected void startRequestLocation(Boolean needBackGroundLocation, int timeDuration) {
        // Only one session runs at a time; a request made while one is active just shares it, and
        // its own timeDuration and needBackGroundLocation are not applied.
        if (backgroundLocation != null) {
            return;
        }
        backgroundLocation = new BackgroundLocation();
        backgroundLocation.setTimeDuration(timeDuration);
        backgroundLocation.setKeepAlive(needBackGroundLocation);
        backgroundLocation.setListener(new BackgroundLocation.Listener() {
            @Override
            public void onLocationChanged(Location location) {
                // The Location argument is not handed on; each handler reads last-known locations
                // itself. Handlers remove themselves while this loop runs, which the
                // CopyOnWriteArrayList snapshot iteration tolerates.
                for (Method.Action1<String> locationHandler : locationHandlers) {
                    try {
                        locationHandler.invoke("onLocationChanged");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                // Without background mode the session ends after this first change, which also
                // clears backgroundLocation.
                if (!needBackGroundLocation) {
                    cancelLocation();
                }
            }
        });
        // Started only after the listener, duration and keep-alive flag are set.
        backgroundLocation.startRequestLocation();
    }

    /**
     * 返回定位数据.
     *
     * @param callbackContext
     */
    private void nativeLocation(Map<String, Object> params, Boolean needBackGroundLocation, ICallbackContext callbackContext) throws Throwable {
        // A null timeout means no timer, so the reply waits for a location change; timeDuration
        // passes 2000 as its fallback and goes to BackgroundLocation.
        Integer timeout = Util.getMapValue(params, "timeout", null); // 定位超时时间，单位毫秒
        int timeDuration = Util.getMapValue(params, "timeDuration", 2000);
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        // 用于高版本判断定位服务开关
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // isLocationEnabled exists only from Android 9 (P); earlier versions skip this check.
            if (!locationManager.isLocationEnabled()) {
                String msg = getContext().getResources().getString(R.string.check_location_server_open);
                callbackContext.error(msg);
                return;
            }
        }

        Method.Action1<String> locationHandler =  new Method.Action1<String>() {
            // isHandled together with the synchronized invoke lets the location listener and the
            // timer thread race without two replies: whichever arrives first answers, the other
            // returns.
            boolean isHandled = false;
            @Override
            public synchronized void invoke(String debugLabel) throws Throwable {
                // Removing itself first means later location changes no longer reach this handler,
                // even when it turns out to be handled already.
                LocationPlugin.this.locationHandlers.remove(this);
                if (isHandled) {
                    return;
                }
                isHandled = true;
                try {
                    String locationType = getBestLocationProvider(locationManager);
                    if (TextUtils.isEmpty(locationType)) {
                        throw new Exception("getBestLocationProvider fail!");
                    }
                    // Reads the provider's cached last fix rather than waiting for a new one; on
                    // the timeout path this can be a fix older than the request.
                    Location location = locationManager.getLastKnownLocation(locationType);
                    if (location == null) {
                        throw new Exception("getLastKnownLocation fail!");
                    }
                    // 获取到位置
                    List<Location> otherLocations = new ArrayList<Location>();
                    // Collects the last fix of each other supported provider; with gps chosen, the
                    // network fix is added if one exists, so with the two listed providers
                    // otherLocations holds zero or one entry.
                    for (String otherProvider : PROVIDER_ARRAY) {
                        if (otherProvider.equals(location.getProvider())) {
                            continue;
                        }
                        Location otherLocation = locationManager.getLastKnownLocation(otherProvider);
                        if (otherLocation == null) {
                            continue;
                        }
                        otherLocations.add(otherLocation);
                    }
                    LocationPlugin.this.onCallback(location, otherLocations, debugLabel, callbackContext);
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackContext.error("错误：" + ExceptionUtil.getStackMessage(e));
                }
            }
        };
        // The handler is queued before the session starts so the first location change cannot
        // arrive before it is listening.
        locationHandlers.add(locationHandler);
        // 开启定位
        startRequestLocation(needBackGroundLocation, timeDuration);

        // The timer fires once after timeout milliseconds on RxJava's computation scheduler and
        // calls the same handler labelled onTimeout; if a location change already answered,
        // isHandled makes it return.
        if (timeout != null) {
            // 开启超时定时器
            Observable.timer(timeout, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            try {
                                locationHandler.invoke("onTimeout");
                            } catch (Throwable e) {
                                e.printStackTrace();
                                callbackContext.error("错误：" + ExceptionUtil.getStackMessage(e));
                            }
                        }
                    });
        }
    }

    /**
     * 定位成功
     *
     * @param location
     * @param callbackContext
     */
    protected void onCallback(Location location, List<Location> otherLocations, String debugLabel, ICallbackContext callbackContext) {
        // debugLabel tells the caller whether onLocationChanged or onTimeout produced the reply.
        // otherResult is added only for a non-null otherLocations; nativeLocation always passes a
        // list, possibly empty.
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("longitude", lon);
        result.put("latitude", lat);

        result.put("locFrom", "native");
        result.put("locType", location.getProvider());
        result.put("time", location.getTime());
        result.put("debugLabel", debugLabel);

        if (otherLocations != null) {
            List otherResult = new ArrayList();
            for (Location otherLocation : otherLocations) {
                // lat and lon are reused for each other location, after the main fix has already
                // been put in result.
                lat = otherLocation.getLatitude();
                lon = otherLocation.getLongitude();

                Map<String, Object> otherLocationResult = new HashMap<String, Object>();
                otherLocationResult.put("longitude", lon);
                otherLocationResult.put("latitude", lat);
                otherLocationResult.put("locType", otherLocation.getProvider());
                otherLocationResult.put("time", otherLocation.getTime());
                otherResult.add(otherLocationResult);
            }
            result.put("otherResult", otherResult);
        }

        callbackContext.success(result);
    }

    @Override
    public void destroy() {
        // super.destroy runs first, then any running session is stopped so it does not keep
        // running after the plugin is torn down.
        super.destroy();
        cancelLocation();
    }

    /**
     * <h2>获取最好的位置提供者</h2>
     *
     * @param locationManager
     * @return 如果为空则无定位权限或者没有可以用的定位模块
     */
    private String getBestLocationProvider(LocationManager locationManager) {
        // Only gps and network providers with a non-null last fix compete, and the fix with the
        // largest getTime wins: gps at time 1000 and network at 1500 picks network. Returns null
        // when no provider qualifies.
        List<String> providers = locationManager.getAllProviders();
        if (providers != null && providers.size() > 0) {

            String bestProvider = null;
            Location location = null;

            for (String provide : providers) {
                if (provide == null) {
                    continue;
                }
                if (!PROVIDER_ARRAY.contains(provide)) {
                    continue;
                }

                Location tempLocation = locationManager.getLastKnownLocation(provide);
                if (tempLocation == null) {
                    continue;
                }

                if (location == null) {
                    location = tempLocation;
                    bestProvider = provide;
                } else {
                    // The strict comparison means a tie keeps the provider met first in
                    // getAllProviders order.
                    if (tempLocation.getTime() > location.getTime()) {
                        location = tempLocation;
                        bestProvider = provide;
                    }
                }
            }

            return bestProvider;
        }
        return null;
    }


}
