/*
 * Builds a plain TextView row in code, without a layout file; setModel fills it with the model's
 * version name.
 */
package com.quaviro.view.viewholder;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.quaviro.sled.model.EnterpriseVersionModel;

/**
 * One row of the trial enterprise versions: the version's name.
 */
public class EnterpriseVersionViewHolder {
    public final TextView itemView;

    public EnterpriseVersionViewHolder(Context context) {
        itemView = new TextView(context);
        // Converts 16 dp to pixels for this screen's density, so at a density of 2.0 the padding
        // is 32 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        itemView.setPadding(padding, padding, padding, padding);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    public void setModel(EnterpriseVersionModel model) {
        itemView.setText(model.getVersionName());
    }
}
