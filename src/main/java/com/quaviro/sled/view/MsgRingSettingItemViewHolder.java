/*
 * Holds one ringtone row of a RecyclerView. It inflates the row layout, finds the title and
 * check-mark views, and keeps the row's Uri and Ringtone so the adapter can read them back.
 * setModel writes the title, setUri only stores its value, and getSelectedView hands the check
 * mark to the adapter to show or hide.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.media.Ringtone;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UITools;

/**
 * Ringtone row: its title and a check mark the adapter shows on the selected row. A null ringtone
 * is the system default entry.
 */
public class MsgRingSettingItemViewHolder extends RecyclerView.ViewHolder {

    protected TextView titleView;
    protected View selectedView;
    protected Context context;
    protected Uri uri;
    protected Ringtone model;

    public MsgRingSettingItemViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.msg_ring_setting_item_view_holder, null));
        this.context = context;
        titleView = itemView.findViewById(R.id.title_view);
        selectedView = itemView.findViewById(R.id.selected_view);
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * This touches no view. The uri and the model are set separately, so the adapter has to set
     * both for each row.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Ringtone getModel() {
        return model;
    }

    public void setModel(Ringtone model) {
        this.model = model;
        // A null ringtone shows the system default label. Otherwise the title comes from
        // Ringtone.getTitle with the holder's context.
        titleView.setText(model == null ? UITools.getString(R.string.system_default) : model.getTitle(context));
    }

    public View getSelectedView() {
        return selectedView;
    }
}
