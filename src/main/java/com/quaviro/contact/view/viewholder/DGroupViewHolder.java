/*
 * Binds a group to a plain list row showing its name, optional notes and avatar, with row and
 * avatar taps opening the group card. Both constructors end in initialize, which sets default
 * layout params and the selector background, finds the child views and attaches the shared
 * listener. setModel stores the group and refreshes the views, and the listener reads that stored
 * group, so a row must be bound before it is tapped.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactGroupCardFragment;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

public class DGroupViewHolder extends RecyclerView.ViewHolder {

	protected DGroupModel model;
	protected ImageView photoView;
	protected TextView nameView, memoView, sCodeView;
	protected Context context;

	public DGroupViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		initialize();
	}

	public DGroupViewHolder(Context context) {
		// Inflating without a parent leaves layout params unset; initialize then gives the row
		// full width and wrapped height.
		this(LayoutInflater.from(context).inflate(R.layout.contact_group_list_item, null));
	}

	protected void initialize() {
		if (this.itemView.getLayoutParams() == null) {
			this.itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		this.itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
		photoView = (ImageView) this.itemView.findViewById(R.id.photo_view);
		nameView = (TextView) this.itemView.findViewById(R.id.name_view);
		memoView = (TextView) this.itemView.findViewById(R.id.memo_view);
		sCodeView = (TextView)this.itemView.findViewById(R.id.scode_view);
		// One listener serves both avatar and row, so either tap opens the same card.
		photoView.setOnClickListener(gotoCardClickListener);
		this.itemView.setOnClickListener(gotoCardClickListener);
	}

	public void setModel(DGroupModel model) {
		this.model = model;
		nameView.setText(model.getName());
		// Notes that are null, empty or only whitespace hide the memo; visibility is set in both
		// branches so a recycled row never keeps the previous group's memo state.
		if (StringUtil.isNullOrWhiteSpace(model.getNotes())) {
			memoView.setVisibility(View.GONE);
		} else {
			memoView.setText(model.getNotes());
			memoView.setVisibility(View.VISIBLE);
		}
		// The avatar is resolved by the contact API from the group type, id and name rather than
		// loaded here.
		ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_GROUP, model.getGroupId(), model.getName());
	}

	/**
	 * Field initialisers run right after super() and before the rest of the constructor, so this
	 * listener is ready when initialize attaches it.
	 */
	View.OnClickListener gotoCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupCardFragment.class);
			// The card receives the group id under the "groupId" extra, taken from the group bound
			// at tap time.
			intent.putExtra("groupId", model.getGroupId());
			context.startActivity(intent);
		}
	};

	public DGroupModel getModel() {
		return model;
	}
}
