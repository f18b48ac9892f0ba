/*
 * Shows a received delete-after-read message as a tappable cell. A tap saves a
 * DeleteAfterReadMessageModel holding the message id, sends a read receipt, and opens
 * DeleteAfterReadMessageFragment in a NormalFragmentActivity with the message as the "msg" extra.
 * When that screen returns, the cell calls deleteMessage() 200 ms later on the UI handler.
 * Forwarding is removed from the long-press menu, and menu mode and select mode are both refused.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.fragment.DeleteAfterReadMessageFragment;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DeleteAfterReadMessageModel;
import com.quaviro.sled.msgctr.MessageHelper;

import java.util.List;

public class OtherDeleteAfterReadMessageViewHolder extends MessageOrientationViewHolder{

    public OtherDeleteAfterReadMessageViewHolder(View convertView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(convertView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = layoutInflater.inflate(R.layout.chat_msg_other_delete_after_read, null);
        setContentView(view);
        // A long press still goes to the default context-menu handling, while a plain tap consumes
        // the message through read().
        view.setOnLongClickListener(new DefaultLongClickListener());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read();
            }
        });
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> menuItemList = super.getContextMenuItemList();
        // Drops the forward entry from the inherited list; the removal only takes effect if
        // getLongClickMenuForward() returns an object equal to the one the base list contains.
        menuItemList.remove(getLongClickMenuForward());
        return menuItemList;
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
    }

    protected void read(){
        // The read mark is saved and the receipt sent before the viewing screen opens, so both
        // happen even if that screen is closed at once.
        DeleteAfterReadMessageModel deleteAfterReadMessageModel = new DeleteAfterReadMessageModel();
        deleteAfterReadMessageModel.setMsgId(msgEntity.getMsgId());
        deleteAfterReadMessageModel.save();
        MessageHelper.sendRecReceiptReadedInstruct(msgEntity);
        // The cast requires the holder's context to be a BaseActivity, whose callback form of
        // startActivityForResult is used below; any other context throws ClassCastException.
        BaseActivity baseActivity = (BaseActivity) context;
        Intent intent = NormalFragmentActivity.makeIntent(context, DeleteAfterReadMessageFragment.class);
        intent.putExtra("msg", msgEntity);
        baseActivity.startActivityForResult(intent, baseActivity.new ActivityResultAction(){
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                BaseApplication.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteMessage();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected boolean canOpenMenuMode() {
        return false;
    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }
}
