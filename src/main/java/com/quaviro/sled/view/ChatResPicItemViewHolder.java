/*
 * Builds a square grid cell holding a centre-cropped image. Each time it is bound, the cell picks
 * a source in this order: the thumbnail file on the device, then the full file on the device, then
 * the server address for the resource's disk id. The chosen source goes to the Universal Image
 * Loader instance.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageResourceModel;
import com.quaviro.sled.util.UnitConverter;

import java.io.File;

/**
 * A square thumbnail of a chat's picture or video: the file on the device when it is there, else
 * the stored one.
 */
public class ChatResPicItemViewHolder extends RecyclerView.ViewHolder {
    protected ImageView imageView;

    public ChatResPicItemViewHolder(Context context) {
        super(new FrameLayout(context));
        // Four cells fill the screen width; on a 1080 px wide screen each cell is 270 px square.
        int size = UnitConverter.getScreenWidth() / 4;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 1 dp of padding on every side leaves a 2 dp gap between neighbouring cells.
        int padding = UnitConverter.dip2px(1);
        imageView.setPadding(padding, padding, padding, padding);
        ((FrameLayout) itemView).addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setModel(MessageResourceModel model) {
        // The model and its file model are both dereferenced here, so neither may be null.
        FileModel fileModel = model.getFileModel();
        String uri;
        if (!TextUtils.isEmpty(fileModel.getThumbPath()) && new File(fileModel.getThumbPath()).exists())
            uri = "file://" + fileModel.getThumbPath();
        else if (!TextUtils.isEmpty(fileModel.getFilePath()) && new File(fileModel.getFilePath()).exists())
            uri = "file://" + fileModel.getFilePath();
        else
            uri = HttpRequestClient.getFileUrl(model.getDiskId());
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
