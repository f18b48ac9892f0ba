package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A search bar that is only a button to the search screen: the hint sits in the middle and the
 * field takes no input, so a tap goes to the bar's click listener.
 */
public class SearchBarCenterView extends SearchBarView {

    public SearchBarCenterView(Context context) {
        this(context, null);
    }

    public SearchBarCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textboxView.setGravity(Gravity.CENTER);
        textboxView.setFocusable(false);
        textboxView.setFocusableInTouchMode(false);
        textboxView.setClickable(false);
        textboxView.setLongClickable(false);
        textboxView.setCursorVisible(false);
    }
}
