/*
 * Shows a fixed notice for any message it is given, whatever the message holds, through the brief
 * bubble of its parent class.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;

/** A message whose type has no view here: its bubble says so. */
public class NoImplementViewHolder extends BriefMessageViewHolder {
    public NoImplementViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    protected CharSequence getText(DMessageModel msgEntity) {
        // The text comes only from a string resource, so every message bound here shows the same
        // text.
        return UITools.getString(R.string.no_implement_msg_content);
    }
}
