package com.quaviro.sled.view.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A list row that could not be built: shows why instead of the row. */
public class ErrorViewHolder extends RecyclerView.ViewHolder {
    public ErrorViewHolder(Context context, String message) {
        super(new TextView(context));
        TextView textView = (TextView) itemView;
        textView.setTextColor(Color.RED);
        textView.setText(message);
    }
}
