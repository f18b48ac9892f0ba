/*
 * Builds a message dialog in code through the Builder. The Builder collects a message, two
 * optional button labels and a single listener, and create() lays them out vertically. The
 * negative button is added before the positive one in a right-aligned row, so the positive button
 * ends up rightmost. Every click goes to the one listener along with its which value; when there
 * is no listener, a click dismisses the dialog.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.UnitConverter;

/**
 * The call screens' confirm dialog: a message and up to two buttons, both reported to one
 * listener with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class PluginCommonDialog2 extends Dialog {

    public interface OnButtonItemClickListener {
        void onClick(DialogInterface dialog, View view, int which);
    }

    /**
     * The constructor is protected, so dialogs come from Builder.create or from subclasses.
     */
    protected PluginCommonDialog2(Context context) {
        super(context);
    }

    public static class Builder {
        protected final Context context;
        protected String message;
        protected String positiveButton;
        protected String negativeButton;
        protected OnButtonItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            this.negativeButton = text;
            return this;
        }

        public Builder setOnClickListener(OnButtonItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public PluginCommonDialog2 create() {
            final PluginCommonDialog2 dialog = new PluginCommonDialog2(context);
            int padding = UnitConverter.dip2px(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // The bottom padding is half the others, because the button row adds its own 16dp gap
            // above the buttons.
            root.setPadding(padding, padding, padding, padding / 2);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(0, padding, 0, 0);
            // The order of these calls sets the button order: negative on the left, positive on
            // the right.
            addButton(dialog, buttons, negativeButton, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveButton, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        protected void addButton(final PluginCommonDialog2 dialog, LinearLayout parent, String text, final int which) {
            // A null label adds no button. If both labels are null the button row is still added,
            // but empty, leaving only its top padding.
            if (text == null)
                return;
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, the dialog is not dismissed automatically; the
                    // listener has to call dismiss itself.
                    if (listener != null)
                        listener.onClick(dialog, v, which);
                    else
                        dialog.dismiss();
                }
            });
            parent.addView(button);
        }
    }
}
