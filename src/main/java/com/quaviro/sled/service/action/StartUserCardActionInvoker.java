/*
 * Opens the contact card for the user whose id comes from the "id" parameter, via the contact
 * module API. A missing id is passed on as null.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.module.ModuleApiManager;

public class StartUserCardActionInvoker extends BaseActionInvoker {

    public StartUserCardActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        String id = params.getProperty("id");
        ModuleApiManager.getContactApi().startContactUserCardActivity(context, id);
    }
}
