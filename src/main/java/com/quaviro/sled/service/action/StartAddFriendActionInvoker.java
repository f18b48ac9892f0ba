/*
 * Opens the add-friend flow by handing the current context to the contact module API; it reads no
 * parameters.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.module.ModuleApiManager;

public class StartAddFriendActionInvoker extends BaseActionInvoker {

    public StartAddFriendActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        ModuleApiManager.getContactApi().startAddFriend(context);
    }
}
