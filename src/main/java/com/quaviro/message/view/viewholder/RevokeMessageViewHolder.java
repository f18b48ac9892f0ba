/*
 * Shows that a message was withdrawn by filling the sender's name into a localized template.
 * Unlike the brief holders, it is built without a receiver or sender side.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/** A group member's revoke of a message (type 67), shown as "withdrawn by" its sender. */
public class RevokeMessageViewHolder extends ControlMessageViewHolder {
    public RevokeMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    protected CharSequence getText(DMessageModel msgEntity) {
        // The sender's name fills the template's placeholder through StringUtil.format.
        return StringUtil.format(UITools.getLocaleTextResource(R.string.msg_has_withdrawn_by_who), msgEntity.getFromName());
    }
}
