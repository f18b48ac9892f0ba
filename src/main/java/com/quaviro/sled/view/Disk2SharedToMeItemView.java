package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/**
 * A share someone sent to the user: its name, how many files it holds and how long it stays
 * valid.
 */
public class Disk2SharedToMeItemView extends Disk2RowView {

    protected DiskShareModel model;

    public Disk2SharedToMeItemView(Context context) {
        super(context);
        moreView.setVisibility(GONE);
    }

    public DiskShareModel getModel() {
        return model;
    }

    public void setModel(DiskShareModel model) {
        this.model = model;
        nameView.setText(model.getShareName());
        setTypeBadge(model.getShareName(), model.getNumberOfFiles() != 1);
        String info = StringUtil.format(UITools.getString("number_of_files"), model.getNumberOfFiles());
        if (!StringUtil.isNullOrWhiteSpace(model.getRemains()))
            info += "  " + StringUtil.format(UITools.getString("expiration_time"), model.getRemains());
        infoView.setText(info);
    }
}
