/*
 * Shows a contact card message as an avatar, a name and a short type label taken from the card
 * content, at a width tied to the screen. Tapping opens the card screen that matches the card
 * type, and long press uses the shared long-click handler. The long-press menu swaps forwarding
 * for reply, and select mode is off.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.CardMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UnitConverter;

import java.util.List;

public class CardMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {

	protected CardMessageContent messageContent;
	protected ImageView photoView;
	protected TextView nameView;
	protected TextView typeView;
	protected View cardMessageContentRootView;

	public CardMessageViewHolder(View convertView,
			final ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(convertView, adapter, isReceiver);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		View view = layoutInflater.inflate(R.layout.chat_msg_content_card, null);
		photoView = (ImageView)view.findViewById(R.id.photo_view);
		nameView = (TextView)view.findViewById(R.id.name_view);
		typeView = (TextView)view.findViewById(R.id.type_view);
		// The card's root is kept so its width can be set on each bind.
		cardMessageContentRootView = view.findViewById(R.id.card_message_content_root);
		setContentView(view);
		view.setOnClickListener(this);
		view.setOnLongClickListener(defaultLongClickListener);
	}
	
	@Override
	protected void initSelfAfterSetContentView() {
		super.initSelfAfterSetContentView();
		contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
	}
	
	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		
		messageContent = (CardMessageContent)msgEntity.getMessageContent();
		// The avatar is looked up by the card's own type, id and name, not by the message sender.
		ModuleApiManager.getContactApi().setAvatar(photoView, messageContent.getCardType(), messageContent.getCardId(), messageContent.getCardName());
		nameView.setText(messageContent.getCardName());
		typeView.setText(messageContent.getTypeBrief());

		ViewGroup.LayoutParams layoutParams = cardMessageContentRootView.getLayoutParams();
		// 62% of the screen width, truncated: a 1080px screen gives 669px.
		layoutParams.width = (int) (UnitConverter.getScreenWidth() * 0.62);

		cardMessageContentRootView.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (messageContent.getCardType()) {
			// 个人名片
			case 1:
				ModuleApiManager.getContactApi().startContactUserCardActivity(context, messageContent.getCardId());
				break;
			case 2:
			// 群名片
				ModuleApiManager.getContactApi().startContactGroupCardActivity(context, messageContent.getCardId());
				break;
			case 4:
			// 组织名片
				ModuleApiManager.getContactApi().startContactOrganizationCardActivity(context, messageContent.getCardId());
				break;
			case 5:
			// 公众号名片
				ModuleApiManager.getContactApi().startContactAccountCardActivity(context, messageContent.getCardId());
				break;
			default:
				ModuleApiManager.getContactApi().startContactUserCardActivity(context, messageContent.getCardId());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @description: 名片消息不可转发，但可以单独回复
	 */
	@Override
	protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
		List<ViewHolderLongClickMenu> contextMenuItemList = super.getContextMenuItemList();
		contextMenuItemList.remove(getLongClickMenuForward());
		// Reply is appended at the end of the list after forwarding is removed.
		contextMenuItemList.add(getLongClickMenuReply());
		return contextMenuItemList;
	}

	@Override
	protected boolean canOpenSelectMode() {
		return false;
	}
}
