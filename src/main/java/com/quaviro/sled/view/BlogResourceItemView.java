/*
 * Builds a horizontal grey card from a 44dp icon and a text of up to three lines. Callers fill it
 * through setImageResource and setText, or through the getters, and keep the related
 * BlogResourceModel in it for their click handling. setClickListener gives the whole card one
 * listener.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A resource attached to a microblog post (link, file, forward): an icon or thumbnail and its
 * text on a grey card; the whole card takes the click.
 */
public class BlogResourceItemView extends LinearLayout {

    protected final ImageView iconView;
    protected final BlogTextView textView;
    protected BlogResourceModel blogResourceModel;

    public BlogResourceItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFF2F2F2);
        int pad = UnitConverter.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        int size = UnitConverter.dip2px(context, 44);
        addView(iconView, new LayoutParams(size, size));
        textView = new BlogTextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(14);
        textView.setMaxLines(3);
        textView.setPadding(pad, 0, 0, 0);
        // Zero width with weight 1 gives the text all the width left after the icon.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public ImageView getIconView() {
        return iconView;
    }

    public BlogTextView getTextView() {
        return textView;
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public BlogResourceModel getBlogResourceModel() {
        return blogResourceModel;
    }

    /**
     * The model is only stored here. Nothing on screen changes, so the icon and text must be set
     * separately.
     */
    public void setBlogResourceModel(BlogResourceModel blogResourceModel) {
        this.blogResourceModel = blogResourceModel;
    }

    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        // The text view gets the same listener, so a tap on the text runs the same action as a tap
        // anywhere else on the card.
        textView.setOnClickListener(listener);
    }
}
