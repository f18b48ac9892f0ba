/*
 * Shows an adaptive card message inside a white vertical container that becomes the bubble
 * content. Each bind clears the container and reads the sender style from the message's raw JSON.
 * In Fill style it adds an avatar-and-name header, and it then adds the view the card parser
 * builds from the card content, style and query. Fill style also pads the root, while non-Fill
 * cards get a fixed 230dp width. The holder removes its send status views from layout, turns off
 * select mode and drops forwarding from the long-press menu.
 */
package com.quaviro.message.view.viewholder;

import adaptivecards.AdaptiveCardParser;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.AdaptiveCardMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.GsonUtil;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class AdaptiveCardMessageViewHolder extends MessageSwitchOrientationBubbleViewHolder {

	protected LinearLayout cardLayout;
	protected AdaptiveCardMessageContent messageContent;
	
	public AdaptiveCardMessageViewHolder(View convertView, final ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(convertView, adapter, isReceiver);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		cardLayout = new LinearLayout(context);
		cardLayout.setBackgroundColor(Color.WHITE);
		cardLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(cardLayout);
	}

	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		
		SenderStyle senderStyle = getSenderStyle();
		messageContent = (AdaptiveCardMessageContent)msgEntity.getMessageContent();
		cardLayout.removeAllViews();
		if (senderStyle == SenderStyle.Fill)
			cardLayout.addView(createFillSenderStyleView());
		// The context must be a FragmentActivity, since the parser is given its support fragment
		// manager; any other context throws ClassCastException here.
		FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
		AdaptiveCardParser parser = new AdaptiveCardParser(context, fragmentManager, false);
		View cardView = parser.parseView(
				messageContent.getCardContent(),
				messageContent.getCardStyle(),
				messageContent.getQuery());
		
		// In Fill style the card takes the container's default params; otherwise it is pinned to
		// 230dp wide and wraps its height.
		if (senderStyle == SenderStyle.Fill)
			cardLayout.addView(cardView);
		else
			cardLayout.addView(cardView, new LinearLayout.LayoutParams(UnitConverter.dip2px(230), ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void initSelfAfterSetContentView() {
		super.initSelfAfterSetContentView();
		contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
	}
	
	@Override
	protected SenderStyle getSenderStyle() {
		// The raw message content is parsed again on every call; content that is not a JSON object
		// throws here.
		JsonObject extObject = new JsonParser().parse(msgEntity.getContent()).getAsJsonObject();
		// senderStyle 1 selects Fill; a missing key reads as 0 and, like any other value, defers
		// to the superclass.
		int senderStyle = GsonUtil.getInteger(extObject, "senderStyle", 0);
		if (senderStyle == 1)
			return SenderStyle.Fill;
		else
			return super.getSenderStyle();
	}
	
	@Override
	protected void switchFillStyle() {
		super.switchFillStyle();
		// 16dp left and right and 8dp top and bottom, applied to the whole root after the base
		// fill style is set.
		int horizontalPadding = UnitConverter.dip2px(16);
		int verticalPadding = UnitConverter.dip2px(8);
		rootLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}
	
	protected View createFillSenderStyleView() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.ui_chat_fill_sender_style_view, null);
		ImageView avatarView = (ImageView)view.findViewById(R.id.avatar_view);
		TextView nameView = (TextView)view.findViewById(R.id.name_view);
		// The header shows the message sender, not the card's subject.
		ModuleApiManager.getContactApi().setAvatar(avatarView, msgEntity.getFromType(), msgEntity.getFromId(), msgEntity.getFromName());
		nameView.setText(msgEntity.getFromName());
		return view;
	}

	@Override
	protected void sendStatusSendingInvisible() {
		// GONE, unlike an invisible view, gives up the status view's space in the row.
		sendStatusSending.setVisibility(View.GONE);
	}

	@Override
	protected void sendStatusFailedInvisible() {
		sendStatusFailed.setVisibility(View.GONE);
	}

	@Override
	protected boolean canOpenSelectMode() {
		return false;
	}
	
	@Override
	protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
		List<ViewHolderLongClickMenu> menuItemList = super.getContextMenuItemList();
		// Removal relies on equality with the item from getLongClickMenuForward; if none matches,
		// the list is unchanged.
		menuItemList.remove(getLongClickMenuForward());
		return menuItemList;
	}
}
