/*
 * Exposes network diagnostics to the plugin channel: a connectivity check, the default proxy, and
 * ping, telnet and trace-route probes. The three probes share one pattern. Required parameters are
 * read and checked on the calling thread, then the blocking work runs inside an Observable
 * subscribed on the io scheduler. Its Observer turns completion into callbackContext.success and
 * any thrown error into callbackContext.error. Ping and trace route also pass each line of output
 * to an optional listener while they run, so the caller sees progress before the final result.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.utils.MapUtil;
import com.quaviro.utils.UtilsSdk;
import com.quaviro.utils.exception.ExceptionUtil;
import com.quaviro.utils.network.LDNetPing;
import com.quaviro.utils.network.LDNetTraceRoute;
import com.quaviro.utils.network.NetworkUtil;
import com.quaviro.utils.network.TelnetClientUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = NetworkPlugin.PLUGIN_CODE)
public class NetworkPlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "network";

    @NativeMethod
    public void networkIsAvailable(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        // Reads connectivity through UtilsSdk.application rather than the channel context, and
        // returns the boolean directly.
        callbackContext.success(NetworkUtil.networkIsAvailable(UtilsSdk.application));
    }

    @NativeMethod
    public void getSystemProxy(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getDefaultProxy returns null when no proxy is set, and that case is sent as a null
        // result rather than an empty map, so callers must check for null before reading host.
        ProxyInfo proxyInfo = cm.getDefaultProxy();
        if (proxyInfo == null) {
            callbackContext.success(null);
        } else {
            // Result shape is {host, port}, with port sent as an int.
            Map<String, Object> data = new HashMap<>();
            data.put("host", proxyInfo.getHost());
            data.put("port", proxyInfo.getPort());
            callbackContext.success(data);
        }
    }

    @NativeMethod
    public void ping(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        // A missing or empty host is rejected synchronously, before any background work starts;
        // the exception reaches execMethod in PluginHandlerAbstract, which reports it through
        // callbackContext.error.
        final String host = (String) MapUtil.getOrDefault(params, "host", null);
        if (TextUtils.isEmpty(host))
            throw new IllegalArgumentException("Parameter host require!");
        // sendCount defaults to 1; the cast needs the value to arrive as an Integer, so another
        // numeric type fails here and is reported the same way.
        final int sendCount = (int) MapUtil.getOrDefault(params, "sendCount", 1);
        // The listener is optional; when it is absent, output lines are dropped and only the final
        // success or error is reported.
        final IMethodObj listener = (IMethodObj) params.get("listener");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    // Each output line s from LDNetPing is forwarded to the listener; a throwable
                    // from the listener is printed and swallowed, so a failing callback does not
                    // abort the ping.
                    LDNetPing ldNetPing = new LDNetPing(s -> {
                        if (listener != null) {
                            try {
                                listener.invokeMethod(s);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }, sendCount);
                    // exec blocks this io thread until the ping finishes, and only then is
                    // completion signalled, which the Observer turns into success.
                    ldNetPing.exec(host, false);
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // ExceptionUtil turns the throwable into the message passed back to the
                        // caller.
                        callbackContext.error(ExceptionUtil.getPromptExceptionMessage(e));
                    }

                    @Override
                    public void onComplete() {
                        callbackContext.success();
                    }
                });
    }

    @NativeMethod
    public void telnet(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        final String host = (String) MapUtil.getOrDefault(params, "host", null);
        if (TextUtils.isEmpty(host))
            throw new IllegalArgumentException("Parameter host require!");
        // Defaults are port 80 and connectTimeout 5000, which is passed unchanged to
        // TelnetClientUtil; both casts need Integer values.
        final int port = (int) MapUtil.getOrDefault(params, "port", 80);
        final int connectTimeout = (int) MapUtil.getOrDefault(params, "connectTimeout", 5000);

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    TelnetClientUtil telnetClientUtil = new TelnetClientUtil(connectTimeout);
                    // A normal return from telnet means completion; any exception it throws is
                    // routed to onError.
                    telnetClientUtil.telnet(host, port);
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callbackContext.error(ExceptionUtil.getPromptExceptionMessage(e));
                    }

                    @Override
                    public void onComplete() {
                        callbackContext.success();
                    }
                });
    }

    @NativeMethod
    public void traceRoute(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        final String host = (String) MapUtil.getOrDefault(params, "host", null);
        if (TextUtils.isEmpty(host))
            throw new IllegalArgumentException("Parameter host require!");
        // Same optional listener contract as ping: each trace-route line is forwarded, and
        // listener failures are printed and ignored.
        final IMethodObj listener = (IMethodObj) params.get("listener");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    LDNetTraceRoute netTraceRoute = new LDNetTraceRoute(s -> {
                        if (listener != null) {
                            try {
                                listener.invokeMethod(s);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    });
                    // startTraceRoute runs to its end on the io thread before onComplete is
                    // emitted.
                    netTraceRoute.startTraceRoute(host);
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same mapping as ping and telnet: one error or one success per call.
                        callbackContext.error(ExceptionUtil.getPromptExceptionMessage(e));
                    }

                    @Override
                    public void onComplete() {
                        callbackContext.success();
                    }
                });
    }

}
