/*
 * Adapts a native view to Flutter's PlatformView. init names a per-view service
 * "view:<type>_<id>", registers it with the shared ServiceGateway, and builds the native view with
 * a channel bound to that service. getView then creates the Android view lazily and applies the
 * creation arguments as properties. Messages reaching the service are passed to nativeView.exec
 * with a callback context built on a main-thread handler, and dispose unregisters the service.
 * init must run before getView or onDispatch, since both use nativeView.
 */
package com.quaviro.flutter.nativeplugin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quaviro.flutter.nativeplugin.channel.FlutterCallbackContext;
import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;
import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.google.common.base.Function;

import fleamarket.taobao.com.xservicekit.handler.MessageResult;
import fleamarket.taobao.com.xservicekit.handler.flutter.FlutterMessage;
import fleamarket.taobao.com.xservicekit.service.ServiceGateway;
import fleamarket.taobao.com.xservicekit.service.ServiceTemplate;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class FlutterNativeViewTemplate implements PlatformView {

    /**
     * Main-looper handler handed to every callback context, so replies can be posted on the UI
     * thread.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    protected Context context;
    protected String viewType;
    protected int id;
    protected Object args;
    protected View view;
    protected INativeView nativeView;
    protected FlutterNativePluginChannel nativePluginChannel;
    protected ViewChannelService viewChannelService;
    protected FlutterNativeViewChannel flutterNativeViewChannel;

    public FlutterNativeViewTemplate(FlutterNativePluginChannel nativePluginChannel) {
        this.context = nativePluginChannel.getContext();
        this.nativePluginChannel = nativePluginChannel;
    }

    public void init(String viewType, int id, Object args, Function<INativeViewChannel, INativeView> nativeViewBuilder) {
        this.viewType = viewType;
        this.id = id;
        this.args = args;
        // The id keeps the name unique per view instance; for example, type "map" with id 3 gives
        // "view:map_3".
        this.viewChannelService = new ViewChannelService("view:" + viewType + "_" + id);
        ServiceGateway.sharedInstance().addService(viewChannelService);
        this.flutterNativeViewChannel = new FlutterNativeViewChannel(viewChannelService, this.nativePluginChannel);
        nativeView = nativeViewBuilder.apply(flutterNativeViewChannel);
    }

    @Override
    public View getView() {
        // The view is created on the first call only. Later calls return the same instance, and
        // properties from args are applied just that once.
        if (view == null) {
            view = nativeView.createView();
            if (args != null) {
                // A non-null args must be a Map with String keys; any other type fails this cast
                // with a ClassCastException.
                nativeView.updateProperties((Map<String, Object>) args);
            }
        }
        return view;
    }

    @Override
    public void onFlutterViewAttached(View flutterView) {

    }

    @Override
    public void onFlutterViewDetached() {

    }

    @Override
    public void dispose() {
        ServiceGateway.sharedInstance().removeService(viewChannelService);
    }

    public boolean onDispatch(String name, Object args, MessageResult result) {
        try {
            FlutterCallbackContext callbackContext = new FlutterCallbackContext(result, uiHandler);
            nativeView.exec(name, args, callbackContext);
        } catch (Throwable e) {
            e.printStackTrace();
            result.error("exec_error", e.getMessage(), null);
        }
        return true;
    }

    protected class ViewChannelService extends ServiceTemplate {

        public ViewChannelService(String name) {
            super(name);
        }

        @Override
        protected void onDispatch(FlutterMessage msg, MessageResult result) {
            super.onDispatch(msg, result);
            // The base dispatch runs first, then the message name and arguments go to the outer
            // template's onDispatch.
            FlutterNativeViewTemplate.this.onDispatch(msg.name(), msg.arguments(), result);
        }

    }

}
