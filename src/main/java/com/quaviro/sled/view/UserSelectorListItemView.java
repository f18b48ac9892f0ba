package com.quaviro.sled.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A person's row in the contact selector: the contact row with a check box (id checked_view)
 * at its end, shown when several can be picked.
 */
public class UserSelectorListItemView extends UserListItemView {

    public final CheckedTextView checkedView;

    public UserSelectorListItemView(Context context) {
        super(context);
        checkedView = createCheckedView(context);
        checkedView.setId(R.id.checked_view);
        checkedView.setVisibility(GONE);
        addView(checkedView, new LayoutParams(UnitConverter.dip2px(context, 32), UnitConverter.dip2px(context, 32)));
    }

    /** A check box drawn with the platform's multiple-choice mark. */
    static CheckedTextView createCheckedView(Context context) {
        CheckedTextView checkedView = new CheckedTextView(context);
        android.content.res.TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
        checkedView.setCheckMarkDrawable(a.getDrawable(0));
        a.recycle();
        checkedView.setClickable(false);
        return checkedView;
    }

    /** convertView when it is a selector row, else a new one, showing model. */
    public static View getView(Context context, View convertView, DUserModel model, int showType) {
        UserSelectorListItemView view = convertView instanceof UserSelectorListItemView
                ? (UserSelectorListItemView) convertView : new UserSelectorListItemView(context);
        view.setModel(model, showType);
        return view;
    }
}
