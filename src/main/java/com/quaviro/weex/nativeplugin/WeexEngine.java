/*
 * Wires the Weex runtime into the host plugin framework. initialize builds an InitConfig with
 * image, HTTP, drawable and WebSocket adapters and lets an optional static hook adjust it. It then
 * starts the SDK and registers the channel and STOMP modules, a "web" component, each native view
 * builder from NativeViewManager, the extra registrations from WeexRegisterLoader, and BindingX.
 * createEngineFragment hands each entry to a WeexFragment. openDebugMode scans a QR code to point
 * the SDK at a remote devtool proxy and reload it.
 */
package com.quaviro.weex.nativeplugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewManager;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.ActivityResultAction;
import com.quaviro.utils.activity.IActivityResultActionManager;
import com.quaviro.weex.httpadapter.OkHttpAdapter;
import com.quaviro.weex.imageadapter.DrawableLoader;
import com.quaviro.weex.imageadapter.ImageAdapter;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.quaviro.weex.nativeplugin.view.ComponentTemplateAllocatee;
import com.quaviro.weex.view_extra.WXWebExtra;
import com.quaviro.weex.wsadapter.raw.DefaultWebSocketAdapterFactory;
import com.quaviro.weex.wsadapter.stomp.StompWsModule;
import com.quaviro.zxing.CaptureActivity;
import com.google.common.base.Function;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class WeexEngine implements IEngine {
    /**
     * Optional hook that receives the config builder before the SDK starts, so it only takes
     * effect if assigned before initialize; anything it throws is printed and startup continues
     * with the builder as it stands.
     */
    public static Method.Action1<InitConfig.Builder> weexInitConfigBuilderSetting = null;

    @Override
    public EntryInfo.Engine getEngineType() {
        return EntryInfo.Engine.weex;
    }

    @Override
    public void initialize(Application app) {
        try {
            InitConfig.Builder initConfigBuilder = new InitConfig.Builder()
                    .setImgAdapter(new ImageAdapter())
                    .setHttpAdapter(new OkHttpAdapter())
                    .setDrawableLoader(new DrawableLoader())
                    .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory());

            // Runs after the default adapters are set, so the hook can replace any of them.
            if (weexInitConfigBuilderSetting != null) {
                try {
                    weexInitConfigBuilderSetting.invoke(initConfigBuilder);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // initialize catches only WXException; a RuntimeException from
            // WeexRegisterLoader.loadExtra further down is not caught here and leaves this method.
            WXSDKEngine.initialize(app, initConfigBuilder.build());

            // WeexFragment.load checks for a module with this exact name and calls its "init"
            // method, so the two names must stay the same.
            WXSDKEngine.registerModule("nativePluginChannel", WeexNativePluginChannel.class);
            WXSDKEngine.registerModule("StompWs", StompWsModule.class);

            WXSDKEngine.registerComponent("web", WXWebExtra.class);

            registViewTypes();

            // buildInstance uses a registered loader builder when one yields a loader, otherwise
            // the base WeexRegisterLoader.
            WeexRegisterLoader.buildInstance().loadExtra(app);

            BindingX.register();

        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HostFragment createEngineFragment(EntryInfo entryInfo) {
        WeexFragment fragment = new WeexFragment();
        fragment.setEntryInfo(entryInfo);
        return fragment;
    }

    @Override
    public IService createEngineService() {
        // No background service exists for this engine, so callers receive null.
        return null;
    }

    @Override
    public void openDebugMode(Context context, IActivityResultActionManager activityResultActionManager) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.setAction("com.quaviro.zxing.client.android.SCAN");
        activityResultActionManager.startActivityForResult(intent, new ActivityResultAction(activityResultActionManager) {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // -1 is Activity.RESULT_OK, so a cancelled or failed scan does nothing.
                if (-1 == resultCode) {
                    String result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        Uri content_url = Uri.parse(result);
                        // Only the "_wx_devtool" query parameter of the scanned URI is kept; if
                        // the URI lacks it, the proxy URL becomes null while the connectable flag
                        // is still set.
                        WXEnvironment.sRemoteDebugProxyUrl = content_url.getQueryParameter("_wx_devtool");
                        WXEnvironment.sDebugServerConnectable = true;
                        // Reloading makes the SDK pick up the new debug proxy settings.
                        WXSDKEngine.reload();
                        Toast.makeText(context, "devtool", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "抱歉,什么都没扫描到", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Turns each registered native view builder into a Weex component class through
     * ComponentTemplateAllocatee and registers it under the same name; a failure for one entry is
     * printed and the loop moves on to the next.
     */
    protected static void registViewTypes() {
        for (Map.Entry<String, Function<INativeViewChannel, INativeView>> entry : NativeViewManager.getRegistNativeViewBuilderMap().entrySet()) {
            Class<? extends WXComponent> componentCls = ComponentTemplateAllocatee.alloc(entry.getKey(), entry.getValue());
            try {
                WXSDKEngine.registerComponent(entry.getKey(), componentCls);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
