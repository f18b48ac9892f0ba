package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.model.DiskTeamModel;

/**
 * A team space in the cloud disk's team list; tapping it opens its files.
 */
public class Disk2TeamItemView extends Disk2RowView {

    protected DiskTeamModel model;

    public Disk2TeamItemView(Context context) {
        super(context);
        moreView.setVisibility(GONE);
        infoView.setVisibility(GONE);
    }

    public DiskTeamModel getModel() {
        return model;
    }

    public void setModel(DiskTeamModel model) {
        this.model = model;
        nameView.setText(model.getName());
        setTypeBadge(model.getName(), true);
    }
}
