/*
 * Shows a collected file by the bracketed R.string.file label instead of its keyword text.
 */
package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.common.R;

/** A collected file. */
public class UnityCollectionFileViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionFileViewHolder(Context context) {
        super(context, R.string.file);
    }
}
