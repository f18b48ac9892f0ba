/*
 * Shows one album row for a list that reuses its rows: a 56dp center-cropped picture, the name
 * taking the free width, and the count at the end. getView keeps a row that can be reused, and
 * setModel fills it from a BucketModel's name, count and picture path.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quaviro.sled.util.UnitConverter;

/**
 * A row of the album list: the album's picture, its name and how many items it holds.
 */
public class AlbumView extends LinearLayout {

    protected final ImageView coverView;
    protected final TextView nameView;
    protected final TextView countView;

    public AlbumView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = UnitConverter.dip2px(context, 10);
        setPadding(pad, pad, pad, pad);
        int size = UnitConverter.dip2px(context, 56);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The picture box has a fixed square size, so rows line up whatever the picture's shape.
        addView(coverView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        nameView.setPadding(pad, 0, pad, 0);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countView = new TextView(context);
        countView.setTextColor(Color.GRAY);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * convertView when it is an AlbumView, else a new one.
     */
    public static AlbumView getView(View convertView, Context context) {
        // Any convertView that is not an AlbumView, including null, is dropped and a new row is
        // built.
        return convertView instanceof AlbumView ? (AlbumView) convertView : new AlbumView(context);
    }

    public void setModel(BucketModel model) {
        nameView.setText(model.bucketName);
        countView.setText(String.valueOf(model.count));
        // The old picture is cleared first, so a reused row never shows the previous album while
        // loading. With an empty or null path the picture simply stays blank.
        coverView.setImageDrawable(null);
        // ImageDownloader.Scheme.FILE.wrap turns the local path into a file-scheme URI for
        // Universal Image Loader to load.
        if (model.bucketUrl != null && model.bucketUrl.length() > 0)
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(model.bucketUrl), coverView);
    }
}
