/*
 * Builds a Dialog entirely in code from the values a Builder collects. create() hands the Builder
 * to the protected constructor, which lays out a vertical white card: an optional title, the
 * message, a divider and the confirm text. The Builder's fields are read only there, so later
 * changes to the Builder do not reach a dialog already created. The wrapper's other methods only
 * forward to that one Dialog.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * A reminder with a title, a message and one confirm button. The message view has the id
 * R.id.text_view, so callers can find it in getDialog().
 */
public class SingleRemindDialog {

    /**
     * which is always DialogInterface.BUTTON_POSITIVE, since the confirm view is the only button.
     */
    public interface OnButtonItemClickListener {
        void onClick(DialogInterface dialog, View view, int which);
    }

    /**
     * Created once per instance in the constructor; every public method acts on it.
     */
    private final Dialog dialog;

    protected SingleRemindDialog(Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        // Must come before setContentView; without a title feature, the card is the whole window
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Defaults to true from the Builder, so the back key cancels the dialog unless
        // setCancelable(false) was called.
        dialog.setCancelable(builder.cancelable);

        // 20 dip of padding is used around the title and the message; the confirm button gets half
        // of it above and below.
        int pad = UnitConverter.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(UnitConverter.dip2px(context, 8));
        layout.setBackground(bg);

        // A null title leaves the title view out entirely, so the message starts at the top of the
        // card.
        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, pad, pad, 0);
            layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView textView = new TextView(context);
        textView.setId(com.quaviro.sled.common.R.id.text_view);
        // If setMessage was never called, the message is null and the view shows nothing, but it
        // keeps its padding.
        textView.setText(builder.message);
        textView.setTextSize(15);
        textView.setTextColor(Color.DKGRAY);
        textView.setGravity(builder.msgCenter ? Gravity.CENTER : Gravity.START);
        textView.setPadding(pad, pad, pad, pad);
        layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // A divider 1 px high between the message and the button; this height is in pixels, not
        // dip.
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView okView = new TextView(context);
        okView.setText(UITools.getString("ok"));
        okView.setTextSize(16);
        okView.setTextColor(0xFF1E88E5);
        okView.setGravity(Gravity.CENTER);
        okView.setPadding(0, pad / 2, 0, pad / 2);
        final OnButtonItemClickListener listener = builder.onClickListener;
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener needs no dismiss of its
                // own.
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(dialog, v, DialogInterface.BUTTON_POSITIVE);
            }
        });
        layout.addView(okView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The card is 80% of the display width reported by UnitConverter, for example 864 px on a
        // 1080 px wide screen; its height wraps the content.
        dialog.setContentView(layout, new ViewGroup.LayoutParams((int) (UnitConverter.getDisplayWidth(context) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Clears the window's own background so only the rounded white card shows, corners
        // included.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean msgCenter;
        /**
         * Stays true unless setCancelable changes it.
         */
        private boolean cancelable = true;
        private OnButtonItemClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            // The text is looked up through UITools when setMessage is called, not when the dialog
            // is built.
            this.message = UITools.getLocaleTextResource(resId);
            return this;
        }

        /**
         * Centres the message instead of aligning it to the start.
         */
        public Builder isMsgCenter(boolean msgCenter) {
            this.msgCenter = msgCenter;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnClickListener(OnButtonItemClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * Each call builds a new Dialog, so one Builder can make several separate dialogs.
         */
        public SingleRemindDialog create() {
            return new SingleRemindDialog(this);
        }
    }
}
