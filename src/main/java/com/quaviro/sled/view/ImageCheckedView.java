package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.util.UnitConverter;

import java.util.List;

/**
 * A cell of the picture picker: the thumbnail, a video mark and the selection badge, which shows
 * the picture's place in the selection. The thumbnail is loaded only when loadImage is called,
 * so a fast scroll loads nothing.
 */
public class ImageCheckedView extends FrameLayout {

    protected final ImageView imageView;
    protected final TextView videoView;
    protected final TextView checkView;
    protected FileModel model;
    protected List<FileModel> selectedList;

    public ImageCheckedView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xFFEEEEEE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        videoView = new TextView(context);
        videoView.setText("\u25B6");
        videoView.setTextColor(Color.WHITE);
        videoView.setShadowLayer(2, 0, 0, Color.BLACK);
        int pad = UnitConverter.dip2px(context, 4);
        videoView.setPadding(pad, pad, pad, pad);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        checkView = new TextView(context);
        checkView.setGravity(Gravity.CENTER);
        checkView.setTextColor(Color.WHITE);
        checkView.setTextSize(12);
        int size = UnitConverter.dip2px(context, 22);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        lp.setMargins(pad, pad, pad, pad);
        addView(checkView, lp);
    }

    /**
     * Binds the cell to model; selectedList is the picker's selection, which click() also uses
     * to show the new state.
     */
    public void setModel(FileModel model, List<FileModel> selectedList) {
        this.model = model;
        this.selectedList = selectedList;
        setTag(model.getFilePath());
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageDrawable(null);
        videoView.setVisibility(model.getFileType() == FileModel.FILE_TYPE_VIDEO ? VISIBLE : GONE);
        refreshChecked();
    }

    public FileModel getModel() {
        return model;
    }

    public void loadImage() {
        if (model == null || model.getFilePath() == null)
            return;
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(model.getFilePath()), imageView);
    }

    /**
     * Shows the selection state after the picker changed it for this cell.
     */
    public void click() {
        refreshChecked();
    }

    protected void refreshChecked() {
        int index = selectedList == null ? -1 : selectedList.indexOf(model);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setStroke(UnitConverter.dip2px(getContext(), 1), Color.WHITE);
        badge.setColor(index >= 0 ? 0xFF1E88E5 : 0x55000000);
        checkView.setBackground(badge);
        checkView.setText(index >= 0 ? String.valueOf(index + 1) : "");
    }
}
