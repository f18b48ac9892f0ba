package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of an organization tree as a row of names ("Company > Sales > East"), each level
 * holding a tag. Tapping a level goes back to it; the last level is the current one.
 */
public class ContactTreeIndicator extends HorizontalScrollView {

    public interface OnBackListener {
        /** The indicator went back to the level holding tag. */
        void backto(Object tag);
    }

    public interface OnTagChangedListener {
        /** The current level changed to the one holding tag. */
        void changed(Object tag);
    }

    protected final LinearLayout container;
    protected final List<Object> tags = new ArrayList<>();
    protected OnBackListener onBackListener;
    protected OnTagChangedListener onTagChangedListener;

    public ContactTreeIndicator(Context context) {
        this(context, null);
    }

    public ContactTreeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds a level after the current one and makes it current. */
    public void add(String name, final Object tag) {
        TextView item = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, 0, padding, 0);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setSingleLine(true);
        item.setText(tags.isEmpty() ? name : "> " + (TextUtils.isEmpty(name) ? "" : name));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back(tag);
            }
        });
        container.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tags.add(tag);
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
        if (onTagChangedListener != null)
            onTagChangedListener.changed(tag);
    }

    /** Goes up one level; nothing at the first level. */
    public void back() {
        if (tags.size() > 1)
            back(tags.get(tags.size() - 2));
    }

    /** Drops the levels after the one holding tag and reports the new current level. */
    public void back(Object tag) {
        int index = tags.indexOf(tag);
        if (index < 0 || index == tags.size() - 1)
            return;
        while (tags.size() > index + 1) {
            tags.remove(tags.size() - 1);
            container.removeViewAt(container.getChildCount() - 1);
        }
        if (onBackListener != null)
            onBackListener.backto(tag);
        if (onTagChangedListener != null)
            onTagChangedListener.changed(tag);
    }

    public void clear() {
        tags.clear();
        container.removeAllViews();
    }

    public Object getCurrentTag() {
        return tags.isEmpty() ? null : tags.get(tags.size() - 1);
    }

    public int size() {
        return tags.size();
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void setOnTagChangedListener(OnTagChangedListener onTagChangedListener) {
        this.onTagChangedListener = onTagChangedListener;
    }
}
