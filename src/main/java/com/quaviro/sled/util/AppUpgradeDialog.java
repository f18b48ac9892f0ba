/*
 * A bare AlertDialog subclass whose one added behaviour is to install the upgrade layout as its
 * content when it is created. Its three constructors forward unchanged to the matching AlertDialog
 * constructors.
 */
package com.quaviro.sled.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quaviro.sled.common.R;

public class AppUpgradeDialog extends AlertDialog {
    protected AppUpgradeDialog(Context context) {
        super(context);
    }

    protected AppUpgradeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected AppUpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so the layout set here replaces whatever content the
        // base AlertDialog put in the window.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.app_upgrade_dialog_layout);
    }
}
