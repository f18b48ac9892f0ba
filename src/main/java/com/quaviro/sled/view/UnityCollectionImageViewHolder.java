/*
 * Shows a collected picture by the bracketed R.string.image label instead of its keyword text.
 */
package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.common.R;

/** A collected picture. */
public class UnityCollectionImageViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionImageViewHolder(Context context) {
        super(context, R.string.image);
    }
}
