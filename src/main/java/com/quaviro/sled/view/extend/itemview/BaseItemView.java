/*
 * Builds one horizontal menu row in its constructor: a fixed-size icon, a title that takes the
 * remaining width and a trailing arrow, all centred vertically inside even padding. getView
 * returns the row itself, so EMenuView adds this LinearLayout directly as its child and sets the
 * tag and click listener on it. The parts are public fields, so callers can restyle them after
 * construction.
 */
package com.quaviro.sled.view.extend.itemview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.R;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.util.UnitConverter;

/**
 * A menu row: the item's icon (a drawable named by its "icon" attribute, left out when it names
 * none), its text (a string resource name or plain text) and an arrow.
 */
public class BaseItemView extends LinearLayout implements IItemView {
    public ImageView iconView;
    public TextView titleView;
    public TextView arrowView;

    public BaseItemView(Context context, String icon, String text) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 12dp value is reused below as the gap between icon and title, so edge spacing
        // and icon spacing match.
        int padding = UnitConverter.dip2px(context, 12);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        int iconSize = UnitConverter.dip2px(context, 24);
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.rightMargin = padding;
        addView(iconView, iconLp);
        // getIdentifier returns 0 when the package has no drawable of that name, and a null or
        // empty name skips the lookup and also gives 0.
        int resId = TextUtils.isEmpty(icon) ? 0
                : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        // With no drawable the icon is GONE rather than INVISIBLE, so it takes no space and the
        // title starts at the left padding.
        if (resId != 0)
            iconView.setImageResource(resId);
        else
            iconView.setVisibility(GONE);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setText(ATCompileUtil.getString(text));
        // Width 0 with weight 1 gives the title all the space the icon and arrow leave, which
        // pushes the arrow to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        arrowView = new TextView(context);
        // The fixed id lets code outside the row find the arrow with findViewById.
        arrowView.setId(R.id.arrow_view);
        arrowView.setText("›");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        arrowView.setTextColor(Color.GRAY);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }
}
