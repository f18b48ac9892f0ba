/*
 * Opens MenuAcivity with the whole request, so that screen can build a sub-menu from it.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.MenuAcivity;

public class SubMenuActionInvoker extends BaseActionInvoker {

    public SubMenuActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        // The context must be an Activity or this cast throws.
        Activity act = (Activity) context;
        Intent intent = new Intent(act, MenuAcivity.class);
        // Properties is Serializable, so the full parameter set travels as one extra under
        // "params".
        intent.putExtra("params",params);
        context.startActivity(intent);
    }
}
