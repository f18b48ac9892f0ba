/*
 * Renders one selectable list row for a chat conversation. It inflates a layout into itself and
 * binds a wrapped conversation's display name, checked state and avatar. It can optionally show a
 * second text line. Because setModel hides that line, callers that want it shown call
 * setSecondViewTextAndEnable after binding.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.contact.selector.CheckChatConversationModel;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;

public class ChatConversationSelectorListItemView extends FrameLayout {
	public ChatConversationSelectorListItemView(Context context) {
		super(context);
		initialize();
	}
	
	public ChatConversationSelectorListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize() {
		// Inflates with this as the root, so the layout's children become children of this frame,
		// then caches the four views that the setters update.
		LayoutInflater.from(getContext()).inflate(R.layout.contact_chat_conversation_selector_list_item, this);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		secondView = (TextView) findViewById(R.id.org_view);
		checkedView = (CheckedTextView) findViewById(R.id.checked_view);
	}
	
	protected ImageView photoView;
	protected TextView nameView;
	protected TextView secondView;
	public CheckedTextView checkedView;
	protected CheckChatConversationModel model;

	/**
	 * Keeps the model for getModel. The displayed name comes from ChatConversationManager and is
	 * also passed to setAvatar, together with the conversation's talk-with type and id.
	 */
	public void setModel(CheckChatConversationModel model) {
		this.model = model;
		DChatConversationModel dChatConversationModel = model.getChatConversationModel();
		String name = ChatConversationManager.getTalkWithName(dChatConversationModel);
		
		// Reset on every bind so that a reused row does not keep a second line set for an earlier
		// model.
		secondView.setVisibility(View.GONE);
		
		nameView.setText(name);
		
		checkedView.setChecked(model.isChecked());
		ModuleApiManager.getContactApi().setAvatar(photoView, model.getChatConversationModel().getTalkWithTypeSafe(), model.getChatConversationModel().getTalkWithId(),
				name);
	}
	
	public void setSecondViewTextAndEnable(String text) {
		if (secondView != null) {
			secondView.setVisibility(View.VISIBLE);
			secondView.setText(text);
		}
	}
	
	public void setSecondViewGone() {
		if(secondView != null) {
			secondView.setVisibility(View.GONE);
		}
	}
	
	public CheckChatConversationModel getModel() {
		return model;
	}
	
	/**
	 * Reuses the given view or creates an AccountSelectorListItemView. A non-null view passed in
	 * must already be of that type, or the cast throws ClassCastException.
	 */
	public static View getView(Activity context, View view, DAccountModel model) {
		if (view == null) {
			view = new AccountSelectorListItemView(context);
		}
		AccountSelectorListItemView itemView = (AccountSelectorListItemView) view;
		itemView.setModel(model);
		return view; 
	}
}
