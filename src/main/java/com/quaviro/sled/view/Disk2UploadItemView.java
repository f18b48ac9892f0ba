package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.sled.disk.Disk2UploadThread;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.util.UITools;

/**
 * A file of the cloud disk upload list: its name, its size and the state of its upload (waiting,
 * uploading, failed, done). upload() queues a failed file again.
 */
public class Disk2UploadItemView extends Disk2RowView {

    protected UploadDiskModel model;

    public Disk2UploadItemView(Context context) {
        super(context);
        moreView.setVisibility(GONE);
    }

    public UploadDiskModel getModel() {
        return model;
    }

    public void setModel(UploadDiskModel model) {
        this.model = model;
        hideOptionBarLayout();
        nameView.setText(model.getName() != null ? model.getName() : FileUtil.fileName(model.getLocalPath()));
        setTypeBadge(nameView.getText().toString(), false);
        infoView.setText(FileUtil.getFileSize(model.getSize()) + "  " + getStateText(model.getState()));
    }

    protected static String getStateText(int state) {
        switch (state) {
            case UploadDiskModel.STATE_UPLOADING:
                return UITools.getString("uploading");
            case UploadDiskModel.STATE_FAIL:
                return UITools.getString("upload_fail");
            case UploadDiskModel.STATE_FINISHED:
                return UITools.getString("upload_success");
            default:
                return UITools.getString("wait_for_upload");
        }
    }

    /** Queues the upload again from the start; the list shows it waiting. */
    public void upload() {
        if (model == null)
            return;
        model.setState(UploadDiskModel.STATE_WAIT);
        model.save();
        setModel(model);
        Disk2UploadThread.startUploadTask(model);
    }
}
