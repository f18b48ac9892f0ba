/*
 * Shows a collected video by the bracketed R.string.video label instead of its keyword text.
 */
package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.common.R;

/** A collected video. */
public class UnityCollectionVideoViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionVideoViewHolder(Context context) {
        super(context, R.string.video);
    }
}
