package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * A search bar that moves between two screens: outside search mode it is a button (the field
 * takes no input and the hint sits in the middle); in search mode it takes input and can show a
 * cancel button at its end.
 */
public class SearchBarTransitionView extends SearchBarView {

    protected final TextView cancelView;

    public SearchBarTransitionView(Context context) {
        this(context, null);
    }

    public SearchBarTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cancelView = new TextView(context);
        cancelView.setText(UITools.getString("cancel"));
        cancelView.setTextColor(0xFF1E88E5);
        cancelView.setTextSize(15);
        cancelView.setGravity(Gravity.CENTER);
        int pad = UnitConverter.dip2px(context, 10);
        cancelView.setPadding(pad, 0, 0, 0);
        cancelView.setVisibility(View.GONE);
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setSearchMode(false);
    }

    public EditText getInputView() {
        return textboxView;
    }

    public String getSearchText() {
        return textboxView.getText().toString().trim();
    }

    public void setSearchMode(boolean searchMode) {
        textboxView.setFocusable(searchMode);
        textboxView.setFocusableInTouchMode(searchMode);
        textboxView.setClickable(searchMode);
        textboxView.setCursorVisible(searchMode);
        textboxView.setGravity(searchMode ? Gravity.CENTER_VERTICAL | Gravity.START : Gravity.CENTER);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    /**
     * Slides the cancel button in from the end.
     */
    public void showCancelViewWithAnim() {
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setAlpha(0f);
        cancelView.setTranslationX(UnitConverter.dip2px(getContext(), 40));
        cancelView.animate().alpha(1f).translationX(0).setDuration(200).start();
    }

    public void hideCancelView() {
        cancelView.animate().cancel();
        cancelView.setVisibility(View.GONE);
    }
}
