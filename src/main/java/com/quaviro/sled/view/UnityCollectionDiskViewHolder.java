package com.quaviro.sled.view;

import android.content.Context;

/** A collected disk share, by its name. */
public class UnityCollectionDiskViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionDiskViewHolder(Context context) {
        super(context, 0);
    }
}
