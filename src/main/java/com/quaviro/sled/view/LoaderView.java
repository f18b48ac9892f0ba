/*
 * Builds the list-foot row in code: a 20dp spinner and three gray texts in one centered horizontal
 * row. setStatus is the only place that decides which children are visible, and it also fills in
 * each text. The constructor ends by calling it, so a new row starts in NORMAL with the spinner
 * and the loading text showing. Callers pass an optional message to replace the default text of
 * RELOAD, EMPTY or COMPLETE.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * The loading row at the end of a list. By status it shows: NORMAL and LOADING a spinner (more
 * is on its way), RELOAD the tappable reloadView with an error text, EMPTY a no-data text,
 * COMPLETE a no-more text, END nothing.
 */
public class LoaderView extends LinearLayout {

    public enum Status {
        NORMAL, LOADING, RELOAD, EMPTY, COMPLETE, END
    }

    /**
     * These are public so owners can restyle them or attach listeners. Each setStatus call
     * overwrites their visibility, so change visibility only through setStatus.
     */
    public final ProgressBar progressBar;
    public final TextView loadingView;
    public final TextView reloadView;
    public final TextView messageView;
    private Status status = Status.NORMAL;

    public LoaderView(Context context) {
        this(context, null);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Even in END, when every child is gone, the row keeps at least 48dp of blank height.
        setMinimumHeight(UnitConverter.dip2px(context, 48));
        int pad = UnitConverter.dip2px(context, 12);
        setPadding(pad, pad, pad, pad);

        progressBar = new ProgressBar(context);
        int size = UnitConverter.dip2px(context, 20);
        addView(progressBar, new LayoutParams(size, size));

        loadingView = text(context);
        loadingView.setText(UITools.getString("loading"));
        // Half of the 12dp padding (6dp) sits only on the left, to separate the text from the
        // spinner.
        loadingView.setPadding(pad / 2, 0, 0, 0);
        addView(loadingView);

        reloadView = text(context);
        reloadView.setText(UITools.getString("load_failed_please_click_retry"));
        addView(reloadView);

        messageView = text(context);
        addView(messageView);

        // Without this call all three texts would show at once, because added views start visible.
        setStatus(Status.NORMAL);
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.GRAY);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        // A null message makes each status use its default text.
        setStatus(status, null);
    }

    /**
     * message replaces the default text of RELOAD, EMPTY and COMPLETE.
     */
    public void setStatus(Status status, String message) {
        this.status = status;
        // NORMAL and LOADING look the same; the only difference is the value getStatus returns.
        boolean loading = status == Status.NORMAL || status == Status.LOADING;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        reloadView.setVisibility(status == Status.RELOAD ? View.VISIBLE : View.GONE);
        // The text is reset on every RELOAD, so a custom message does not carry over. For example,
        // setStatus(RELOAD, "Timeout") followed by setStatus(RELOAD) shows the default retry text
        // again.
        if (status == Status.RELOAD)
            reloadView.setText(message != null ? message : UITools.getString("load_failed_please_click_retry"));
        // EMPTY and COMPLETE share messageView. The default branch hides it for NORMAL, LOADING,
        // RELOAD and END.
        switch (status) {
            case EMPTY:
                messageView.setText(message != null ? message : UITools.getString("no_data"));
                messageView.setVisibility(View.VISIBLE);
                break;
            case COMPLETE:
                messageView.setText(message != null ? message : UITools.getString("no_more_data"));
                messageView.setVisibility(View.VISIBLE);
                break;
            default:
                messageView.setVisibility(View.GONE);
                break;
        }
    }
}
