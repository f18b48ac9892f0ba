package com.quaviro.sled.view;

import android.content.Context;

/** A collected link, by its title. */
public class UnityCollectionHrefViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionHrefViewHolder(Context context) {
        super(context, 0);
    }
}
