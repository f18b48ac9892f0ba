package com.quaviro.sled.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quaviro.sled.BaseApplication;

/**
 * Soft keyboard helpers around the system input method service.
 */
public class InputMethodManager {

    public static android.view.inputmethod.InputMethodManager getInputMethodManager() {
        return (android.view.inputmethod.InputMethodManager) BaseApplication.Instance
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the keyboard from the activity on top.
     */
    public static void hideSoftInputFromWindow() {
        hideSoftInputFromWindow(BaseApplication.currentActivity);
    }

    /**
     * Hides the keyboard from the window of context when it is an activity.
     */
    public static void hideSoftInputFromWindow(Context context) {
        if (!(context instanceof Activity))
            return;
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null)
            view = activity.getWindow().getDecorView();
        if (view != null)
            getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Gives view the focus and shows the keyboard for it.
     */
    public static void showSoftInput(View view) {
        if (view == null)
            return;
        view.requestFocus();
        getInputMethodManager().showSoftInput(view, 0);
    }
}
