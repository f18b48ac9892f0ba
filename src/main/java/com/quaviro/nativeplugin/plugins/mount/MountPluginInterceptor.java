/*
 * Serves plugins that pages implement. snapshotPlugin stores a plugin code with an entry built
 * from a URL and an engine. getPluginHandler wraps a stored entry in a handler, and requirePlugin
 * first downloads and installs the plugin package when nothing is stored. Running an action opens
 * the stored entry page with the action and params as arguments and passes that page's activity
 * result to the caller's callback.
 */
package com.quaviro.nativeplugin.plugins.mount;

import android.content.Intent;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.IPluginHandler;
import com.quaviro.nativeplugin.plugins.IPluginInterceptor;
import com.quaviro.nativeplugin.plugins.MainEntryPlugin;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.extensions.RxHelper;

/**
 * 挂载插件：由页面实现的插件。页面经"snapshot"登记插件编码与其入口页，之后对该插件的调用
 * 打开入口页（参数action、params），入口页setResult的结果即调用结果。
 */
public class MountPluginInterceptor implements IPluginInterceptor {
    /**
     * Static, so every interceptor instance and channel share it. A later snapshot for the same
     * code replaces the earlier one.
     */
    protected static final Map<String, EntryInfo> snapshots = new ConcurrentHashMap<>();

    @Override
    public IPluginHandler getPluginHandler(INativePluginChannel nativePluginChannel, String pluginCode) {
        EntryInfo entryInfo = snapshots.get(pluginCode);
        return entryInfo == null ? null : new MountPluginHandler(nativePluginChannel, entryInfo);
    }

    /**
     * 未登记的插件先按插件信息装好插件包（插件包中的入口页由它自己登记）
     */
    @Override
    public IPluginHandler requirePlugin(INativePluginChannel nativePluginChannel, String pluginCode, String versionCode) throws Throwable {
        IPluginHandler pluginHandler = getPluginHandler(nativePluginChannel, pluginCode);
        if (pluginHandler != null) return pluginHandler;
        PluginModel pluginModel = AppDataServiceApi.getInstance().getPluginInfo(pluginCode, versionCode);
        // With no plugin info for this code and version there is nothing to install, so the plugin
        // stays unknown.
        if (pluginModel == null) return null;
        PluginInstaller installer = PluginInstaller.getInstance();
        if (!installer.isAvailable(nativePluginChannel.getContext(), pluginModel, null)) {
            // Install runs through runSync with progress ignored, and the plugin model is saved
            // only once that call returns.
            RxHelper.runSync(installer.install(nativePluginChannel.getContext(), pluginModel), progress -> {
            });
            pluginModel.save();
        }
        // A handler appears here only if the installed package has registered its entry page by
        // now. A package that was already available but never registered also ends here with null.
        return getPluginHandler(nativePluginChannel, pluginCode);
    }

    @Override
    public void snapshotPlugin(INativePluginChannel nativePluginChannel, String pluginCode, EntryInfo.Engine engine, String snapshotUrl, ICallbackContext callbackContext) {
        EntryInfo entryInfo = EntryInfo.parseUri(null, snapshotUrl);
        // The engine comes from the argument and replaces whatever parsing gave.
        entryInfo.setEngine(engine);
        snapshots.put(pluginCode, entryInfo);
        callbackContext.success();
    }

    public static class MountPluginHandler implements IPluginHandler {
        protected INativePluginChannel nativePluginChannel;
        protected EntryInfo snapshot;

        public MountPluginHandler(INativePluginChannel nativePluginChannel, EntryInfo snapshot) {
            this.nativePluginChannel = nativePluginChannel;
            this.snapshot = snapshot;
        }

        @Override
        public void exec(String action, Object params, ICallbackContext callbackContext) throws Throwable {
            // Each call parses a fresh entry from the stored entry point, so the action and params
            // added below never pile up on the shared snapshot.
            EntryInfo entryInfo = EntryInfo.parseUri(null, snapshot.getEntryPoint());
            entryInfo.setEngine(snapshot.getEngine());
            entryInfo.addArgument("action", action);
            entryInfo.addArgument("params", params);
            Intent intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod().invoke(nativePluginChannel.getActivity(), entryInfo);
            // The intercept is added before the activity starts, so the entry page's result
            // reaches this call's callback.
            nativePluginChannel.addActivityResultIntercept(MainEntryPlugin.createActivityCallbackIntercept(callbackContext));
            nativePluginChannel.getActivity().startActivityForResult(intent, 0);
        }

        @Override
        public void destroy() {
        }
    }
}
