/*
 * Sends an answer input to a conversation as a new message. It wraps the key and params into JSON
 * content under key "ivr_input" and creates a message addressed to talkWithId. The message is
 * saved through the message center, sent over the message client and recorded as the invoke
 * result.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;

import org.json.JSONObject;

public class RequestAnswerActionInvoker extends BaseActionInvoker {

	public RequestAnswerActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		final String keyString = params.getProperty("key");
		final String paramsString = params.getProperty("params");
		final String withUI = params.getProperty("withUI");

		// For example, key "2" and params "x" give content holding key "ivr_input", value "2" and
		// params "x", stored as one JSON string.
		final JSONObject content = new JSONObject();
		content.put("key", "ivr_input");
		content.put("value", keyString);
		content.put("params", paramsString);

		MessageModel msgModel = null;

		// Without talkWithId no message is created. The action then returns with nothing saved,
		// sent or set as the result.
		if(params.containsKey("talkWithId")){
			String talkWithId = params.getProperty("talkWithId");
			String talkWithName = params.getProperty("talkWithName");
			int talkWithType = Integer.parseInt(params.getProperty("talkWithType"));

			// message type 13 with UI, otherwise 8
			msgModel = LinkMessageClient.createMsgModelStatic(null, talkWithId, talkWithName, talkWithType, "1".equals(withUI) ? 13 : 8, content.toString());
		}

		if(msgModel == null){
			return;
		}

		// The message is saved before it is sent, and only after both steps is it set as the
		// invoke result.
		ModuleApiManager.getMsgCenterApi().saveMessage(msgModel);
		MessageService.getClient().sendDMessage(msgModel.toDModel(), null, null);
		setInvokeResult(msgModel);
	}
}
