/*
 * Shows a generic service-style message as an icon, a title and a description. Binding resets the
 * icon to a default before loading any remote icon, colours the texts from fixed theme values, and
 * falls back to the brief when there is no description. Tapping passes the message's action
 * parameters to the discovery module, with default parameters for the title and chat target. It
 * then marks the message read when this side is the receiver.
 */
package com.quaviro.message.view.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.Common1MessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class Common1MessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {

	protected Common1MessageContent messageContent;
	protected ImageView iconView;
	protected TextView titleView;
	protected TextView descView;

	public Common1MessageViewHolder(View convertView,
			final ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(convertView, adapter, isReceiver);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		View view = layoutInflater.inflate(R.layout.chat_msg_content_common1, null);
		iconView = (ImageView)view.findViewById(R.id.icon_view);
		titleView = (TextView)view.findViewById(R.id.title_view);
		descView = (TextView)view.findViewById(R.id.desc_view);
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
		
		messageContent = (Common1MessageContent)msgEntity.getMessageContent();
		
		// Resetting first keeps a reused holder from showing the previous message's icon, and the
		// default remains when no icon is given.
		iconView.setImageResource(R.drawable.ic_service_default);
		if (!TextUtils.isEmpty(messageContent.getIcon())) {
			// The stored icon is a file reference, turned into a full URL before loading.
			String iconFullUrl = HttpRequestClient.getFileUrl(messageContent.getIcon());
			ImageLoader.getInstance().displayImage(iconFullUrl, iconView);
		}
		titleView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_COMMON_TITLE_COLOR);
		descView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_COMMON_DESC_COLOR);
		titleView.setText(messageContent.getTitle());
		String desc = messageContent.getDesc();
		// Both null and empty descriptions fall back to the brief.
		if (TextUtils.isEmpty(desc))
			desc = messageContent.getBrief();
		descView.setText(desc);
	}
		
	@Override
	public void onClick(View v) {
		try {
			Map<String, String> defaultParams = new HashMap<String, String>();
			defaultParams.put("title", messageContent.getTitle());
			// The talk-with type is turned into a string, e.g. 2 becomes "2".
			defaultParams.put("targetType", "" + msgEntity.getTalkWithType());
			defaultParams.put("targetId", msgEntity.getTalkWithId());
			String params = messageContent.getActionParams();
			ModuleApiManager.getDiscoveryApi().invoke(context, params, defaultParams);
			// Skipped if invoke throws, since the exception jumps straight to the catch below.
			sendReadedWhenReceiver();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
