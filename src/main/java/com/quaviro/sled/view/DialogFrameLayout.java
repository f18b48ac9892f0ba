package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog drawn as a layer over the whole screen of its activity instead of a window of its
 * own. show() lays it over the activity's content, hide() takes it away. Subclasses build their
 * content in initialize(), which the constructors call.
 */
public class DialogFrameLayout extends FrameLayout {

    public DialogFrameLayout(Context context) {
        super(context);
        initialize();
    }

    public DialogFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DialogFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Takes touches so they do not reach the screen below.
     */
    protected void initialize() {
        setClickable(true);
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (getParent() != null)
            return;
        Activity activity = findActivity(getContext());
        if (activity == null)
            return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
