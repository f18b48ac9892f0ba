package com.quaviro.sled.fragment;

/**
 * A fragment opened by TargetScrollToTopActivity that wants to know when the opening scroll has
 * ended.
 */
public interface ITargetScrollToTopFragment {
    void onScrollEnd();
}
