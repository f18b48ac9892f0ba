package com.quaviro.sled.module;

import android.widget.ImageView;

/**
 * A selector entry that draws its own avatar in the selected bar of a selector.
 */
public interface ISelectModel {
    void setAvatar(ImageView imageView);
}
