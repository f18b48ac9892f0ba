package com.quaviro.sled.fragment;

import android.app.Activity;

import com.quaviro.sled.activity.TabActivity;

/**
 * A fragment that can be one tab of the home screen. Inside the tab host it runs in TAB mode;
 * opened on its own screen it runs in NORMAL mode.
 */
public abstract class TabItemFragment extends CMBaseFragment {

    @Override
    public void onAttach(Activity activity) {
        mode = activity instanceof TabActivity ? Mode.TAB : Mode.NORMAL;
        super.onAttach(activity);
    }

    /** Called when the user taps this fragment's tab in the tab bar; subclasses reset their state here. */
    public void onTouchInTab() {
    }
}
