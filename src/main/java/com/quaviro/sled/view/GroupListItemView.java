/*
 * Builds a contact-list row for a DGroupModel in code: a 40 dp badge with the first character of
 * the group name, the single-line name, and a 1 px divider under the row. Adapters call getView,
 * which reuses a recycled row when it can. It always rebinds the row through setModel, so the
 * name, badge and divider are set again on every pass.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A group's row in contact lists: a badge and the group name, with a line under it when asked.
 */
public class GroupListItemView extends LinearLayout {

    protected final TextView iconView;
    protected final TextView nameView;
    protected final View dividerView;
    protected DGroupModel model;

    public GroupListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = UnitConverter.dip2px(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
        iconView = UserListItemView.createBadge(context);
        row.addView(iconView, new LayoutParams(UnitConverter.dip2px(context, 40), UnitConverter.dip2px(context, 40)));
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(pad, 0, 0, 0);
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dividerView = new View(context);
        dividerView.setBackgroundColor(0xFFE0E0E0);
        // The divider is 1 px high and indented by pad, so it starts level with the badge's left
        // edge, since the row is padded by the same pad.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = pad;
        addView(dividerView, lp);
    }

    public DGroupModel getModel() {
        return model;
    }

    /**
     * model must not be null, because its name is read at once.
     */
    public void setModel(DGroupModel model, boolean showDivider) {
        this.model = model;
        nameView.setText(model.getName());
        iconView.setText(UserListItemView.firstChar(model.getName()));
        // GONE rather than INVISIBLE, so a hidden divider takes no height.
        dividerView.setVisibility(showDivider ? VISIBLE : GONE);
    }

    public static View getView(Context context, View convertView, DGroupModel model, boolean showDivider) {
        // Only a convertView that is already a GroupListItemView is reused; null or any other row
        // type gets a new view.
        GroupListItemView view = convertView instanceof GroupListItemView
                ? (GroupListItemView) convertView : new GroupListItemView(context);
        view.setModel(model, showDivider);
        return view;
    }
}
