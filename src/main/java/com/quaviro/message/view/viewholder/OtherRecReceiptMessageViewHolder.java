package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.UITools;

/**
 * A received message whose sender asked for a read receipt, not opened yet: it shows only that
 * it wants a receipt. Tapping it sends the receipt and shows the message itself.
 */
public class OtherRecReceiptMessageViewHolder extends BriefMessageViewHolder {
    public OtherRecReceiptMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read();
            }
        });
    }

    @Override
    protected CharSequence getText(DMessageModel msgEntity) {
        return UITools.getLocaleTextResource(R.string.click_to_view_receipt_message);
    }

    protected void read() {
        MessageHelper.sendRecReceiptReadedInstruct(msgEntity);
        msgEntity.setPlayed(true);
        msgEntity.save();
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }
}
