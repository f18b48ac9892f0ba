package com.quaviro.message.view.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DReadReceiptMessage_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.raizlabs.android.dbflow.sql.language.Select;

/**
 * A chat message in a row that faces its sender: the other side's messages on the left with their
 * avatar and (in groups) name, the user's own on the right with the send state beside them and,
 * when a read receipt was asked for, who has read them. Subclasses put their content in with
 * setContentView and style it in initSelfAfterSetContentView / initOtherAfterSetContentView.
 */
public class MessageOrientationViewHolder extends MessageViewHolder {

    /** How the sender is shown: beside the message (Normal) or inside a full-width message (Fill). */
    public enum SenderStyle {
        Normal,
        Fill
    }

    protected boolean isReceiver;
    protected LinearLayout rowLayout;
    protected ImageView avatarView;
    protected TextView nameView;
    protected LinearLayout contentLayout;
    protected View contentView;
    protected ProgressBar sendStatusSending;
    protected ImageView sendStatusFailed;
    /** Received messages: the mark that the sender wants a read receipt. */
    protected TextView recReceiptTipView;
    /** Own messages: who has read them. */
    protected TextView recReceiptTextView;

    public MessageOrientationViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter);
        this.isReceiver = isReceiver;
    }

    @Override
    public void initialize() {
        super.initialize();
        int padding = UnitConverter.dip2px(8);
        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setPadding(padding, padding, padding, padding);
        rowLayout.setGravity(isReceiver ? Gravity.START : Gravity.END);

        avatarView = new ImageView(context);
        int avatarSize = UnitConverter.dip2px(40);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(isReceiver ? Gravity.START : Gravity.END);
        column.setPadding(padding, 0, padding, 0);

        nameView = new TextView(context);
        column.addView(nameView);

        LinearLayout bubbleRow = new LinearLayout(context);
        bubbleRow.setOrientation(LinearLayout.HORIZONTAL);
        bubbleRow.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        sendStatusSending = new ProgressBar(context);
        int statusSize = UnitConverter.dip2px(20);
        sendStatusFailed = new ImageView(context);
        sendStatusFailed.setImageResource(R.drawable.chat_msg_send_fail);
        sendStatusFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isReceiver) {
            bubbleRow.addView(contentLayout, contentParams);
        } else {
            bubbleRow.addView(sendStatusSending, new LinearLayout.LayoutParams(statusSize, statusSize));
            bubbleRow.addView(sendStatusFailed, new LinearLayout.LayoutParams(statusSize, statusSize));
            bubbleRow.addView(contentLayout, contentParams);
        }
        column.addView(bubbleRow);

        recReceiptTipView = new TextView(context);
        recReceiptTipView.setText(UITools.getLocaleTextResource(R.string.need_read_receipt));
        recReceiptTipView.setVisibility(View.GONE);
        recReceiptTextView = new TextView(context);
        recReceiptTextView.setVisibility(View.GONE);
        column.addView(isReceiver ? recReceiptTipView : recReceiptTextView);

        if (isReceiver) {
            rowLayout.addView(avatarView, avatarParams);
            rowLayout.addView(column);
        } else {
            rowLayout.addView(column);
            rowLayout.addView(avatarView, avatarParams);
        }
        addContentViewToLayout(rowLayout);
    }

    /** Puts the message's own view into the bubble. */
    protected void setContentView(View view) {
        contentView = view;
        contentLayout.removeAllViews();
        contentLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentLayoutBackground();
        if (isReceiver)
            initOtherAfterSetContentView();
        else
            initSelfAfterSetContentView();
    }

    public View getContentView() {
        return contentView;
    }

    protected void setContentLayoutBackground() {
    }

    /** Styles the content of the user's own messages. */
    protected void initSelfAfterSetContentView() {
    }

    /** Styles the content of the other side's messages. */
    protected void initOtherAfterSetContentView() {
    }

    protected SenderStyle getSenderStyle() {
        return SenderStyle.Normal;
    }

    @Override
    protected void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        if (getSenderStyle() == SenderStyle.Fill) {
            avatarView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            ModuleApiManager.getContactApi().setAvatar(avatarView, msgEntity.getFromType(), msgEntity.getFromId(), msgEntity.getFromName());
            nameView.setText(msgEntity.getFromName());
            // Names tell the members of a group apart; a one-to-one chat needs none.
            boolean isGroup = msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP || msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG;
            nameView.setVisibility(isReceiver && isGroup ? View.VISIBLE : View.GONE);
        }
        if (isReceiver)
            setMessageEntityOnOther();
        else
            setMessageEntityOnSelf();
    }

    protected void setMessageEntityOnOther() {
        recReceiptTipView.setVisibility(msgEntity.isNeedReadReceipt() ? View.VISIBLE : View.GONE);
    }

    /** Own messages: send state (1 sending, 2 failed, 3 sent) and read receipt. */
    protected void setMessageEntityOnSelf() {
        sendStatusSendingInvisible();
        sendStatusFailedInvisible();
        if (msgEntity.getSendStatus() == 1)
            sendStatusSending.setVisibility(View.VISIBLE);
        else if (msgEntity.getSendStatus() == 2)
            sendStatusFailed.setVisibility(View.VISIBLE);
        setRecReceiptView();
    }

    protected void sendStatusSendingInvisible() {
        sendStatusSending.setVisibility(View.INVISIBLE);
    }

    protected void sendStatusFailedInvisible() {
        sendStatusFailed.setVisibility(View.GONE);
    }

    /**
     * For a sent message that asked for a read receipt: read or not in a one-to-one chat; in a group
     * how many members have not read it yet, or that all have.
     */
    protected void setRecReceiptView() {
        if (!msgEntity.isNeedReadReceipt() || msgEntity.getSendStatus() != 3) {
            recReceiptTextView.setVisibility(View.GONE);
            return;
        }
        String text;
        if (msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
            long unread = new Select(com.raizlabs.android.dbflow.sql.language.Method.count())
                    .from(DReadReceiptMessage.class)
                    .where(DReadReceiptMessage_Table.msgId.eq(msgEntity.getMsgId()))
                    .and(DReadReceiptMessage_Table.isReaded.eq(false))
                    .count();
            text = unread == 0 ? getAllReadedString() : StringUtil.format(getUnreadedPersonCountString(), unread);
        } else {
            text = msgEntity.getReceiptStatus() == DMessageModel.READ_ON_SCREEN ? getReadedString() : getUnreadedString();
        }
        recReceiptTextView.setText(text);
        recReceiptTextView.setVisibility(View.VISIBLE);
    }

    protected String getUnreadedString() {
        return UITools.getString(R.string.unread);
    }

    protected String getReadedString() {
        return UITools.getString(R.string.readed);
    }

    protected String getAllReadedString() {
        return UITools.getString(R.string.all_readed);
    }

    protected String getUnreadedPersonCountString() {
        return UITools.getString(R.string.unread_person_count);
    }

    /** A received message that asked for a read receipt counts as read once the user opened it. */
    protected void sendReadedWhenReceiver() {
        if (isReceiver && msgEntity != null && msgEntity.isNeedReadReceipt())
            MessageHelper.sendRecReceiptReadedInstruct(msgEntity);
    }

    @Override
    public void setOnlyContentStyle() {
        super.setOnlyContentStyle();
        avatarView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        sendStatusSending.setVisibility(View.GONE);
        sendStatusFailed.setVisibility(View.GONE);
        recReceiptTextView.setVisibility(View.GONE);
        recReceiptTipView.setVisibility(View.GONE);
    }
}
