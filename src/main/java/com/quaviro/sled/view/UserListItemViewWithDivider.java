/*
 * Draws a one-pixel line along the bottom of a contact row, over its children. Its getView reuses
 * any row of this kind, which the base class's exact-class check would not.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A person's row with a thin line along its bottom, starting under the name.
 */
public class UserListItemViewWithDivider extends UserListItemView {

    private final Paint linePaint = new Paint();

    public UserListItemViewWithDivider(Context context) {
        super(context);
        linePaint.setColor(0xFFE0E0E0);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 52 dp is the 40 dp badge plus the 12 dp gap before the texts, so the line starts exactly
        // under the name.
        float left = getPaddingLeft() + UnitConverter.dip2px(getContext(), 52);
        canvas.drawRect(left, getHeight() - 1, getWidth(), getHeight(), linePaint);
    }

    public static View getView(Context context, View convertView, DUserModel model, int showType) {
        // instanceof also accepts subclasses of this row as reusable.
        UserListItemViewWithDivider view = convertView instanceof UserListItemViewWithDivider
                ? (UserListItemViewWithDivider) convertView : new UserListItemViewWithDivider(context);
        view.setModel(model, showType);
        return view;
    }
}
