/*
 * Binds one enterprise model to a list row that shows its short name and logo, and opens the
 * enterprise card screen when the logo is tapped. Both constructors end in initialize, which sets
 * default layout params, finds the child views, hides the split line, calls the setView hook and
 * attaches the click listener. setModel stores the model the listener later reads, so a row must
 * be bound before it is tapped.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactEnterpriseCardFragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DEnterpriseModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DEnterpriseViewHolder extends RecyclerView.ViewHolder {

	protected DEnterpriseModel model;
	protected ImageView photoView;
	protected TextView nameView;
	protected View mSplitView;
	protected Context context;

	public DEnterpriseViewHolder(Context context) {
		// Inflating with a null parent leaves the row without layout params, which initialize then
		// supplies.
		this(LayoutInflater.from(context).inflate(R.layout.contact_enterprise_list_item, null));
	}

	public DEnterpriseViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		initialize();
	}

	protected void initialize() {
		// Params already given by a parent or caller are kept; only a bare view gets full width
		// and wrapped height, as AbsListView params.
		if (this.itemView.getLayoutParams() == null) {
			this.itemView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		photoView = (ImageView) this.itemView.findViewById(R.id.photo_view);
		nameView = (TextView) this.itemView.findViewById(R.id.name_view);
		mSplitView = this.itemView.findViewById(R.id.split_line_view);
		mSplitView.setVisibility(View.GONE);

		// Runs after the shared views are found and before the listener is attached, so an
		// override can already use photoView and nameView.
		setView();


		photoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(context, ContactEnterpriseCardFragment.class);
				// The enterprise code comes from the model stored by the latest setModel call, so
				// the tap reflects whatever row this holder is bound to at that moment.
				intent.putExtra("intent_ecode_flag", model.getECode());
				context.startActivity(intent);
			}
		});
	}

	protected void setView(){
		//子类可以添加字段view的获取
	}

	public void setModel(DEnterpriseModel model) {
		this.model = model;
		nameView.setText(model.getShortName());
		// Recycled rows can still have a load running for an earlier model; cancelling it first
		// keeps that old logo from landing on this row.
		ImageLoader.getInstance().cancelDisplayTask(photoView);
		photoView.setImageResource(R.drawable.contact_company_icon_bitmap);
		// Only a non-empty logo path is turned into a file URL and loaded with rounded options; an
		// empty one leaves the default icon set just above.
		if(!TextUtils.isEmpty(model.getLogo()))
			ImageLoader.getInstance().displayImage(
					HttpRequestClient.getFileUrl(model.getLogo()), photoView,
					CommonStatic.genDisplayImageOptions(CommonStatic.ROUND_SIZE));
	}

	public DEnterpriseModel getModel() {
		return model;
	}
}
