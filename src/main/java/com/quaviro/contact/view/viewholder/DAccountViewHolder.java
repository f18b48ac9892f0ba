/*
 * Binds one public account to a list row. The view is either given or inflated. initialize looks
 * up the avatar, name and description views once, and setModel fills them each time the row is
 * bound again. The bound model is kept so the holding list can read it back through getModel when
 * it handles a tap. setModel must come after construction, since it writes into the views that
 * initialize found.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

/**
 * List row for one public account: its avatar, name and description. What a tap does is left to
 * the list that holds the row.
 */
public class DAccountViewHolder extends RecyclerView.ViewHolder {

	protected DAccountModel model;
	protected ImageView photoView;
	protected TextView nameView, memoView;

	public DAccountViewHolder(View itemView) {
		super(itemView);
		initialize();
	}

	public DAccountViewHolder(Context context) {
		// Inflates with a null parent, so the root gets no layout params from a container;
		// initialize then supplies full-width, wrap-content params.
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
	}

	public void setModel(DAccountModel model) {
		this.model = model;
		nameView.setText(model.getName());
		// A null or blank description removes the memo line with GONE; a reused row is set back to
		// VISIBLE in the other branch.
		if (StringUtil.isNullOrWhiteSpace(model.getDescription())) {
			memoView.setVisibility(View.GONE);
		} else {
			memoView.setText(model.getDescription());
			memoView.setVisibility(View.VISIBLE);
		}
		ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, model.getAccountId(), model.getName());
	}

	public DAccountModel getModel() {
		return model;
	}
}
