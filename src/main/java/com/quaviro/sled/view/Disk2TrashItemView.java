package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.UITools;

import java.util.Date;

/**
 * A deleted file or folder in the cloud disk trash, with "restore" and "delete for good" in its
 * option bar; the owner sets what they do.
 */
public class Disk2TrashItemView extends Disk2RowView {

    public final android.widget.TextView restoreOptionView;
    public final android.widget.TextView deleteOptionView;
    protected DiskModel model;

    public Disk2TrashItemView(Context context) {
        super(context);
        restoreOptionView = addOption(UITools.getString("restore"));
        deleteOptionView = addOption(UITools.getString("delete"));
    }

    public DiskModel getModel() {
        return model;
    }

    public void setModel(DiskModel model) {
        this.model = model;
        hideOptionBarLayout();
        nameView.setText(model.getName());
        setTypeBadge(model.getName(), model.isDir());
        String time = model.getModifyTime() > 0 ? DateUtil.displayTimeNew(new Date(model.getModifyTime())) : "";
        infoView.setText(model.isDir() ? time : FileUtil.getFileSize(model.getSize()) + "  " + time);
    }
}
