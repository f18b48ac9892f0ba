/*
 * Implements the Flutter engine for the host's engine abstraction. Initialisation always runs on
 * the main thread. It loads Flutter, then, in SINGLE mode, sets up FlutterBoost with a router that
 * turns Flutter page requests into host activities. It also sets up a lifecycle listener that
 * registers plugins and native views once the engine exists. State is held in static fields (app,
 * the listener hook, the shared plugin channel), so every instance sees the same values. Fragments
 * for pages come from SingleInstanceFlutterFragment after the entry point's query string is
 * stripped.
 */
package com.quaviro.flutter.nativeplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;
import com.quaviro.flutter.nativeplugin.service.FlutterService;
import com.quaviro.flutter.nativeplugin.singlemode.SingleInstanceFlutterFragment;
import com.quaviro.nativeplugin.EnginePlugin;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.utils.Util;
import com.quaviro.utils.activity.ActivityLifecycleMonitor;
import com.quaviro.utils.activity.IActivityResultActionManager;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.idlefish.flutterboost.Platform;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.view.FlutterMain;

import java.util.Map;

public class FlutterEngine implements IEngine {
    public static final InstanceMode INSTANCE_MODE = InstanceMode.SINGLE;
    protected static FlutterNativePluginChannel nativePluginChannel;

    public enum InstanceMode {SINGLE, MULTIPLE}


    @Override
    public EntryInfo.Engine getEngineType() {
        return EntryInfo.Engine.flutter;
    }

