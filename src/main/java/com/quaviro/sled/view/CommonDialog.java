package com.quaviro.sled.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * A confirm dialog with a title, a message and OK/cancel. With showEditText the message becomes
 * the hint of a text field, and OK hands the entered text to its action; without it OK hands the
 * action null.
 */
public class CommonDialog {

    protected final Activity activity;
    protected AlertDialog dialog;

    public CommonDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog showCommonDialog(String title, String message, Method.Action1<String> okAction) {
        return showCommonDialog(title, false, message, null, okAction, null);
    }

    public AlertDialog showCommonDialog(String title, boolean showEditText, String message, String okText,
                                        Method.Action1<String> okAction) {
        return showCommonDialog(title, showEditText, message, okText, okAction, null);
    }

    /**
     * An empty or null okText shows the usual OK text. cancelAction runs on cancel, on back and
     * on a tap outside.
     */
    public AlertDialog showCommonDialog(String title, boolean showEditText, String message, String okText,
                                        final Method.Action1<String> okAction, final Method.Action cancelAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        final EditText editText;
        if (showEditText) {
            editText = new EditText(activity);
            editText.setHint(message);
            FrameLayout frame = new FrameLayout(activity);
            int pad = UnitConverter.dip2px(activity, 20);
            frame.setPadding(pad, pad / 2, pad, 0);
            frame.addView(editText);
            builder.setView(frame);
        } else {
            editText = null;
            builder.setMessage(message);
        }
        String positive = okText == null || okText.length() == 0 ? UITools.getString("ok") : okText;
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (okAction != null)
                    okAction.invoke(editText == null ? null : editText.getText().toString());
            }
        });
        builder.setNegativeButton(UITools.getString("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelAction != null)
                    cancelAction.invoke();
            }
        });
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
