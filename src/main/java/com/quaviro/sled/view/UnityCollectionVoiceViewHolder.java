/*
 * Shows a collected voice message by the bracketed R.string.voice label instead of its keyword
 * text.
 */
package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.common.R;

/** A collected voice message. */
public class UnityCollectionVoiceViewHolder extends UnityCollectionBriefViewHolder {
    public UnityCollectionVoiceViewHolder(Context context) {
        super(context, R.string.voice);
    }
}
