package com.quaviro.sled.view.extend.itemview;

import android.view.View;

/**
 * An entry of an extension menu (EMenuView), built from one "item" element of the configuration.
 */
public interface IItemView {
    /** The view that shows the entry in the menu. */
    View getView();
}
