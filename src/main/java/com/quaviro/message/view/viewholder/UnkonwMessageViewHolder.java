package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;

/** A message of a type this version cannot show, as the "not supported, please upgrade" notice. */
public class UnkonwMessageViewHolder extends ControlMessageViewHolder {
    public UnkonwMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    protected CharSequence getText(DMessageModel msgEntity) {
        return UITools.getString(R.string.no_implement_msg_content);
    }
}
