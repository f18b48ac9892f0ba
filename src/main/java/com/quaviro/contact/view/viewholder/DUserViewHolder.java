/*
 * Binds a contact user to a list row and offers a call menu from it. setModel fills name,
 * organisation line, a foreign-company badge, work status and avatar. The row opens the user card,
 * a separate button opens it through the contact API, and a call button, shown only for
 * BaseActivity contexts, opens an action sheet of phone numbers plus voice and video entries. The
 * sheet first lists data from the bound model while searchUser fetches the user by id and then
 * resets the sheet; choosing an item or dismissing the sheet cancels that fetch.
 */
package com.quaviro.contact.view.viewholder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactUserCardFragment;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DUserViewHolder extends RecyclerView.ViewHolder {

	protected DUserModel model;
	protected ImageView photoView;
	protected Context context;
	protected TextView nameView, typeIndicateView, workStatusView;
	/**
	 * Created anew on every call-button tap; searchUser only starts when this is set, and its
	 * callback resets this same sheet.
	 */
	protected ActionSheet actionSheet;
	protected View searchItemView;
	/**
	 * Subscription of the latest user fetch, stored in onSubscribe; searchUser disposes the
	 * previous one first, so at most one fetch stays live.
	 */
	protected Disposable disposable;
	/**
	 * Field initialisers run right after super() and before the rest of the constructor, so this
	 * listener exists when initialize attaches it to the row.
	 */
	public View.OnClickListener gotoCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = NormalFragmentActivity.makeIntent(context, ContactUserCardFragment.class);
			intent.putExtra("userId", model.getUserId());
			context.startActivity(intent);
		}
	};
	public TextView orgView;

	public DUserViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		initialize();
	}

	public DUserViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.contact_user_list_item, null));
	}

	protected void initialize() {
		if (this.itemView.getLayoutParams() == null) {
			this.itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		photoView = (ImageView) this.itemView.findViewById(R.id.photo_view);
		typeIndicateView = (TextView) this.itemView.findViewById(R.id.type_indicate_view);
		nameView = (TextView) this.itemView.findViewById(R.id.name_view);
		orgView = (TextView) this.itemView.findViewById(R.id.org_view);
		workStatusView = (TextView)this.itemView.findViewById(R.id.work_status_view);
		searchItemView = this.itemView.findViewById(R.id.ll_search_item_view);
		this.itemView.setOnClickListener(gotoCardClickListener);
		// Unlike the row tap, this button goes through the contact API and uses the button's own
		// context.
		this.itemView.findViewById(R.id.fl_open_user_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModuleApiManager.getContactApi().startContactUserCardActivity(v.getContext(), model.getUserId());
			}
		});

		View callView = this.itemView.findViewById(R.id.fl_open_call_select);
		// The call actions cast the context to BaseActivity, so the call button is only shown when
		// that cast holds.
		if(context instanceof BaseActivity)
			callView.setVisibility(View.VISIBLE);
		else
			callView.setVisibility(View.GONE);

		callView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is offered until a model has been bound.
				if(null == model){
					return;
				}
				/** 检查网络*/
				if (NetworkUtil.getNetworkState(BaseApplication.Instance) == NetworkUtil.NetworkState.UNABLE)
				{
					// With no network the user gets a toast and no sheet is opened.
					BaseApplication.Instance.postToast(R.string.network_unavailable, Toast.LENGTH_SHORT);
					return;
				}

				// Items come from the model bound now; texts is captured by the selection callback
				// below, which indexes into it.
				List<String> textList =  getCallItems(model);
				String[] texts = textList.toArray(new String[]{});

				actionSheet = new com.quaviro.sled.view.ActionSheet(itemView.getContext());

				// Must come after the sheet is created, because searchUser returns at once while
				// actionSheet is null; the fetched items later replace the ones shown next.
				searchUser();

				actionSheet.show(
						texts, null,
						new Method.Action1<Integer>() {
							@Override
							public void invoke(Integer index) {
								actionSheet.hide();
								disposeSearchUser();
								// The chosen text decides the action: the localized voice or video
								// label starts that call type, and any other text is a number
								// handed to the clipboard and phone helper.
								if (texts[index].equals(UITools.getLocaleTextResource(R.string.voice_meeting)))
									ModuleApiManager.getMsgCenterApi().startVoiceCall(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), model.getName(), model.getECode(), (BaseActivity) context);
								else if (texts[index].equals(UITools.getLocaleTextResource(R.string.video_meeting)))
									ModuleApiManager.getMsgCenterApi().startVideoCall(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), model.getName(), model.getECode(), (BaseActivity) context);
								else {
									ClipboardManagerUtil.phoneClickEventCore(itemView,(BaseActivity) context,texts[index],model);
								}
							}
						}, new Method.Func<Boolean>() {
							@Override
							public Boolean invoke() {
								// Dismissing the sheet stops the pending fetch so its result no
								// longer resets the sheet.
								disposeSearchUser();
								return true;
							}
						}, true);
			}
		});
	}

	/**
	 * Builds the menu in a fixed order: mobile, mobile2, mobile3, telephone, home telephone, then
	 * the voice and video labels. A number is kept only if non-null, not blank after trimming and
	 * free of "***", and mobile2, mobile3 and homeTelephone also need their name among the extend
	 * field names. E.g. mobile "123", blank telephone and the plugin enabled give [123, voice
	 * label, video label]; the untrimmed value is added.
	 */
	private List<String> getCallItems(DUserModel model)
	{
		List<String> textList = new ArrayList<String>();
		List<String> extraFieldList = DUserModel.getExtendFieldNames();

		if (model.getMobile() != null && !TextUtils.isEmpty(model.getMobile().trim())
				&& !model.getMobile().contains("***"))
			textList.add(model.getMobile());

		if (extraFieldList.contains("mobile2") && model.getMobile2() != null && !TextUtils.isEmpty(model.getMobile2().trim())
				&& !model.getMobile2().contains("***"))
			textList.add(model.getMobile2());

		if (extraFieldList.contains("mobile3") && model.getMobile3() != null && !TextUtils.isEmpty(model.getMobile3().trim())
				&& !model.getMobile3().contains("***"))
			textList.add(model.getMobile3());

		if (model.getTelephone() != null && !TextUtils.isEmpty(model.getTelephone().trim())
				&& !model.getTelephone().contains("***"))
			textList.add(model.getTelephone());

		if (extraFieldList.contains("homeTelephone") && model.getHomeTelephone() != null && !TextUtils.isEmpty(model.getHomeTelephone().trim())
				&& !model.getHomeTelephone().contains("***"))
			textList.add(model.getHomeTelephone());

		// Voice and video are added together or not at all, depending on whether the chat plugin
		// is enabled for a private chat with this user.
		if (ModuleApiManager.getMsgCenterApi().isChatPluginEnable(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId()))
		{
			textList.add(UITools.getLocaleTextResource(R.string.voice_meeting));
			textList.add(UITools.getLocaleTextResource(R.string.video_meeting));
		}

		return textList;
	}

	/**
	 * Layouts without the search item block leave this field null, making the call a no-op.
	 */
	public void setOpenUserCardVisibility(int visibility){
		if(null != searchItemView) {
			searchItemView.setVisibility(visibility);
		}
	}

	public void setModel(DUserModel model) {
		this.model = model;
		nameView.setText(model.getName());
		orgView.setText(model.getEName());

		// The comment wins when non-empty; otherwise same-company users show their org name and
		// others their enterprise name. An empty result hides the line, otherwise it overwrites
		// the enterprise name set above.
		String org;
		if (TextUtils.isEmpty(model.getComment())) {
			ModuleApiManager.getAuthApi().getLoginInfo();
			if (LoginInfo.isSameCompany(model.getECode())) {
				org = model.getOrgName();
			}
			else {
				org = model.getEName();
			}
		} else {
			org = model.getComment();
		}

		if(TextUtils.isEmpty(org)) {
			orgView.setVisibility(View.GONE);
		}else{
			orgView.setVisibility(View.VISIBLE);
			orgView.setText(org);
		}

		// This check uses both the enterprise code and the user id; users outside it get a badge
		// with foreign-company colours and a mark text looked up by user id.
		if (LoginInfo.isSameCompany(model.getECode(), model.getUserId())) {
			typeIndicateView.setVisibility(View.GONE);
		} else {
			typeIndicateView.setTextColor(context.getResources().getColor(R.color.chatconversation_foreign_company_indicate_bg));
			typeIndicateView.setBackgroundResource(R.drawable.chatconversation_foreign_company_indicate_bg);
			typeIndicateView.setText(DUserModel.getForeignCompanyMark(model.getUserId()));
			typeIndicateView.setVisibility(View.VISIBLE);
		}
		// Work status shows only for same-company users, judged by enterprise code alone, and only
		// when the status is non-empty.
		if (DUserModel.isSameCompany(model.getECode()) && !TextUtils.isEmpty(model.getWorkStatus())) {
			workStatusView.setVisibility(View.VISIBLE);
			workStatusView.setText(model.getWorkStatus());
		} else {
			workStatusView.setVisibility(View.GONE);
		}
		ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), model.getName());
	}

	public DUserModel getModel() {
		return model;
	}

	/**
	 * Needs both a model and a sheet. It disposes any earlier fetch, loads the user by id on the
	 * IO scheduler and delivers on the main thread, where the sheet's views may be changed.
	 */
	private void searchUser(){
		if(null == model || null == actionSheet) {
			return;
		}
		disposeSearchUser();
		ContactHelper.rxGetUserById(model.getUserId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<DUserModel>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposable = d;
					}

					@Override
					public void onNext(final DUserModel model) {
						// The parameter shadows the field model, so the rebuilt items and the call
						// actions below use the freshly fetched user.
						List<String> textList =  getCallItems(model);
						final String[] texts = textList.toArray(new String[]{});
						actionSheet.reset(texts, null, new Method.Action1<Integer>() {
							@Override
							public void invoke(Integer index) {
								actionSheet.hide();
								disposeSearchUser();
								if (texts[index].equals(UITools.getLocaleTextResource(R.string.voice_meeting)))
									ModuleApiManager.getMsgCenterApi().startVoiceCall(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), model.getName(), model.getECode(), (BaseActivity) context);
								else if (texts[index].equals(UITools.getLocaleTextResource(R.string.video_meeting)))
									ModuleApiManager.getMsgCenterApi().startVideoCall(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), model.getName(), model.getECode(), (BaseActivity) context);
								else {
									// In the refreshed sheet a number is dialled directly once
									// CALL_PHONE is granted, rather than going through the
									// clipboard helper used by the first sheet.
									new PermissionDetector(context)
											.setSuccessCallback(new Method.Action() {
												@Override
												public void invoke() {
													// The chosen text becomes a tel: URI, e.g. "123"
													// gives "tel:123".
													Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + texts[index]));
													context.startActivity(callIntent);
												}
											})
											.requestEach(Manifest.permission.CALL_PHONE);
								}
							}
						}, true);
					}

					// A failed fetch leaves the sheet with the items it was first shown with.
					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Does nothing when no fetch was started or the last one is already disposed, so it can be
	 * called from every exit path.
	 */
	private void disposeSearchUser(){
		if(null != disposable && !disposable.isDisposed())
			disposable.dispose();
	}
}
