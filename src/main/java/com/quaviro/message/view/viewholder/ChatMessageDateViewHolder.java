/*
 * Uses a bare TextView as the whole item view, so setDate only replaces its text. The gray,
 * centered, vertically padded style is set once in the constructor.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.UnitConverter;

import java.util.Date;

/** The time shown between messages sent some minutes apart. */
public class ChatMessageDateViewHolder extends RecyclerView.ViewHolder {
    protected TextView dateView;

    public ChatMessageDateViewHolder(Context context) {
        super(new TextView(context));
        dateView = (TextView) itemView;
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextColor(Color.GRAY);
        int padding = UnitConverter.dip2px(6);
        dateView.setPadding(0, padding, 0, padding);
    }

    public void setDate(Date date) {
        // DateUtil.displayTimeNew decides how the given time is worded.
        dateView.setText(DateUtil.displayTimeNew(date));
    }
}