    @Override
    public void initialize(Application app) {
        // Off the main thread, the work is posted to the main looper, so this method can return
        // before initialisation has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initializeOnMain(app);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> initializeOnMain(app));
        }
    }

    protected static Application app;

    public void initializeOnMain(Application app) {
        FlutterEngine.app = app;
        // The loader must start before ensureInitializationComplete, which blocks until loading is
        // finished; null passes no extra engine arguments.
        FlutterMain.startInitialization(app);
        FlutterMain.ensureInitializationComplete(app, null);
        if (INSTANCE_MODE == InstanceMode.SINGLE) {
            initFlutterBoost(app);
        }

        NativePluginManager.registPluginHandlerCls("engine", EnginePlugin.class);
    }


    /**
     * Default hook: returning false from onStartActivity lets the router open the page itself, and
     * a null splash screen means none is provided.
     */
    public static class OnBoostFlutterListener {
        public boolean onStartActivity(Context context, String url, Map urlParams, int requestCode) {
            return false;
        }

        public SplashScreen provideSplashScreen() {
            return null;
        }
    }


    public static Activity activityRef;
    protected static OnBoostFlutterListener onBoostFlutterListener;

    public static void setOnBoostFlutterListener(OnBoostFlutterListener onBoostFlutterListener) {
        FlutterEngine.onBoostFlutterListener = onBoostFlutterListener;
    }

    public static OnBoostFlutterListener getOnBoostFlutterListener() {
        return onBoostFlutterListener;
    }

    protected static void initFlutterBoost(Application app) {
        INativeRouter router = new INativeRouter() {
            @Override

            public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {

                try {
                    // An empty url is ignored. A listener returning true takes over the launch,
                    // and the router stops.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    if (onBoostFlutterListener != null) {
                        if (onBoostFlutterListener.onStartActivity(context, url, urlParams, requestCode)) {
                            return;
                        }
                    }


                    // The url becomes an EntryInfo, urlParams are merged into it, and the engine
                    // is forced to flutter before the host's intent creator builds the launch
                    // intent.
                    EntryInfo entryInfo = EntryInfo.parseUri(null, url);
                    entryInfo.combineArguments(urlParams);
                    entryInfo.setEngine(EntryInfo.Engine.flutter);
                    Intent intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod().invoke(context,entryInfo);
                    // "animated" in exts defaults to true; only an explicit false adds the
                    // no-animation extra.
                    boolean animated = Util.getMapValue(exts, "animated", true);
                    if (!animated) {
                        intent.putExtra("EXTRA_ACTIVITY_NO_ANIMATION", true);
                    }
                    // An Activity context launches for a result, so requestCode can come back. Any
                    // other context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } catch (Throwable e) {
                    // Any failure while routing is only printed, so a bad url does not propagate
                    // out of openContainer.
                    e.printStackTrace();
                }


            }
        };

        FlutterBoost.BoostLifecycleListener boostLifecycleListener = new FlutterBoost.BoostLifecycleListener() {
            @Override
            public void beforeCreateEngine() {

            }

            @Override
            public void onEngineCreated() {

                // The order matters: generated plugins are registered first, then a channel is
                // created and attached to the top activity (or the app). Native view factories are
                // registered only after that, because each factory holds this channel.
                io.flutter.embedding.engine.FlutterEngine flutterEngine = FlutterBoost.instance().engineProvider();

                DefaultPluginRegistry pluginRegistry = new DefaultPluginRegistry(flutterEngine);

                pluginRegistry.registGenerated();

                nativePluginChannel = new FlutterNativePluginChannel();
                nativePluginChannel.onAttach(ActivityLifecycleMonitor.getTopActivityOrApp(), null);
                pluginRegistry.registViews(nativePluginChannel);

            }

            @Override
            public void onPluginsRegistered() {

            }

            @Override
            public void onEngineDestroy() {

            }
        };


        // The engine starts when any activity is created, views render through texture mode, and
        // plugin registration is left to the lifecycle listener.
        Platform platform =
                new FlutterBoost.ConfigBuilder(app, router)
                        .isDebug(true)
                        .whenEngineStart(FlutterBoost.ConfigBuilder.ANY_ACTIVITY_CREATED)
                        .renderMode(FlutterView.RenderMode.texture)
                        .lifecycleListener(boostLifecycleListener)//引擎创建后自行注册插件
                        .build();

        FlutterBoost.instance().init(platform);

        // Once the boost plugin channel is registered, the static channel is replaced by a new
        // one, with no onAttach call here. Whichever of this callback and onEngineCreated runs
        // last decides what getNativePluginChannel returns.
        FlutterBoostPlugin.addActionAfterRegistered(new FlutterBoostPlugin.ActionAfterRegistered() {
            @Override
            public void onChannelRegistered(FlutterBoostPlugin channel) {
                FlutterNativePluginChannel nativePluginChannel = new FlutterNativePluginChannel();
                FlutterEngine.nativePluginChannel = nativePluginChannel;

            }
        });


    }

    /**
     * Null until one of the two boost callbacks has assigned the channel.
     */
    public static FlutterNativePluginChannel getNativePluginChannel() {
        return nativePluginChannel;
    }


    @Override
    public void openDebugMode(Context context, IActivityResultActionManager activityResultActionManager) {


    }

    @Override
    public IHostFragment createEngineFragment(EntryInfo entryInfo) {
        // The query part is dropped from the entry point, for example "home/page?id=1" becomes
        // "home/page". The split uses a character class because a bare ? is a regex quantifier.
        if (!TextUtils.isEmpty(entryInfo.getEntryPoint()) && entryInfo.getEntryPoint().contains("?")) {
            entryInfo.setEntryPoint(entryInfo.getEntryPoint().split("[?]")[0]);
        }

        IHostFragment fragment = null;
        if (INSTANCE_MODE == InstanceMode.MULTIPLE) {
        } else {
            // With INSTANCE_MODE fixed at SINGLE, every fragment comes from here.
            SingleInstanceFlutterFragment singleFragment = SingleInstanceFlutterFragment.createFragment(entryInfo);
            fragment = singleFragment;
        }
        return fragment;

    }

    @Override
    public IService createEngineService() {
        // Each call returns a new FlutterService.
        return new FlutterService();
    }


}
