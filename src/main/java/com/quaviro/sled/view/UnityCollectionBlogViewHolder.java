package com.quaviro.sled.view;

import android.content.Context;

/** A collected blog post, by its text. */
public class UnityCollectionBlogViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionBlogViewHolder(Context context) {
        super(context, 0);
    }
}
