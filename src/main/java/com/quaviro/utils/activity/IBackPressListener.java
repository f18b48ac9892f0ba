package com.quaviro.utils.activity;

/**
 * A fragment that handles the back key itself; true means it was handled.
 */
public interface IBackPressListener {
    boolean onBackPress();
}
