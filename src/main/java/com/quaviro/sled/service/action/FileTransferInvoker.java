/*
 * Looks up the account with the file-transfer code and opens a chat with it as an account
 * conversation, passing its company code, id and name to the message-center module.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * 打开与"文件传输"账号的会话。
 */
public class FileTransferInvoker extends BaseActionInvoker {

	public FileTransferInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		DAccountModel accountModel = DAccountModel.getByCode(DAccountModel.CODE_FILE_TRANSFER);
		// Without the account, invoke ends with an exception and no chat is opened.
		if (accountModel == null)
			throw new Exception("file transfer account not found");
		ModuleApiManager.getMsgCenterApi().goToActivityChat(context,
				accountModel.getECode(),
				accountModel.getAccountId(),
				accountModel.getName(),
				DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
	}

}
