/*
 * Shows a bottom dialog whose item list is rebuilt on every show or reset. The dialog is built
 * lazily on first use and then kept, so its two layouts and the cancel function are shared by
 * every later call. Both the cancel paths and the select path only report; closing needs hide(),
 * which runs after the slide-down animation.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * A menu that slides up from the bottom of the screen. A tap on an item hands its index (in the
 * texts given, hidden items included) to the select action; the sheet stays open until the
 * caller hides it. The cancel button, back and a tap outside ask the cancel function (when
 * given; it returns whether to close) and then hide the sheet. Every close goes through hide(),
 * which slides the sheet out through hide(long).
 */
public class ActionSheet {

    public static final long HIDE_DURATION = 200;

    protected final Context context;
    /**
     * Null until the first show or reset. After that the same dialog, with contentLayout and
     * itemsLayout inside it, is reused by every call.
     */
    protected Dialog dialog;
    protected LinearLayout contentLayout;
    protected LinearLayout itemsLayout;
    /**
     * Replaced by each five-argument show. When it is null, cancel() always hides the sheet.
     */
    protected Method.Func<Boolean> cancelFunc;

    public ActionSheet(Context context) {
        this.context = context;
    }

    public void show(String[] texts, Method.Action1<Integer> selectAction) {
        show(texts, null, selectAction, null, true);
    }

    public void show(String[] texts, Method.Action1<Integer> selectAction, boolean showCancel) {
        show(texts, null, selectAction, null, showCancel);
    }

    /**
     * hidden[i] true leaves item i out of the sheet; hidden may be null or shorter than texts.
     */
    public void show(String[] texts, boolean[] hidden, Method.Action1<Integer> selectAction,
                     Method.Func<Boolean> cancelFunc, boolean showCancel) {
        this.cancelFunc = cancelFunc;
        if (dialog == null)
            createDialog();
        // The items are rebuilt before dialog.show(), so the sheet opens with the new list already
        // in place.
        reset(texts, hidden, selectAction, showCancel);
        dialog.show();
        // The sheet starts a full display height below its place, so it is off screen, and then
        // slides up to 0 over the same duration used for hiding.
        contentLayout.setTranslationY(UnitConverter.getDisplayHeight(context));
        contentLayout.animate().translationY(0).setDuration(HIDE_DURATION).start();
    }

    /**
     * Replaces the items of the sheet, open or not.
     */
    public void reset(String[] texts, boolean[] hidden, final Method.Action1<Integer> selectAction, boolean showCancel) {
        if (dialog == null)
            createDialog();
        // This clears items and separators together, so nothing from an earlier list is left.
        itemsLayout.removeAllViews();
        int pad = UnitConverter.dip2px(context, 14);
        for (int i = 0; i < texts.length; i++) {
            // A hidden array shorter than texts leaves the extra items shown. For example, with
            // three texts and hidden {false, true}, rows 0 and 2 appear, and a tap on the second
            // visible row reports index 2.
            if (hidden != null && i < hidden.length && hidden[i])
                continue;
            // A separator goes only between visible items, never above the first one, so hiding
            // the leading items does not leave a stray line.
            if (itemsLayout.getChildCount() > 0)
                itemsLayout.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            final int index = i;
            TextView item = itemView(texts[i], pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectAction != null)
                        selectAction.invoke(index);
                }
            });
            itemsLayout.addView(item);
        }
        // The cancel button is found by its tag and removed before any new one is added, so
        // repeated resets keep at most one. It sits after the scroll view, so it stays below the
        // list and does not scroll.
        View cancelView = contentLayout.findViewWithTag("cancel");
        if (cancelView != null)
            contentLayout.removeView(cancelView);
        if (showCancel) {
            TextView cancel = itemView(UITools.getString("cancel"), pad);
            cancel.setTag("cancel");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = UnitConverter.dip2px(context, 8);
            contentLayout.addView(cancel, lp);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        hide(HIDE_DURATION);
    }

    /**
     * Slides the sheet out over duration ms, then closes it.
     */
    public void hide(long duration) {
        if (dialog == null || !dialog.isShowing())
            return;
        // The dialog is captured for the end action, and isShowing is checked again when the
        // animation ends, because the dialog may already have been dismissed by then.
        final Dialog closing = dialog;
        // The sheet slides down by its own height, just enough to leave the screen, before the
        // dismiss.
        contentLayout.animate().translationY(contentLayout.getHeight()).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (closing.isShowing())
                    closing.dismiss();
            }
        }).start();
    }

    protected void cancel() {
        // Boolean.TRUE.equals treats a null or false result the same way: the sheet stays open.
        if (cancelFunc != null && !Boolean.TRUE.equals(cancelFunc.invoke()))
            return;
        hide();
    }

    private void createDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xFFF2F2F2);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(itemsLayout);
        contentLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(contentLayout);
        // The dialog is not cancelable, so back and outside taps never dismiss it directly. Both
        // go to cancel() through the key and touch listeners, which lets cancelFunc veto the close
        // and keeps the slide-out animation.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, android.view.KeyEvent event) {
                // Only the key-up of back cancels, so one press cancels once. The key-down is not
                // consumed.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                    cancel();
                    return true;
                }
                return false;
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The transparent background and zero decor padding let the sheet run edge to edge
            // along the bottom.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    // The window is touch-modal, so a tap above the sheet arrives here as a down with y < 0.
                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN && event.getY() < 0) {
                        cancel();
                        return true;
                    }
                    return false;
                }
            });
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
    }

    private TextView itemView(String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private View line() {
        View line = new View(context);
        // The separator is drawn 1px tall, because reset adds it with height 1.
        line.setBackgroundColor(0xFFE0E0E0);
        return line;
    }
}
