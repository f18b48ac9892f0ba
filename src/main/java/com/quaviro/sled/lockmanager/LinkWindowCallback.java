/*
 * The wrapper is built around a window's existing Window.Callback and a touch function.
 * dispatchTouchEvent asks the function first; each other Window.Callback method passes its
 * arguments straight to the wrapped callback and returns its result, so apart from touches the
 * window behaves as before. The wrapped callback is called without a null check, so it must not be
 * null.
 */
package com.quaviro.sled.lockmanager;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.quaviro.sled.util.Method;

/**
 * Wraps a window's callback to see every touch first: the touch listener runs before the
 * window's own handling and consumes the touch when it answers true.
 */
public class LinkWindowCallback implements Window.Callback {
    /**
     * The callback the window had before; every event the touch function does not consume ends up
     * here.
     */
    protected final Window.Callback callback;
    /**
     * Called with each touch event; true consumes it, and false or null passes it on.
     */
    protected final Method.Func1<MotionEvent, Boolean> onTouch;

    public LinkWindowCallback(Window.Callback callback, Method.Func1<MotionEvent, Boolean> onTouch) {
        this.callback = callback;
        this.onTouch = onTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The function sees each event before any view does, so it can watch a gesture's
        // ACTION_DOWN and still let it through by answering false.
        Boolean consumed = onTouch.invoke(event);
        // A null answer counts as false, and checking it first avoids unboxing null.
        if (consumed != null && consumed)
            return true;
        return callback.dispatchTouchEvent(event);
    }

    /**
     * Key events are not shown to the touch function; only touch events are intercepted.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) { return callback.dispatchKeyEvent(event); }

    @Override public boolean dispatchKeyShortcutEvent(KeyEvent event) { return callback.dispatchKeyShortcutEvent(event); }

    /**
     * Trackball and generic motion events also skip the touch function, although they are
     * MotionEvents too.
     */
    @Override public boolean dispatchTrackballEvent(MotionEvent event) { return callback.dispatchTrackballEvent(event); }

    @Override public boolean dispatchGenericMotionEvent(MotionEvent event) { return callback.dispatchGenericMotionEvent(event); }

    @Override public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) { return callback.dispatchPopulateAccessibilityEvent(event); }

    /**
     * Panel and menu calls pass on with their results, so options menus keep working as they did
     * without the wrapper.
     */
    @Override public View onCreatePanelView(int featureId) { return callback.onCreatePanelView(featureId); }

    @Override public boolean onCreatePanelMenu(int featureId, Menu menu) { return callback.onCreatePanelMenu(featureId, menu); }

    @Override public boolean onPreparePanel(int featureId, View view, Menu menu) { return callback.onPreparePanel(featureId, view, menu); }

    @Override public boolean onMenuOpened(int featureId, Menu menu) { return callback.onMenuOpened(featureId, menu); }

    @Override public boolean onMenuItemSelected(int featureId, MenuItem item) { return callback.onMenuItemSelected(featureId, item); }

    /**
     * Window attribute and content changes pass on, so the wrapped callback still learns of layout
     * changes.
     */
    @Override public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) { callback.onWindowAttributesChanged(attrs); }

    @Override public void onContentChanged() { callback.onContentChanged(); }

    /**
     * Focus, attach and detach notices pass on unchanged.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) { callback.onWindowFocusChanged(hasFocus); }

    @Override public void onAttachedToWindow() { callback.onAttachedToWindow(); }

    @Override public void onDetachedFromWindow() { callback.onDetachedFromWindow(); }

    @Override public void onPanelClosed(int featureId, Menu menu) { callback.onPanelClosed(featureId, menu); }

    @Override public boolean onSearchRequested() { return callback.onSearchRequested(); }

    /**
     * This overload and the two-argument onWindowStartingActionMode belong to later platform
     * levels and forward the same way as the older ones.
     */
    @Override public boolean onSearchRequested(SearchEvent searchEvent) { return callback.onSearchRequested(searchEvent); }

    @Override public ActionMode onWindowStartingActionMode(ActionMode.Callback modeCallback) { return callback.onWindowStartingActionMode(modeCallback); }

    @Override public ActionMode onWindowStartingActionMode(ActionMode.Callback modeCallback, int type) { return callback.onWindowStartingActionMode(modeCallback, type); }

    /**
     * Action mode start and finish pass on, so text selection bars behave as before.
     */
    @Override public void onActionModeStarted(ActionMode mode) { callback.onActionModeStarted(mode); }

    @Override public void onActionModeFinished(ActionMode mode) { callback.onActionModeFinished(mode); }
}
