package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationTagModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.AtSpan;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.ChatActionInvoker;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row of the conversation list. The click, long-click and badge handlers read fields filled by
 * setModel, so a model must be bound before any input.
 */
public class ChatConversationViewHolder extends RecyclerView.ViewHolder
{
	protected Context context;
	protected BezierBadgeView bezierBadgeView;
	protected RecyclerView recyclerView;
	protected ImageView photoIv;
	protected TextView typeIndicateView;
	protected TextView nameTv;
	protected TextView messTv;
	protected TextView dateTv;
	protected TextView hintView;
	protected TextView unreadView;
	protected View sendStatusFailedView;
	protected View sendStatusSendingView;
	protected View unreadCountLayout;
	protected View noDisturbingIconView;
	protected TextView workStatusView;
	protected BadgeView badge;

	/**
	 * Read again on every bind, so a reused holder uses the current login.
	 */
	String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

    DChatConversationModel chatConversationModel;
    String talkWithCompany;
    String talkWithId;
    String talkWithName;
    int talkWithType;

	public ChatConversationViewHolder(final Context context, BezierBadgeView bezierBadgeView, final RecyclerView recyclerView) {
		super(LayoutInflater.from(context).inflate(R.layout.adapter_message_center_layout_item, null));

		this.context = context;
		this.bezierBadgeView = bezierBadgeView;
		this.recyclerView = recyclerView;
		photoIv = itemView.findViewById(R.id.photo);
		typeIndicateView = itemView.findViewById(R.id.type_indicate_view);
		nameTv = itemView.findViewById(R.id.name);
		messTv = itemView.findViewById(R.id.mess);
		dateTv = itemView.findViewById(R.id.date);
		hintView = itemView.findViewById(R.id.hint_view);
		unreadView = itemView.findViewById(R.id.unread_view);
		sendStatusFailedView = itemView.findViewById(R.id.send_status_failed);
		sendStatusSendingView = itemView.findViewById(R.id.send_status_sending);
		unreadCountLayout = itemView.findViewById(R.id.unread_count_layout);
		noDisturbingIconView =  itemView.findViewById(R.id.no_disturbing_icon_view);
		workStatusView = itemView.findViewById(R.id.work_status_view);
		this.badge = new BadgeView(context, unreadCountLayout);
		badge.setGravity(Gravity.CENTER);
		badge.setBadgeMargin(0);
		badge.setTextSize(10);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler requires the holder's context to be an Activity.
                Activity activity = (Activity) context;
				// For a one-to-one chat, a user record updated on the server after the
				// conversation's send time supplies the newer name for the opened chat.
				if(talkWithType == DChatConversationModel.TALK_WITH_TYPE_PRIVATE) {
					DUserModel u = DUserModel.getUserById(talkWithId);
					if(u != null && u.getLastUpdatedDateOnServer().after(chatConversationModel.getSendTimeSafe())) {
						talkWithName = u.getName();
					}
				}
				boolean isHandled = false;
				/**账号消息优先处理跳转行为**/
				if(chatConversationModel.getTalkWithTypeSafe() == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT){
					DMessageModel messageModel = chatConversationModel.getMessageModel();
					if(messageModel != null){//有消息
						messageModel.setTalkWithName(talkWithName);
						int type = messageModel.getAppInvokeType();

						if(type == 1) {//跳转Action
							ChatActionInvoker.invoke(context, messageModel.toAAModel());
							//已读
							ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReaded(talkWithId);
							isHandled = true;
						}
					}else{//无消息
						DAccountModel accountModel = DAccountModel.getById(chatConversationModel.getTalkWithId());
						if(accountModel != null && accountModel.getInvokeType() == 1) {
							try {
								ModuleApiManager.getDiscoveryApi().invoke(context,accountModel.getActionParams(), null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							//已读
							ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReaded(talkWithId);
							isHandled = true;
						}
					}
				}

				// Whatever the account branch did not handle opens the normal chat screen.
				if(!isHandled)
					ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, talkWithCompany, talkWithId, talkWithName, talkWithType);
            }

        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                InputMethodManager.hideSoftInputFromWindow();
                final String[] menuLabels ;
                if (chatConversationModel.getTopTime() == null && !chatConversationModel.isForcedTop()) {
                	menuLabels = new String[]{UITools.getString(R.string.delete_message),UITools.getString(R.string.top_message)};
				}else {
					menuLabels = new String[]{UITools.getString(R.string.delete_message),UITools.getString(R.string.cancel_top)};
				}
				CommonPopupWindow cpw = new CommonPopupWindow(context);
				cpw.showPopupWindow(v, talkWithName, menuLabels, new CommonPopupWindow.PopupWindowItemClickListener() {

					@Override
					public void itemClick(int index) {
						// Entries are matched by label text. menuLabels[0] is always delete, and the
						// second entry is either top or cancel-top, depending on the pinned state.
						if (menuLabels[index].contains(UITools.getString(R.string.delete_message))) {
							// The config decides whether deletion first asks for confirmation.
							// Only the positive button deletes.
							if(SystemConfigModel.isSendCmdDeleteConversation()) {//群组删除提示
								String text = UITools.getLocaleTextResource(R.string.once_deleted_group_message_history_will_be_cleared);
								CommonDialog2 commonDialog = new CommonDialog2.Builder(context).setPositiveButton(UITools.getLocaleTextResource(R.string.ok)).setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
										.setTitle(UITools.getLocaleTextResource(R.string.reminder)).setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
											@Override
											public void onClick(DialogInterface dialog, View v, int which) {
												if (DialogInterface.BUTTON_POSITIVE == which) {
													onDelete();
												}
											}
										}).setMessage(text).create();
								commonDialog.show();
							}else {
								onDelete();
							}
						}else if (menuLabels[index].contains(UITools.getString(R.string.cancel_top))) {//取消置顶
							ModuleApiManager.getMsgCenterApi().deleteMsgStick(itemView.getContext(),
									chatConversationModel.getTalkWithTypeSafe(),
									chatConversationModel.getTalkWithId(),
									ChatConversationManager.getTalkWithName(chatConversationModel),
									true,null);
							refreshList();
							refreshList();
						}else if (menuLabels[index].contains(UITools.getString(R.string.top_message))) {//置顶
							ModuleApiManager.getMsgCenterApi().addMsgStick(itemView.getContext(),
									chatConversationModel.getTalkWithTypeSafe(),
									chatConversationModel.getTalkWithId(),
									ChatConversationManager.getTalkWithName(chatConversationModel),
									true,null);
							refreshList();
						}

					}

					// The conversation is deleted first, then the message center is told to
					// update, then the list refreshes.
					protected void onDelete() {
						ModuleApiManager.getMsgCenterApi().deleteChatConversation(chatConversationModel.getTalkWithId());
						CMBaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE));
						refreshList();
					}
				});
                return true;
            }
        });
        if(bezierBadgeView != null) {
			bezierBadgeView.attach(badge, new BezierBadgeView.Listener() {
				@Override
				public void onStart() {
					badge.hide();
					// Stops the list from intercepting touches, so dragging the badge is not taken
					// as a scroll.
					recyclerView.requestDisallowInterceptTouchEvent(true);
				}

				@Override
				public void onComplete() {
					// A completed drag marks the whole conversation read and broadcasts it. A
					// cancelled drag shows the badge again.
					ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReaded(chatConversationModel.getTalkWithId());//完全清除，直接设置已读
					badge.hide();
					Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_READED);
					CMBaseApplication.Instance.sendLocalBroadcast(intent);
				}

				@Override
				public void onCancel() {
					badge.show();
				}
			});
		}
	}

    /**
     * Every view is set or reset on each call, because recycled holders keep the previous row's
     * state.
     */
    public void setModel(DChatConversationModel chatConversationModel){
    	loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
		this.chatConversationModel = chatConversationModel;
		// A conversation counts as pinned when it has a top time or is forced to the top. The
		// long-click menu uses the same test.
		if (chatConversationModel.getTopTime() == null && !chatConversationModel.isForcedTop()) {
			itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
		}else {
			itemView.setBackgroundResource(R.drawable.set_top_list_item_bg_selector);
		}
        //消息模型
        DMessageModel messageModel = chatConversationModel.getMessageModel();
        //业务属性
		talkWithCompany = chatConversationModel.getTalkWithCompanySafe();
        talkWithType = chatConversationModel.getTalkWithTypeSafe();
        talkWithId = chatConversationModel.getTalkWithId();
        talkWithName = getTalkWithName(chatConversationModel, messageModel);
        //设置头像
        ModuleApiManager.getContactApi().setAvatar(photoIv, talkWithType, talkWithId, talkWithName);
        setTypeIndicateView(chatConversationModel);

        String mess = null, date = null, info = null;
        // -1 when there is no message, so neither the failed (2) nor the sending (1) indicator
        // shows.
        int sendStatus = -1;
        String hintText = null;
		if(messageModel != null){
			mess = getMessageContent(loginUserId, messageModel);

			date = getDateStrFromMessageDate(messageModel.getSendTime());
			sendStatus = messageModel.getSendStatus();
			// Status 3 shows an unread hint only for a one-to-one message the logged-in user sent
			// to someone else with isReadOnScreen 0. A value of -1 means no hint.
			if(messageModel.getSendStatus() == 3)
			{
				//未读状态
				if(messageModel.getIsReadOnScreen() != -1 &&messageModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE
						&& messageModel.getFromId().equals(loginUserId)
						&& !messageModel.getFromId().equals(messageModel.getToId())
						&& messageModel.getIsReadOnScreen() == 0){
					String unreadHint = "";
					// Message types 3 and 14 say the file was not received rather than unread.
					if(messageModel.getMsgType() == 3 ||messageModel.getMsgType() == 14 ){
						unreadHint = UITools.getString(R.string.not_received_file);
					}else{
						unreadHint = UITools.getString(R.string.unreaded);
					}
					info = "["+unreadHint+"]";
				}
				//如果是其他节点，并 非指定lab，不显示已读和未读
				if(!ATCompileUtil.ATMessageCenter.IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE && chatConversationModel.getTalkWithId().contains("@")){
					info = null;
				}

			}
        }
		// Tag values are deduplicated and joined with no separator, so "A", "B", "A" gives "AB". A
		// non-empty tag hint takes precedence over the draft below.
		List<DChatConversationTagModel> tagList = chatConversationModel.getTagList();
        if(!tagList.isEmpty())
		{
			hintText = "";
			ArrayList<String> array = new ArrayList<>();
			for (DChatConversationTagModel tgm : tagList) {
				String text = tgm.getValue();
				if(!array.contains(text))array.add(text);
			}
			if(!array.isEmpty())
				hintText = ArrayUtil.join(array, "");
		}
		//处理最新公告
		if(messageModel != null && messageModel.getMsgType() == 12){
			boolean isNewBulletin = false;
			for (DChatConversationTagModel tgm : tagList) {
				if("NEW_BULLETIN".equals(tgm.getKey()))
					isNewBulletin = true;
			}
			if(!isNewBulletin){// 没有新的公告
				mess = UITools.getLocaleTextResource( R.string.the_latest_notice)+mess;
			}
		}
		// A draft replaces the message text only when no tag hint is shown.
		if(TextUtils.isEmpty(hintText) && !TextUtils.isEmpty(chatConversationModel.getDraft())) {
			hintText = UITools.getLocaleTextResource(R.string.draft);
			mess = AtSpan.replaceDisplay(chatConversationModel.getDraft());
		}
		if(TextUtils.isEmpty(hintText))
			hintView.setVisibility(View.GONE);
		else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(hintText);
		}
		mess = ExpressionsFactory.getInstance().expressionsMultiLanguage(mess);

		messTv.setText(mess);//显示消息内容
		if(TextUtils.isEmpty(info))
			unreadView.setVisibility(View.GONE);
		else {
			unreadView.setVisibility(View.VISIBLE);
			unreadView.setText(info);
		}
		sendStatusFailedView.setVisibility(sendStatus == 2 ? View.VISIBLE : View.GONE);
		sendStatusSendingView.setVisibility(sendStatus == 1 ? View.VISIBLE : View.GONE);
		nameTv.setText(talkWithName);//显示名字

		dateTv.setText(date);//显示时间
		int unreadCount = chatConversationModel.getUnreadCount();
		// Reset first, because it is shown only when muted with no unread messages.
		noDisturbingIconView.setVisibility(View.GONE);
		if(unreadCount > 0){
			badge.show();
            // Counts of 100 and above show "99+", so 150 shows "99+" and 99 shows "99". A muted
            // conversation uses the second badge background.
            if(unreadCount >= 100)
                badge.setText("99+");
            else
                badge.setText(""+unreadCount);

            // 免打扰
            if (chatConversationModel.isNoNotify()) {
                badge.setBackgroundResource(R.drawable.tab_notify_bg2);
            } else {
                badge.setBackgroundResource(R.drawable.tab_notify_bg);
            }
		}else{
			badge.hide();

            // 免打扰
            if (chatConversationModel.isNoNotify()) {
            	noDisturbingIconView.setVisibility(View.VISIBLE);
            }
		}
        initWorkStatus(chatConversationModel);
	}

	/**
	 * Work status is shown only for one-to-one chats with a user in the same company whose status
	 * is non-empty.
	 */
	private void initWorkStatus(DChatConversationModel chatConversationModel){
		if(DChatConversationModel.TALK_WITH_TYPE_PRIVATE == chatConversationModel.getTalkWithTypeSafe()){
			DUserModel user = DUserModel.getUserById(chatConversationModel.getTalkWithId());
			if(user!=null && DUserModel.isSameCompany(user.getECode()) && !TextUtils.isEmpty(user.getWorkStatus())){
				workStatusView.setVisibility(View.VISIBLE);
				workStatusView.setText(user.getWorkStatus());
			}else{
				workStatusView.setVisibility(View.GONE);
			}
		}else{
			workStatusView.setVisibility(View.GONE);
		}
	}

	/**
	 * Falls back to the message's name, then "???" when there is no message. Outside "zh-cn", type
	 * 5 accounts use the stored account name when one exists.
	 */
	protected String getTalkWithName(DChatConversationModel chatConversationModel, DMessageModel messageModel) {
		/** 读取Model名称 */
		String talkWithName = chatConversationModel.getTalkWithName();
		//如果消息名称为空
		if(TextUtils.isEmpty(talkWithName) ){
			if(messageModel == null)
				talkWithName = "???";
			else
				talkWithName = messageModel.getTalkWithName();//以消息中的名称为准
		}

		//非中文环境下，账号使用账号名称
		if(!"zh-cn".equals(ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance))){
			if(chatConversationModel.getTalkWithTypeSafe() == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT){
				DAccountModel account = DAccountModel.getById(chatConversationModel.getTalkWithId());
				if(account != null){
					talkWithName = account.getName();
				}
			}
		}
		return talkWithName;
	}

	/**
	 * This reads the field talkWithId in case 5, so setModel must assign talkWithId before calling
	 * it. Type 1 users from another company get the foreign-company mark and return early. Types
	 * 4, 5 and 2 get their own label, and every other type leaves the indicator hidden.
	 */
	protected void setTypeIndicateView(DChatConversationModel chatConversationModel) {
		typeIndicateView.setVisibility(View.GONE);
		if(DChatConversationModel.TALK_WITH_TYPE_PRIVATE == chatConversationModel.getTalkWithTypeSafe() && !LoginInfo.isSameCompany(chatConversationModel.getTalkWithCompanySafe(), chatConversationModel.getTalkWithId())) {
			typeIndicateView.setTextColor(context.getResources().getColor(R.color.chatconversation_foreign_company_indicate_bg));
			typeIndicateView.setBackgroundResource(R.drawable.chatconversation_foreign_company_indicate_bg);
			typeIndicateView.setText(DUserModel.getForeignCompanyMark(chatConversationModel.getTalkWithId()));
			typeIndicateView.setVisibility(View.VISIBLE);
			return;
		}

		switch (chatConversationModel.getTalkWithTypeSafe()) {
		case DChatConversationModel.TALK_WITH_TYPE_ORG:
			typeIndicateView.setText(R.string.short_organ);
			typeIndicateView.setTextColor(context.getResources().getColor(R.color.chatconversation_organization_indicate_bg));
			typeIndicateView.setBackgroundResource(R.drawable.chatconversation_organization_indicate_bg);
			typeIndicateView.setVisibility(View.VISIBLE);
			break;
		case DChatConversationModel.TALK_WITH_TYPE_ACCOUNT:
			// The first account id that DAccountModel.isFileTransfer accepts is cached in a static
			// field shared by every holder and is never reset. That account then never shows the
			// account indicator.
			if(FILE_TRANSFER_ACCOUNT_ID == null && DAccountModel.isFileTransfer(talkWithId)) {
				FILE_TRANSFER_ACCOUNT_ID = talkWithId;
			}
			if(!TextUtils.isEmpty(FILE_TRANSFER_ACCOUNT_ID) && FILE_TRANSFER_ACCOUNT_ID.equals(talkWithId)) {//文件传输助手
				typeIndicateView.setVisibility(View.GONE);
			}else {
				typeIndicateView.setVisibility(View.VISIBLE);
				typeIndicateView.setText(R.string.short_account);
				typeIndicateView.setTextColor(context.getResources().getColor(R.color.chatconversation_account_indicate_bg));
				typeIndicateView.setBackgroundResource(R.drawable.chatconversation_account_indicate_bg);
			}

			break;
		case DChatConversationModel.TALK_WITH_TYPE_GROUP:
			typeIndicateView.setTextColor(context.getResources().getColor(R.color.chatconversation_group_indicate_bg));
			typeIndicateView.setBackgroundResource(R.drawable.chatconversation_group_indicate_bg);
			typeIndicateView.setVisibility(View.VISIBLE);
			int groupType = DGroupModel.getType(chatConversationModel.getTalkWithId());
			// Group type 3 uses project colours and label. Type 4 keeps group colours with the
			// work label.
			if(groupType == 3){
		    	typeIndicateView.setTextColor(context.getResources().getColor(R.color.chatconversation_project_indicate_bg));
		    	typeIndicateView.setBackgroundResource(R.drawable.chatconversation_project_indicate_bg);
		    	typeIndicateView.setText(R.string.short_project);
			}else if(groupType == 4){
				typeIndicateView.setText(R.string.short_work);
			}else{
				typeIndicateView.setText(R.string.short_group);
			}
			break;
		default:
			break;
		}
	}

	public DChatConversationModel getModel(){
		return chatConversationModel;
	}

	/**
	 * Empty hook that subclasses can override to reload the list after menu actions.
	 */
	protected void refreshList() {
	}

	/**
	 * Requires a non-null message id. Unplayed read-receipt messages and delete-after-read
	 * messages show a bracketed label, and the sender's own copy also gets the keyword appended.
	 * In groups (types 2 and 4), unless msgType is 66, the label is prefixed with "me" or the
	 * sender's name.
	 */
	public static String getMessageContent(String loginUserId, DMessageModel messageModel) {
		/** 内容 */
		String mess = null;
		//本地消息
		if(messageModel.getMsgId().equals("MSG_CTR_LOCAL_SYS_MSG"))
			mess = com.quaviro.sled.BaseApplication.Instance.getText(R.string._msgctr_system_tip_text).toString();
		else {
			mess = messageModel.getKeyword();
			//是否指定查看阅读回执
            if(messageModel.isNeedReadReceipt() && !messageModel.isPlayed()){
                mess = "["+com.quaviro.sled.BaseApplication.Instance.getText(R.string.rec_receipt_message).toString()+"]";
                //我发出的
                if(loginUserId.equals(messageModel.getFromId()))
                    mess += messageModel.getMessageContent().getMsgKeyword();

				if(messageModel.getMsgType() != 66) {
					if(messageModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP || messageModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG){//群消息
						if(loginUserId.equals(messageModel.getFromId()))//自己发的
							mess = UITools.getLocaleTextResource(R.string.me_) + mess;
						else {//别人发的
							mess = messageModel.getFromName() + ": " + mess;
						}
					}
				}


            }else if(messageModel.isDeleteAfterRead()){//阅读后删除消息
            	mess = "["+com.quaviro.sled.BaseApplication.Instance.getText(R.string.delete_after_read_message).toString()+"]";
            	 //我发出的
                if(loginUserId.equals(messageModel.getFromId()))
                	mess += messageModel.getMessageContent().getMsgKeyword();

				if(messageModel.getMsgType() != 66) {
					if(messageModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP || messageModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG){//群消息
						if(loginUserId.equals(messageModel.getFromId()))//自己发的
							mess = UITools.getLocaleTextResource(R.string.me_) + mess;
						else {//别人发的
							mess = messageModel.getFromName() + ": " + mess;
						}
					}
				}
            }
        }
		return mess;
	}

	/**
	 * 获取消息日期文字
	 */
	public static String getDateStrFromMessageDate(Date date) {
		// Returns null when the date is null or formatting throws.
		String dateStr = null;
		try{
			dateStr = DateUtil.getDateContent(date.getTime());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	private static String FILE_TRANSFER_ACCOUNT_ID;


}
