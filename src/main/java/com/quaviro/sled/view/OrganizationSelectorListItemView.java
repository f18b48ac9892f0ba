package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A department's row in the contact selector: a check box (id checked_view) to pick the
 * department, its badge and name, and an arrow to open it.
 */
public class OrganizationSelectorListItemView extends OrganizationListItemView {

    public final CheckedTextView checkedView;
    public final View arrowView;

    public OrganizationSelectorListItemView(Context context) {
        super(context);
        // The arrow of the plain row is replaced by one the selector can hide.
        removeViewAt(getChildCount() - 1);
        checkedView = UserSelectorListItemView.createCheckedView(context);
        checkedView.setId(R.id.checked_view);
        checkedView.setVisibility(GONE);
        addView(checkedView, 0, new LayoutParams(UnitConverter.dip2px(context, 32), UnitConverter.dip2px(context, 32)));
        TextView arrow = new TextView(context);
        arrow.setText("\u203A");
        arrow.setTextSize(20);
        arrow.setTextColor(Color.LTGRAY);
        addView(arrow);
        arrowView = arrow;
    }

    public static View getView(Context context, View convertView, DOrganizationModel model) {
        OrganizationSelectorListItemView view = convertView instanceof OrganizationSelectorListItemView
                ? (OrganizationSelectorListItemView) convertView : new OrganizationSelectorListItemView(context);
        view.setModel(model);
        return view;
    }
}
