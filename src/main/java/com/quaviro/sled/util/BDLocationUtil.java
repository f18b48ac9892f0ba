/*
 * Gets one location fix from the Baidu location SDK and passes it to a callback on the main
 * thread. When an activity is given, the location permissions are requested first and the fix
 * starts only from the success callback. Without an activity, the fix starts at once. Each fix
 * builds a LocationClient with defaultOption, and its listener detaches and stops the client after
 * the first result. If the SDK returned valid coordinates but no address string, the address is
 * first fetched from the server's custom URI on an IO thread.
 */
package com.quaviro.sled.util;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.CustomUriDataResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class BDLocationUtil {

    static {
        // Runs once when the class loads, so the SDK check has happened before any LocationClient
        // below is built.
        BaiduInit.checkBdSdkInit();
    }

    /**
     * The callback gets (true, location) on success and (false, null) when the SDK delivers no
     * location or the address lookup throws. A null callback still runs the fix but reports
     * nothing.
     */
    public static void obtainLocation(FragmentActivity activity,
                                                   final Method.Action2<Boolean, BDLocation> callback) {
        Method.Action action = new Method.Action() {
            @Override
            public void invoke() {
                // A new client per call, built on the application context rather than the
                // activity.
                final LocationClient locClient = new LocationClient(BaseApplication.Instance);
                LocationClientOption option = defaultOption();
                locClient.setLocOption(option);
                locClient.registerLocationListener(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Unregistering and stopping on the first result makes each call a
                        // one-shot fix, so later updates cannot invoke the callback again.
                        locClient.unRegisterLocationListener(this);
                        locClient.stop();
                        if (callback != null) {
                            if (location == null) {
                                callback.invoke(false, null);
                            } else {
                                // The address lookup below is blocking network I/O, so it is
                                // subscribed on Schedulers.io(), and the callback is observed on
                                // the main thread.
                                Observable.create(new ObservableOnSubscribe<BDLocation>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<BDLocation> emitter) throws Exception {
                                        // Resolve the address through the server when the SDK did not provide one
                                        if(TextUtils.isEmpty(location.getAddrStr())
                                                && location.getLatitude() != Double.MIN_VALUE
                                                && location.getLongitude() != Double.MIN_VALUE
                                                && !TextUtils.isEmpty(ServerConfigManager.getServerConfigModel().getCustomUri())){
                                            // Double.MIN_VALUE marks coordinates as absent in the
                                            // check above. For lat 39.9 and lon 116.4, the request
                                            // is the custom URI plus
                                            // "/v1.0/location/getAddr?lat=39.9&lon=116.4".
                                            HttpUrl.Builder urlBuilder = HttpUrl.parse(ServerConfigManager.getServerConfigModel().getCustomUri()+ "/v1.0/location/getAddr").newBuilder();
                                            urlBuilder.addQueryParameter("lat", ""+location.getLatitude());
                                            urlBuilder.addQueryParameter("lon", ""+location.getLongitude());
                                            Request.Builder reqBuilder = new Request.Builder().url(urlBuilder.build());
                                            // execute() is synchronous. An exception here or in
                                            // parsing the response propagates out of subscribe and
                                            // reaches onError.
                                            Response resp = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(reqBuilder.build()).execute();
                                            Map<String, Object> dataMap = (Map<String, Object>) CustomUriDataResult.parseResponse(resp);
                                            String addrStr = (String)dataMap.get("addr");
                                            location.setAddrStr(addrStr);
                                        }
                                        // Only onNext is emitted. If the server map has no "addr"
                                        // entry, the address string is simply set to null rather
                                        // than failing.
                                        emitter.onNext(location);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BDLocation>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(BDLocation location) {
                                        callback.invoke(true, location);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed address lookup discards the location as well,
                                        // even though the SDK produced one.
                                        callback.invoke(false, null);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                            }
                        }
                    }
                });
                locClient.start();
            }
        };

        if (activity != null) {
            new PermissionDetector(activity).setSuccessCallback(new Method.Action() {
                @Override
                public void invoke() {
                    action.invoke();
                }
            }).requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else
            action.invoke();
    }

    /**
     * Options used for every fix: GPS enabled, full address type, bd09ll coordinates, cache
     * disabled and a 10 * 1000 ms (10 s) timeout.
     */
    public static LocationClientOption defaultOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.disableCache(true);
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPriority(1);
        option.setTimeOut(10 * 1000);
        return option;
    }
}
