/*
 * Builds one fixed-layout row from a DAccountModel: a 40dp badge on the left and the account's
 * single-line name on the right. The views are built once in the constructor, and setModel fills
 * both from the model's name, so one row can be reused for any account.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A public account's row in the chat selector: a badge and the account name.
 */
public class AccountSelectorListItemView extends LinearLayout {

    protected final TextView iconView;
    protected final TextView nameView;
    protected DAccountModel model;

    public AccountSelectorListItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = UnitConverter.dip2px(context, 12);
        // Vertical padding is two thirds of the horizontal padding in integer pixels. For example,
        // 36px gives 24px top and bottom.
        setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
        iconView = UserListItemView.createBadge(context);
        addView(iconView, new LayoutParams(UnitConverter.dip2px(context, 40), UnitConverter.dip2px(context, 40)));
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(pad, 0, 0, 0);
        // Zero width with weight 1 gives the name all the space left after the badge, so a long
        // name ends in an ellipsis instead of pushing the row wider.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public DAccountModel getModel() {
        return model;
    }

    /**
     * model must not be null. Its name is read twice, once for the text and once for the badge's
     * character.
     */
    public void setModel(DAccountModel model) {
        this.model = model;
        nameView.setText(model.getName());
        iconView.setText(UserListItemView.firstChar(model.getName()));
    }
}
