/*
 * Shows a combined-forward message as a title plus a text summary of the bundled messages, in a
 * bubble set to 62% of screen width. Tapping opens the combined message list for this message id
 * and then marks it read when this side is the receiver. The long-press menu gains a collection
 * entry unless the message is read-only. Choosing that entry saves the raw content as a combined
 * collection item, and other entries go to the superclass.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.CombineForwardMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UnitConverter;

import java.util.List;

public class CombineForwardMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {

	protected CombineForwardMessageContent messageContent;
	protected View rootView;
	protected TextView titleView;
	protected TextView msgsView;

	public CombineForwardMessageViewHolder(View convertView,
			final ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(convertView, adapter, isReceiver);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		// The posted Runnable captures this local final copy; the field is set right after so the
		// setContentLayoutBackground call below can use it.
		final View rootView = layoutInflater.inflate(R.layout.chat_msg_content_combine_forward, null);
		this.rootView = rootView;
		rootView.setOnClickListener(this);
		// Each holder gets its own long-click listener instance here.
		rootView.setOnLongClickListener(new DefaultLongClickListener());
		titleView = (TextView)rootView.findViewById(R.id.title_view);
		msgsView = (TextView)rootView.findViewById(R.id.msgs_view);
		setContentView(rootView);
		// Runs after setContentView, on the views inside the bubble's root.
		TextSizeChangeUtil.changeTextSize(rootView);
		setContentLayoutBackground();

		// Deferred with post so the width is written onto the params the view holds once it is
		// placed in its parent, e.g. 669px on a 1080px screen.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
				layoutParams.width = (int) (UnitConverter.getScreenWidth() * 0.62);
				rootView.setLayoutParams(layoutParams);
			}
		});
	}
	
	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		messageContent = (CombineForwardMessageContent)msgEntity.getMessageContent();
		titleView.setText(messageContent.getTitle());
		msgsView.setText(messageContent.getMsgTexts());
	}
		
	@Override
	public void onClick(View v) {
		Intent intent = ModuleApiManager.getMsgCenterApi().makeCombineMessageListIntent(context, messageContent.getTitle(), msgEntity.getMsgId());
		context.startActivity(intent);
		// Read marking follows the launch and happens only if starting the activity did not throw.
		sendReadedWhenReceiver();
	}
	
	@Override
	protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
		List<ViewHolderLongClickMenu> items = super.getContextMenuItemList();
		// Read-only messages get no collection entry.
		if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId())){
			items.add(getLongClickMenuCollection());
		}
		return items;
	}

	@Override
	protected void setContentLayoutBackground() {
		// If called before rootView is assigned, nothing happens; initialize calls it again once
		// the field is set.
		if (rootView == null) {
			return;
		}

		if (isReceiver) {
			rootView.setBackgroundResource(R.drawable.chat_msg_cell_other_selector);
		}
		else {
			rootView.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_selector);
		}
	}
	
	@Override
	protected void onContextMenuItemClick(ViewHolderLongClickMenu item) {
		// Matched by equality with the item from getLongClickMenuCollection; null and any other
		// item go to the superclass.
		if (item != null && item.equals(getLongClickMenuCollection())) {
			UnityCollectionModel collectionModel = new UnityCollectionModel();
			collectionModel.setSourceType(msgEntity.getFromType());
			collectionModel.setSourceId(msgEntity.getFromId());
			collectionModel.setSourceName(msgEntity.getFromName());
			collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
			collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_COMBINE);
			// The whole raw message content is stored, and the sender fields serve as the source.
			collectionModel.setContent(msgEntity.getContent());
			UamApiService.addUnityCollection(collectionModel);
		} else {
			super.onContextMenuItemClick(item);
		}
	}
}
