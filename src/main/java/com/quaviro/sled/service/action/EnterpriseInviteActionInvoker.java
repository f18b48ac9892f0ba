/*
 * Starts the enterprise invitation screen from the intent the contact module builds for this
 * context.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

public class EnterpriseInviteActionInvoker extends  BaseActionInvoker
{

    public EnterpriseInviteActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        Intent intent = ModuleApiManager.getContactApi().makeEnterpriseInviteFragmentIntent(context);
        context.startActivity(intent);
    }
}
