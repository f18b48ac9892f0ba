package com.quaviro.sled.view;

import android.content.Context;

/** A collected location, by its address. */
public class UnityCollectionLocationViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionLocationViewHolder(Context context) {
        super(context, 0);
    }
}
