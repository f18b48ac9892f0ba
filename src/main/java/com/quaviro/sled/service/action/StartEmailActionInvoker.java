/*
 * Opens the system chooser for an ACTION_SEND intent under a localized title. The intent carries
 * no type, recipient or body, so the picked app starts empty.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;

public class StartEmailActionInvoker extends BaseActionInvoker {

    public StartEmailActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        Intent data=new Intent(Intent.ACTION_SEND);
        Intent choiceIntent = Intent.createChooser(data, UITools.getLocaleTextResource(R.string.select_email_client));
        context.startActivity(choiceIntent);
    }
}
