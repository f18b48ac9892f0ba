/*
 * Opens a bulletin detail screen chosen by the owner type in the params. Type 2 uses the contact
 * module's personal bulletin intent and type 4 its organisation bulletin intent. Any other type
 * shows a toast and starts nothing.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;

public class OpenBulletinActionInvoker extends BaseActionInvoker {
    public OpenBulletinActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        String bulletinId = params.getProperty("bulletinId");
        // parseInt throws NumberFormatException when bulletinOwnerType is missing or not a number,
        // so such an action fails before any screen is chosen.
        int bulletinOwnerType = Integer.parseInt(params.getProperty("bulletinOwnerType")); //2=个人 
        String bulletinOwnerId = params.getProperty("bulletinOwnerId");
        Intent intent;
        if (bulletinOwnerType == 2) {
            intent = ModuleApiManager.getContactApi().makeBulletinDetailActivityIntent(context, bulletinId);
        } else if (bulletinOwnerType == 4) {
            intent = ModuleApiManager.getContactApi().makeOrgBulletinDetailActivityIntent(context, bulletinId);
        } else {
            BaseApplication.Instance.postToast("bulletinOwnerType类型不支持", 0);
            return;
        }

        context.startActivity(intent);
    }
}
