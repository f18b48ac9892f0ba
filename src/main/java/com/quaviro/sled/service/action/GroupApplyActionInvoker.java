/*
 * Opens the group application list from the contact module, titled with the conversation name when
 * extra is a MessageModel.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;

public class GroupApplyActionInvoker extends  BaseActionInvoker{

    public GroupApplyActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception
    {
        Intent intent = ModuleApiManager.getContactApi().makeStartGroupApplyListIntent(context);
        // With any other extra, the intent starts without a title extra.
        if(extra instanceof MessageModel)
        {
            MessageModel msgModel = (MessageModel)extra;
            intent.putExtra("title" , msgModel.getTalkWithName());
        }
        context.startActivity(intent);
    }
}
