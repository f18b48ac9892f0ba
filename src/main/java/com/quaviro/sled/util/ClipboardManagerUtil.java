/*
 * Clipboard helpers. copy sets a plain-text primary clip. Tapping a phone number shows an action
 * sheet, and the choice either opens the dialer with that number or copies the number and confirms
 * with a toast.
 */
package com.quaviro.sled.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.view.ActionSheet;

public class ClipboardManagerUtil {

    /**
     * Puts text on the clipboard.
     */
    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * A phone number of a contact was tapped: offers to dial it or to copy it.
     */
    public static void phoneClickEventCore(View view, final BaseActivity activity, final String phone, DUserModel userModel) {
        final ActionSheet actionSheet = new ActionSheet(activity);
        // The sheet closes before either action runs. Index 0 is the "dial" entry, and any other
        // index copies.
        actionSheet.show(new String[]{UITools.getString("dial"), UITools.getString("copy")}, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer index) {
                actionSheet.hide();
                if (index == 0) {
                    // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                    // permission is needed.
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                } else {
                    copy(activity, phone);
                    Toast.makeText(activity, UITools.getString("copied"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
