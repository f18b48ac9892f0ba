/*
 * Builds a department row in code: a white horizontal row with a 40dp badge made by
 * UserListItemView.createBadge, a name that fills the remaining width, and a gray arrow glyph.
 * setModel fills in the name and the badge's first character. getView reuses a convertView of this
 * class, in the usual list adapter pattern.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A department's row in contact lists: a badge, the name and an arrow to open it.
 */
public class OrganizationListItemView extends LinearLayout {

    protected final TextView iconView;
    protected final TextView nameView;
    protected DOrganizationModel model;

    public OrganizationListItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = UnitConverter.dip2px(context, 12);
        // The vertical padding is two thirds of the horizontal: 12dp gives 8dp.
        setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
        iconView = UserListItemView.createBadge(context);
        // The badge is the row's photo: lists open the card when it is tapped.
        iconView.setId(R.id.photo_view);
        addView(iconView, new LayoutParams(UnitConverter.dip2px(context, 40), UnitConverter.dip2px(context, 40)));
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 gives the name all leftover space, which keeps the arrow at the
        // right edge. Long names end in an ellipsis.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrowView = new TextView(context);
        arrowView.setText("\u203A");
        arrowView.setTextSize(20);
        arrowView.setTextColor(Color.LTGRAY);
        // The arrow must stay the last child, because OrganizationSelectorListItemView removes the
        // last child to replace it.
        addView(arrowView);
    }

    public DOrganizationModel getModel() {
        return model;
    }

    public void setModel(DOrganizationModel model) {
        this.model = model;
        nameView.setText(model.getName());
        // The badge shows the first character of the department name, as worked out by
        // UserListItemView.firstChar.
        iconView.setText(UserListItemView.firstChar(model.getName()));
    }

    public static View getView(Context context, View convertView, DOrganizationModel model) {
        OrganizationListItemView view = convertView instanceof OrganizationListItemView
                ? (OrganizationListItemView) convertView : new OrganizationListItemView(context);
        view.setModel(model);
        return view;
    }
}
