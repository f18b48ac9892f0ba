/*
 * Starts the group invitation screen from the intent the contact module builds for this context.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

public class GroupInviteActionInvoker extends  BaseActionInvoker
{

    public GroupInviteActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
       Intent intent = ModuleApiManager.getContactApi().makeGroupInviteFragmentIntent(context);
        context.startActivity(intent);
    }
}
