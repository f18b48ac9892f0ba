// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;

import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    public static final String BUNDLE_URL = "bundleUrl";
    private static final String TAG = "WXSDKInstance";
    private static final AtomicInteger instanceIds = new AtomicInteger(1);

    private final Context context;
    private final String instanceId;
    private RenderContainer renderContainer;
    private IWXRenderListener renderListener;
    private boolean trackComponent;
    private String bundleUrl;

    public WXSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(instanceIds.getAndIncrement());
        WXModuleManager.registerInstance(this);
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setRenderContainer(RenderContainer renderContainer) {
        this.renderContainer = renderContainer;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void setTrackComponent(boolean trackComponent) {
        this.trackComponent = trackComponent;
    }

    /** There is no script engine to run the bundle: the listener hears that the page cannot render. */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        bundleUrl = options != null && options.get(BUNDLE_URL) != null ? options.get(BUNDLE_URL).toString() : pageName;
        notRendered();
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        bundleUrl = url;
        notRendered();
    }

    private void notRendered() {
        if (renderListener != null) {
            renderListener.onException(this, "-1", "no script engine: " + bundleUrl + " not rendered");
        }
    }

    /** Events for page scripts: with no script engine they are only logged. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        WXLogUtils.d(TAG, "globalEvent " + eventName + " " + params);
    }

    public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
        WXLogUtils.d(TAG, "moduleEvent " + eventName + " " + params);
    }

    public void onActivityCreate() {
        WXModuleManager.onActivityCreate(instanceId);
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    /** The instance's modules see the result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WXModuleManager.onActivityResult(instanceId, requestCode, resultCode, data);
    }

    /** The instance's modules are destroyed with it. */
    public void onActivityDestroy() {
        WXModuleManager.destroyInstanceModules(instanceId);
    }
}
