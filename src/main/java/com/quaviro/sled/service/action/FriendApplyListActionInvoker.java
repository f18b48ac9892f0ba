/*
 * Opens the friend application list through the contact module's startFriendApplyList.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.module.ModuleApiManager;

public class FriendApplyListActionInvoker extends  BaseActionInvoker{

    public FriendApplyListActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {

     ModuleApiManager.getContactApi().startFriendApplyList(context);

    }
}
