package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A person's row in contact lists: a round badge with the first character of the name, the name,
 * and below it the post description when asked for.
 */
public class UserListItemView extends LinearLayout {

    /**
     * Show type: the post description under the name.
     */
    public static final int POST_DESCRIPTION = 1;

    protected final TextView avatarView;
    protected final TextView nameView;
    protected final TextView memoView;
    protected DUserModel model;

    public UserListItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = UnitConverter.dip2px(context, 12);
        setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
        avatarView = createBadge(context);
        // The badge is the row's photo: lists open the card when it is tapped.
        avatarView.setId(R.id.photo_view);
        addView(avatarView, new LayoutParams(UnitConverter.dip2px(context, 40), UnitConverter.dip2px(context, 40)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(nameView);
        memoView = new TextView(context);
        memoView.setTextSize(13);
        memoView.setTextColor(Color.GRAY);
        memoView.setSingleLine(true);
        memoView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(memoView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * A round badge showing a name's first character, the avatar of a row.
     */
    static TextView createBadge(Context context) {
        TextView badge = new TextView(context);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(16);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xFF5B8DEF);
        badge.setBackground(bg);
        return badge;
    }

    static String firstChar(String name) {
        return TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1));
    }

    public DUserModel getModel() {
        return model;
    }

    public void setModel(DUserModel model, int showType) {
        this.model = model;
        nameView.setText(model.getName());
        avatarView.setText(firstChar(model.getName()));
        String memo = showType == POST_DESCRIPTION ? model.getPostDescription() : null;
        memoView.setText(memo);
        memoView.setVisibility(TextUtils.isEmpty(memo) ? GONE : VISIBLE);
    }

    public static View getView(Context context, View convertView, DUserModel model) {
        return getView(context, convertView, model, POST_DESCRIPTION);
    }

    /**
     * convertView when it is a row of this kind, else a new row, showing model.
     */
    public static View getView(Context context, View convertView, DUserModel model, int showType) {
        UserListItemView view = convertView != null && convertView.getClass() == UserListItemView.class
                ? (UserListItemView) convertView : new UserListItemView(context);
        view.setModel(model, showType);
        return view;
    }
}
