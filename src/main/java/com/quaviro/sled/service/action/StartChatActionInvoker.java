/*
 * Opens the chat screen through the contact module API. The context must be a CMBaseActivity, or
 * the cast throws ClassCastException.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.module.ModuleApiManager;

public class StartChatActionInvoker extends BaseActionInvoker {

    public StartChatActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        ModuleApiManager.getContactApi().startChatActivity((CMBaseActivity)context);
    }
}
