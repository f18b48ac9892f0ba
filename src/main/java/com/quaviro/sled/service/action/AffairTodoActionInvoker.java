/*
 * Opens the team-work "my work" screen. When extra is a MessageModel, it first reads the unread
 * messages of the same conversation from the local database. It then collects the taskId from the
 * AffairTodo section of each message's action text and passes that list along. For any other
 * extra, the list passed is null.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.activeandroid.query.Select;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办事宜服务动作处理
 *
 */
public class AffairTodoActionInvoker extends BaseActionInvoker {

	public AffairTodoActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		ArrayList<String> unReadTaskIdList = null;
		if(extra instanceof MessageModel){
			MessageModel msgModel  = (MessageModel) extra;
			String talkId = msgModel.getTalkWithId();
			unReadTaskIdList = new ArrayList<String>();
	        // An is_read value of 0 marks a message as unread. Only messages sharing the
	        // triggering message's talk_with_id are selected.
	        List<MessageModel> noReadList = new Select().from(MessageModel.class).where("talk_with_id=? and is_read=?", talkId,Integer.valueOf(0)).execute();
			for(MessageModel messageModel:noReadList){
				String actionParamString = messageModel.getActionParam();
				 String taskId = new IniReader(actionParamString).getValue("AffairTodo", "taskId");
	             unReadTaskIdList.add(taskId);
	        } 
		}
		ModuleApiManager.getTeamWorkApi().startMySelfWork(context,UITools.getLocaleTextResource(R.string.setting_menu_my_work),unReadTaskIdList);
	}

}
