/*
 * Opens the voice bulletin screen built by the contact module for an account and a default receive
 * scope, and may add an only-own-organisation flag to the intent.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.module.ModuleApiManager;

public class StartBulletinVoiceActionInvoker extends BaseActionInvoker {
    public StartBulletinVoiceActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        String accountId = params.getProperty("accountId");
        String defaultReceiveScopeString = params.getProperty("defaultReceiveScope");
        // -1 is passed when defaultReceiveScope is absent or empty. A non-numeric value throws
        // NumberFormatException out of invoke.
        int defaultReceiveScope = -1;
        if(!TextUtils.isEmpty(defaultReceiveScopeString)) {
            defaultReceiveScope = Integer.parseInt(defaultReceiveScopeString);
        }
        Intent intent = ModuleApiManager.getContactApi().makeBulletinVoiceActivityIntent(context, accountId, defaultReceiveScope);

        if(params.containsKey("isOnlySelfOrg")) {
            // Only "1" gives true; "0" or "2" give false, and a non-numeric value throws.
            boolean isOnlySelfOrg = Integer.parseInt(params.getProperty("isOnlySelfOrg")) == 1;
            intent.putExtra("isOnlySelfOrg", isOnlySelfOrg);
        }
        context.startActivity(intent);
    }
}
