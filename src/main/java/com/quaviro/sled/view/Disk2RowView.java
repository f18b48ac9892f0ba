/*
 * Builds, in code, the shared layout of the cloud disk list rows. The top row holds a 40 dp badge,
 * then a name and info column that takes the spare width, then the more button, and the option bar
 * is stacked below that row. A subclass constructor runs after this one, so it can hide moreView
 * or infoView and call addOption to fill the bar. The option bar's visibility is the only state
 * this class changes: the more button flips it, and showOptionBarLayout and hideOptionBarLayout
 * set it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.UnitConverter;

/**
 * The common look of the cloud disk rows: a type badge, a name with an info line under it, an
 * optional "more" button at the end, and below them an option bar that the button opens and
 * closes. Subclasses fill the option bar.
 */
abstract class Disk2RowView extends LinearLayout {

    protected final TextView iconView;
    protected final TextView nameView;
    protected final TextView infoView;
    protected final TextView moreView;
    /**
     * Public so owners can reach the bar; it starts GONE and is filled only through addOption.
     */
    public final LinearLayout optionBarLayout;

    Disk2RowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = UnitConverter.dip2px(context, 12);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is two thirds of pad, using integer division, e.g. pad 36 px gives 24
        // px above and below.
        row.setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
        iconView = new TextView(context);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextColor(Color.WHITE);
        iconView.setTextSize(11);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF5B8DEF);
        bg.setCornerRadius(UnitConverter.dip2px(context, 4));
        iconView.setBackground(bg);
        int iconSize = UnitConverter.dip2px(context, 40);
        row.addView(iconView, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        nameView.setSingleLine(true);
        // Cuts a long name in the middle, so both its start and its extension stay visible.
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        texts.addView(nameView);
        infoView = new TextView(context);
        infoView.setTextSize(12);
        infoView.setTextColor(Color.GRAY);
        texts.addView(infoView);
        // Width 0 with weight 1 gives the text column all the width left by the badge and the more
        // button, which keeps the button at the right edge.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        moreView = new TextView(context);
        moreView.setText("\u22EF");
        moreView.setTextSize(20);
        moreView.setTextColor(Color.GRAY);
        moreView.setPadding(pad / 2, 0, 0, 0);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionBarLayout.getVisibility() == VISIBLE)
                    hideOptionBarLayout();
                else
                    showOptionBarLayout();
            }
        });
        row.addView(moreView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        optionBarLayout = new LinearLayout(context);
        optionBarLayout.setOrientation(HORIZONTAL);
        optionBarLayout.setBackgroundColor(0xFFF5F5F5);
        optionBarLayout.setVisibility(GONE);
        addView(optionBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, UnitConverter.dip2px(context, 44)));
    }

    /**
     * Adds a button to the option bar.
     */
    protected TextView addOption(String text) {
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setTextSize(14);
        option.setTextColor(0xFF1E88E5);
        option.setGravity(Gravity.CENTER);
        // Each option gets width 0 and weight 1, so two options split the bar into equal halves.
        optionBarLayout.addView(option, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return option;
    }

    /**
     * The first letters of a file's extension ("PDF"), or a folder mark.
     */
    protected void setTypeBadge(String name, boolean folder) {
        if (folder) {
            iconView.setText("\u25A4");
            return;
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Only a dot with text after it counts: "a.tar.gz" gives "gz", while "README", "notes."
        // and a null name give an empty badge.
        String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
        // Extensions longer than four letters are cut, e.g. "backup" becomes "BACK".
        iconView.setText(ext.length() > 4 ? ext.substring(0, 4).toUpperCase() : ext.toUpperCase());
    }

    public void showOptionBarLayout() {
        optionBarLayout.setVisibility(VISIBLE);
    }

    public void hideOptionBarLayout() {
        optionBarLayout.setVisibility(GONE);
    }
}
