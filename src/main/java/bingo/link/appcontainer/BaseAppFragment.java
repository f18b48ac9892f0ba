/*
 * Abstract fragment base for app pages, giving subclasses a FrameLayout root field.
 */
package bingo.link.appcontainer;

import android.widget.FrameLayout;

import com.quaviro.sled.fragment.CMBaseFragment;

/**
 * 在工作台中承载App页面的fragment基类。
 */
public abstract class BaseAppFragment extends CMBaseFragment {
    protected FrameLayout rootView;
}
