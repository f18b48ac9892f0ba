/*
 * Shows one group member with avatar, display name, comment line, a disabled overlay and a status
 * label, inside a SlideView with dragging turned off so only setMode moves it. setModel fills the
 * row and reads the current mode to choose the red or green selection icon. setMode uses the
 * member's owner and admin flags to decide whether the row slides to item 0 with a selection icon
 * or to item 1. setMode reads the model, so setModel must run first.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.contact.selector.GroupUserModel;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class GroupUserListItemView extends FrameLayout {

	public ImageView photoView;
	public TextView nameView;
	public TextView orgView;
	public TextView statusView;
	public CheckedTextView selectView;
	public View disableView;
	public SlideView slideView;
	public View itemView;
	
	public GroupUserModel model;
	/**
	 * Values 1 and 2 select the red and green selection icons. In setMode, any other value sends
	 * the row to slide item 1.
	 */
	protected int mode;
	
	public GroupUserListItemView(Context context) {
		super(context);
		initialize();
	}
	
	public GroupUserListItemView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize(){
		LayoutInflater.from(getContext()).inflate(R.layout.contact_group_users_list_item,this);
		slideView = (SlideView)findViewById(R.id.slide_view);
		itemView = findViewById(R.id.item_view);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		orgView = (TextView) findViewById(R.id.org_view);
		statusView = (TextView) findViewById(R.id.status_view);
		selectView = (CheckedTextView)findViewById(R.id.select_view);
		disableView = findViewById(R.id.disable_view);

		slideView.setCanDrag(false);
	}
	
	public void setModel(GroupUserModel model){
		this.model = model;
		// The logged-in user's id decides whether the owner or admin label can apply to this row.
		String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
		String displayName = null;
		// A non-empty nickname is used; otherwise the plain name is shown, and the same choice is
		// passed to the avatar.
		if(TextUtils.isEmpty(model.getNickName())){
			displayName = model.getName();
		}else{
			displayName = model.getNickName();
		}
		nameView.setText(displayName);
		disableView.setVisibility(GONE);
		orgView.setText(model.getComment());

		disableView.setVisibility(model.isEnable()?GONE:VISIBLE);

		// Keeps the selection icon in step with a mode already set. For any other mode the icon is
		// left as it was.
		if(mode==1)
			selectView.setBackgroundResource(R.drawable.ic_selected_red);
		else if(mode==2)
			selectView.setBackgroundResource(R.drawable.ic_selected_green);
		statusView.setVisibility(GONE);
		
		// A pending member (status 0) shows the awaiting-acceptance text whoever it is. Otherwise
		// only the logged-in user's own row can show owner, or admin when not owner.
		if(model.getStatus()==0){
			statusView.setVisibility(VISIBLE);
			statusView.setText(UITools.getLocaleTextResource(R.string.wait_for_accept));
		}else if(model.getUserId().equals(userId)){
			if(model.isOwner()){
				statusView.setVisibility(VISIBLE);
				statusView.setText(UITools.getLocaleTextResource(R.string.group_owner));
			}else if(model.isAdmin()){
				statusView.setVisibility(VISIBLE);
				statusView.setText(UITools.getLocaleTextResource(R.string.admin));
			}
		}
			
		setEnabled(true);
		ContactAvatarManager.getInstance().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), displayName);
	}
	
	public void setMode(int mode, Integer animTime){
		setMode(mode, animTime, true);
	}
	public void setMode(int mode, Integer animTime, boolean isManager){
		this.mode = mode;
		setEnabled(true);
		if(mode==1){
			// A manager can pick anyone except the owner; others can pick only members who are
			// neither admin nor owner. A row that is not pickable keeps its current slide
			// position.
			boolean pickable = isManager ? !model.isOwner() : !model.isAdmin() && !model.isOwner();
			if(pickable){
				slideView.setCurrentItem(0, animTime);
				selectView.setBackgroundResource(R.drawable.ic_selected_red);
			}
		}else{
			// Mode 2 offers every member except the owner. The owner, and every row in a mode
			// other than 1 or 2, slides to item 1.
			if(mode==2 && !model.isOwner()){
				slideView.setCurrentItem(0, animTime);
				selectView.setBackgroundResource(R.drawable.ic_selected_green);
			}
			else
				slideView.setCurrentItem(1, animTime);
		}
	}
}
