/*
 * Shows a small rounded dark box with a spinner and an optional message on an undimmed,
 * transparent window. Every public call routes its UI work through runOnUi: it runs at once on the
 * main thread and is posted to the main looper from any other thread. success and error go through
 * showResult. That method swaps the spinner for a check or cross mark, shows the box if needed,
 * then dismisses it after showTime and runs the action.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;

/**
 * A small dark box with a spinner and a message while work runs. success and error replace the
 * spinner with a mark and the result text, close the box after a moment and then run the given
 * action. All of them may be called from any thread.
 */
public class ProgressDialog extends Dialog {

    /**
     * How long a result stays on screen before the box closes.
     */
    public static final long RESULT_SHOW_TIME = 1500;

    /**
     * This handler is bound to the main looper, so work posted from background threads always runs
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView markView;
    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = UnitConverter.dip2px(context, 16);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth(UnitConverter.dip2px(context, 120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(UnitConverter.dip2px(context, 8));
        layout.setBackground(bg);

        progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(UnitConverter.dip2px(context, 40), UnitConverter.dip2px(context, 40)));

        markView = new TextView(context);
        markView.setTextColor(Color.WHITE);
        markView.setTextSize(30);
        markView.setGravity(Gravity.CENTER);
        markView.setVisibility(View.GONE);
        layout.addView(markView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, 0);
        messageView.setVisibility(View.GONE);
        layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        // The transparent window background lets only the rounded box show, and a dim of 0 leaves
        // the screen behind it unchanged.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setDimAmount(0f);
        }
    }

    private void runOnUi(Runnable runnable) {
        // On the main thread the work runs immediately, so it keeps its order with the caller's
        // other UI calls. From any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            handler.post(runnable);
    }

    public void setMessage(final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
                // A null or empty message hides the text line, leaving just the spinner.
                messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void success(String message, Method.Action action) {
        // The result stays on screen for the default 1500 ms.
        showResult("\u2713", message, RESULT_SHOW_TIME, action);
    }

    /** As success(message, action), with the result shown for showTime ms. */
    public void success(String message, long showTime, Method.Action action) {
        showResult("\u2713", message, showTime, action);
    }

    public void error(String message, Method.Action action) {
        showResult("\u2715", message, RESULT_SHOW_TIME, action);
    }

    private void showResult(final String mark, final String message, final long showTime, final Method.Action action) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                markView.setText(mark);
                markView.setVisibility(View.VISIBLE);
                messageView.setText(message);
                messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
                // The box is shown here if it is not already showing, so success or error works
                // even if show() was never called.
                try {
                    if (!isShowing())
                        show();
                } catch (RuntimeException e) {
                    // The window may be gone (activity finished); the action still runs.
                }
                // Each call schedules its own dismissal and action. The action runs on the main
                // thread after dismiss, showTime ms after the result appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (RuntimeException e) {
                            // Same as above: a dead window cannot be dismissed.
                        }
                        // The action may be null; then the box only closes.
                        if (action != null)
                            action.invoke();
                    }
                }, showTime);
            }
        });
    }
}
