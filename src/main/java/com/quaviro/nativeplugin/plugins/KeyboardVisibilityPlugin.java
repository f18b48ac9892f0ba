/*
 * Infers whether the soft keyboard is showing by watching layout changes of the activity's content
 * view, and reports each change to the page as a global event. init registers the plugin as a
 * lifecycle observer. ON_CREATE then adds the layout listener and ON_DESTROY removes it.
 * onGlobalLayout compares the visible window frame with the root view height and fires
 * "keyboardVisibilityChanged" with an isVisible flag. It fires only when the result differs from
 * the stored field, which starts false. hideKeyboard hides the input method for the current
 * activity.
 */
package com.quaviro.nativeplugin.plugins;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 1.exec('hideKeyboard')
 * 2.listen('keyboardVisibilityChanged')
 */
@NativePluginHandlerRegister(pluginName = KeyboardVisibilityPlugin.PLUGIN_CODE)
public class KeyboardVisibilityPlugin extends PluginHandlerAbstract implements LifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {
    public static final String PLUGIN_CODE = "keyboardVisibility";

    @Override
    public void init() {
        super.init();
        // Without this registration the ON_CREATE and ON_DESTROY callbacks never run, so the
        // layout listener is never attached.
        nativePluginChannel.addLifecycleObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        View mainView = getMainView();
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        View mainView = getMainView();
        if (mainView != null) {
            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    protected View getMainView() {
        // Uses the first child of the framework content container, which is the root of the layout
        // the activity set.
        return ((ViewGroup) this.getActivity().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Last reported state, shared between layout passes so that only transitions are fired.
     */
    boolean isVisible;

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        View mainView = getMainView();
        mainView.getWindowVisibleDisplayFrame(r);
        double screenHeight = mainView.getRootView().getHeight();
        // Visible height as a fraction of the root height. For example, 1400 / 2000 = 0.7, which
        // counts as keyboard shown, while 1900 / 2000 = 0.95 counts as hidden. A zero height
        // yields 1, which reads as hidden.
        double heightDiff = screenHeight > 0 ? r.height() / screenHeight : 1d;
        boolean isVisible = heightDiff < 0.85;
        if (isVisible != this.isVisible) {
            this.isVisible = isVisible;
            Map<String, Object> data = new HashMap<>();
            data.put("isVisible", isVisible);
            nativePluginChannel.fireGlobalEvent("keyboardVisibilityChanged", data);
        }
    }

    @NativeMethod
    public void hideKeyboard(Map<String, Object> params, ICallbackContext callbackContext) {
        InputMethodManager.hideSoftInputFromWindow(this.getActivity());
        callbackContext.success();
    }
}
