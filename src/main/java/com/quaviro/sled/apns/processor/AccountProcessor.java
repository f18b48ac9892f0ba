/*
 * Handles account-control messages from the message center. onProcess stops early when the shared
 * processCommon step returns true. Otherwise it runs processAccountCtr for type-0 messages,
 * records a blog reference when a message from the blog account carries a BlogMessage section, and
 * then hands the message to the base processor. processAccountCtr reads cmd, params and brief from
 * the JSON content, stores friend, group-invite or group-apply records, or sends cmd 98 to
 * BlogMessageService, then saves the message and re-syncs its visibility and unread count. Both
 * methods return false on every path.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.sled.model.BlogMessageRefModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GroupApplyModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.service.BlogMessageService;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;

import org.json.JSONObject;

public class AccountProcessor extends ProcessorBase
{
	/**
	 * Command codes matched against the "cmd" field of the message JSON; 98 is matched as a bare
	 * literal in the switch below.
	 */
	protected static final int CMD_FRIEND_APPLY                     = 15;//apply
	protected static final int CMD_FRIEND_APPLY_APPROVE     = 16;//apply_approve
	protected static final int CMD_GROUP_INVITE                     = 17;
	protected static final int CMD_GROUP_APPLY                      = 18;
	protected static final int CMD_GROUP_APPLY_OTHER        = 19;

	public AccountProcessor(Context context) {
		super(context);
	}

	@Override
	public boolean onProcess(DMessageModel msgModel) {
		// When processCommon returns true, the method returns here, so neither the blog check nor
		// super.onProcess runs.
		if(ProcessorBase.processCommon(mContext, msgModel))//有可能是转发的
			return false;
		// Only type-0 messages go through command parsing; other types go straight to the blog
		// reference check.
		if (msgModel.getMsgType() == 0) {
			processAccountCtr(mContext, msgModel, true);
		}
		//微刊中关注人转的刊中人的微刊
		try {
			if(ATCompileUtil.ATMicroBlog.MESSAGE_WITH_CASUAL) {
				DAccountModel blogAcc = DAccountModel.getBlogAccountModel();
				// Only messages whose talk-with id equals the blog account's id are checked for a
				// BlogMessage section.
				if (blogAcc != null && blogAcc.getAccountId().equals(msgModel.getTalkWithId())) {
					String dataString = msgModel.getActionParam();
					if (!TextUtils.isEmpty(dataString)) {
						IniReader iniReader = new IniReader(dataString);
						if(iniReader.containSection("BlogMessage")){
							String blogId = iniReader.getValue("BlogMessage", "blogId");
							String msgId = msgModel.getMsgId();
							// The existence check keeps one reference per blogId and msgId pair,
							// so a repeated message adds no row and does not set the menu marks
							// again.
							if (!BlogMessageRefModel.isExists(blogId, msgId)) {
								BlogMessageRefModel.insert(blogId, msgId);

								// Both fragment menu entries get the same "." notify value each
								// time a new reference is stored.
								TabActivity.setMenuNotifyStatic("com.quaviro.sled.fragment.DcMainFragment", ".");
								TabActivity.setMenuNotifyStatic("com.quaviro.sled.fragment.BlogMainFragment", ".");
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			// Catching Throwable keeps a failure in the blog branch from skipping super.onProcess
			// below.
			e.printStackTrace();
		}

		super.onProcess(msgModel);
		return false;
	}

	/**
	 * All work runs inside one try block, so malformed JSON or a missing required key read with
	 * getString ends the call before msgModel.save runs; the exception is only printed.
	 */
	public static boolean processAccountCtr(Context mContext, DMessageModel msgModel, boolean canShowNoti) {
		try {
                    JSONObject json = new JSONObject(msgModel.getContent());
            		int cmd = JsonUtil.getInteger(json, "cmd");
            		JSONObject params = JsonUtil.getJSONObject(json, "params");
            		String brief = JsonUtil.getString(json, "brief");
            		// A non-empty server brief becomes the keyword; friend apply and group invite
            		// replace it below with a localized text.
            		if(!TextUtils.isEmpty(brief))
            			msgModel.setKeyword(brief);
            		boolean isVisible = true;
            		switch (cmd)
            		{
            		case CMD_FRIEND_APPLY:
            			String applicantId = params.getString("applicantId");
            			String applicantName = params.getString("applicantName");
            			String content = JsonUtil.getString(params,"content");
            			ApplyFriendUserModel.isExists(applicantId);
            			// The original content is parsed again so the stored content carries the
            			// localized brief, for example the confirm text formatted with
            			// applicantName.
            			json = new JSONObject(msgModel.getContent());
	            		brief = StringUtil.format(UITools.getLocaleTextResource(R.string.add_friend_please_confirm), applicantName);
	            		json.put("brief", brief);
	            		msgModel.setKeyword(brief);
	            		msgModel.setContent(json.toString());
	            		ApplyFriendUserModel applyFriend = new ApplyFriendUserModel();
	            		applyFriend.setTargetUserId(applicantId);
	            		applyFriend.setTargetUserName(applicantName);
	            		applyFriend.setContent(content);
	            		applyFriend.setReceiver(true);
	            		applyFriend.setCreatedDate(msgModel.getSendTime());
	            		applyFriend.save();
	            		break;
            		// Blog messages are hidden from the conversation; the whole content, plus the
            		// msgId, goes to BlogMessageService as an intent extra.
            		case 98:
            			// 微刊消息交给BlogMessageService处理，不在会话中显示
            			isVisible = false;
            			BlogMessageModel blogMessageModel = new BlogMessageModel();
            			blogMessageModel.loadFromJSONObject(new JSONObject(msgModel.getContent()));
            			blogMessageModel.setMsgId(msgModel.getMsgId());
            			Intent intent = new Intent(CMBaseApplication.Instance, BlogMessageService.class);
            			intent.setAction(CommonStatic.ACTION_RECEIVE_ONE_BLOG_MSG);
            			intent.putExtra("blog_message_service_data", blogMessageModel);
            			CMBaseApplication.Instance.startService(intent);
            			break;
        			case CMD_GROUP_INVITE:
        				// The invite is stored with the logged-in user as receiver, so this case
        				// needs a user to be logged in.
        				DUserModel loginUser = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        				String inviterId = params.getString("inviterId");
        				String inviterName = params.getString("inviterName");
        				String groupId = params.getString("groupId");
        				String groupName = params.getString("groupName");
        				json = new JSONObject(msgModel.getContent());
	            		brief = StringUtil.format(UITools.getLocaleTextResource(R.string.invite_you_to_join_group), inviterName);
	            		json.put("brief", brief);
	            		msgModel.setKeyword(brief);
	            		msgModel.setContent(json.toString());
	            		
	            		GroupInviteModel groupInviteModel = new GroupInviteModel();
	            		groupInviteModel.setSenderId(inviterId);
	            		groupInviteModel.setSenderName(inviterName);
	            		groupInviteModel.setGroupId(groupId);
	            		groupInviteModel.setGroupName(groupName);
	            		groupInviteModel.setReceiverId(loginUser.getUserId());
	            		groupInviteModel.setReceiverName(loginUser.getName());
	            		// The invite content is the localized brief that was just set as the
	            		// keyword.
	            		groupInviteModel.setContent(msgModel.getKeyword());
	            		groupInviteModel.setCreatedDate(msgModel.getSendTime());
	            		groupInviteModel.save();
        				break;
        			case CMD_GROUP_APPLY_OTHER:
        			case CMD_GROUP_APPLY:
        				String applyId = params.getString("applyId");
        				String applyName = params.getString("applyName");
        				groupId = params.getString("groupId");
        				groupName = params.getString("groupName");
        				content = JsonUtil.getString(params,"content");
    					// Unlike the check at the top, the server brief is set as keyword without
    					// an emptiness test.
    					msgModel.setKeyword(brief);
        				
        				if(cmd == CMD_GROUP_APPLY_OTHER)
        				{
        					// For CMD_GROUP_APPLY_OTHER, "members" is read as a JSON array of
        					// objects with "id" and "name"; an empty string stores no record at
        					// all.
        					String members = params.optString("members");
        					if(!TextUtils.isEmpty(members)) {
        						Gson gson = new Gson();
	        					JsonArray array = gson.fromJson(members, JsonArray.class);
	        					for(int i = 0; i < array.size(); i++) {
	        						JsonObject object = array.get(i).getAsJsonObject();
	        						String invitedId = object.get("id").getAsString();
	        						String invitedName = object.get("name").getAsString();

			            			GroupApplyModel groupApply = new GroupApplyModel();
			            			// The apply id is built from the command, the applicant and
			            			// the invited member, so each member of one message gets its
			            			// own record.
			            			groupApply.setApplyId(GroupApplyModel.createApplyId(CMD_GROUP_APPLY_OTHER, applyId, invitedId));
			            			groupApply.setApplyName(applyName);
			            			groupApply.setGroupId(groupId);
			            			groupApply.setGroupName(groupName);
			            			groupApply.setContent(content);
			            			// Adding i milliseconds gives each record of one message a
			            			// distinct, ordered date: a send time T yields T, T+1, T+2 for
			            			// three members.
			            			groupApply.setCreatedDate(new Date(msgModel.getSendTime().getTime() + i));
			            			groupApply.setCmd(cmd);
			            			groupApply.setBrief(brief);
			            			groupApply.setMembers(members);
			            			groupApply.setInvitedId(invitedId);
			            			groupApply.setInvitedName(invitedName);
			            			groupApply.save();
	        					}
        					}
        				}
        				else
        				{
	        				// A plain group apply stores one record keyed by the server's applyId,
	        				// without brief or members.
	        				GroupApplyModel groupApply = new GroupApplyModel();
	            			groupApply.setApplyId(applyId);
	            			groupApply.setApplyName(applyName);
	            			groupApply.setGroupId(groupId);
	            			groupApply.setGroupName(groupName);
	            			groupApply.setContent(content);
	            			groupApply.setCreatedDate(msgModel.getSendTime());
	            			groupApply.setCmd(cmd);
	            			groupApply.save();
        				}
        	    		break;
        	    	default:
        	    		// For any other cmd, MessageHelper decides whether the message is visible.
        	    		isVisible = MessageHelper.processUnkonwMsg(msgModel);
        	    		break;
            		}
					// Saving after the switch stores the rewritten content and keyword from the
					// branches above.
					msgModel.save();
					// Visibility is written again only when the stored flag differs from the
					// computed one or the type is -1, and then the unread count for that contact
					// is reloaded so memory matches storage.
					if(msgModel.isVisible() != isVisible || msgModel.getMsgType() == -1){//-1: 程序可能中断过，消息总体加载不全，但有些消息还是显示了，要更新其他联系人消息未读数，所以isvisible要reset
						ModuleApiManager.getMsgCenterApi().setMessageVisible(msgModel, isVisible);
						// 同步更新内存中的未读消息数信息
						ChatConversationManager.getInstance().reloadUnreadCount(msgModel.getTalkWithId());
					}
        } catch(Exception e){
            e.printStackTrace();
        }
		// The result is false both on success and after a caught exception.
		return false;
	}
}
