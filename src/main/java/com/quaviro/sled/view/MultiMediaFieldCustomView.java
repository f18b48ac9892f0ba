/*
 * Renders a picture field as a 4-column grid that refresh rebuilds from the inherited data list.
 * Each item gets a tile with a remove mark, and an add tile follows while fewer than maxCount
 * items are held. The add tile calls pick, which finds the hosting BaseActivity and starts the
 * picker with the places left. The picker's result is merged into data and the grid is redrawn.
 * imageDefinition is sent to the picker and updated from its result.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UnitConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A form field of pictures: a grid of the picked pictures, each with a remove mark, and an add
 * tile that opens the picture picker for the places left (up to maxCount). The chosen
 * definition (0 original, 1 high, 2 standard) is kept for the upload.
 */
public class MultiMediaFieldCustomView extends AbstractFileFieldView {

    /**
     * Besides the column count, this also divides the usable width in refresh to size each tile.
     */
    protected static final int COLUMNS = 4;

    protected GridLayout gridLayout;
    /**
     * The default of 1 means pictures only, so videos are not offered until setMediaType gets
     * another value.
     */
    protected int mediaType = 1;
    protected int maxCount = 9;
    protected int imageDefinition = 1;

    public MultiMediaFieldCustomView(Context context) {
        super(context);
    }

    public MultiMediaFieldCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize() {
        super.initialize();
        gridLayout = new GridLayout(getContext());
        gridLayout.setColumnCount(COLUMNS);
        addView(gridLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The grid only exists from this line on, so refresh cannot run earlier. With empty data,
        // the first refresh shows just the add tile.
        refresh();
    }

    /**
     * 1: pictures only; anything else also lets videos be picked.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // The grid is redrawn at once, so the add tile appears or disappears with the new limit.
        // Items beyond the new limit stay: with 5 items and a limit of 3, five tiles show and
        // there is no add tile.
        refresh();
    }

    public int getImageDefinition() {
        return imageDefinition;
    }

    public void setImageDefinition(int imageDefinition) {
        // Nothing is redrawn here; the value only matters for the next pick and for
        // getImageDefinition.
        this.imageDefinition = imageDefinition;
    }

    /**
     * The picked items, in order.
     */
    public List<Object> getValue() {
        // This returns the list field itself. Changes the caller makes show up on screen only at
        // the next refresh.
        return data;
    }

    protected void refresh() {
        gridLayout.removeAllViews();
        // Tile side = (screen width - 40dp) / 4. For example, at 1080px width and density 3: (1080
        // - 120) / 4 = 240px, with 4dp margins on each side set in tileParams.
        int size = (UnitConverter.getDisplayWidth(getContext()) - UnitConverter.dip2px(getContext(), 40)) / COLUMNS;
        for (final Object item : new ArrayList<>(data))
            gridLayout.addView(createTile(item, size));
        // Once data.size() reaches maxCount the add tile is left out, so no further pick can start
        // from the grid.
        if (data.size() < maxCount)
            gridLayout.addView(createAddTile(size));
    }

    protected View createTile(final Object item, int size) {
        FrameLayout tile = new FrameLayout(getContext());
        tile.setLayoutParams(tileParams(size));
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tile.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only FileModel and File items have a path. Any other item gets a blank tile that can
        // still be removed.
        String path = item instanceof FileModel ? ((FileModel) item).getFilePath()
                : item instanceof File ? ((File) item).getAbsolutePath() : null;
        if (path != null)
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageView);
        TextView removeView = new TextView(getContext());
        removeView.setText("\u2715");
        removeView.setTextColor(Color.WHITE);
        removeView.setBackgroundColor(0x88000000);
        removeView.setGravity(Gravity.CENTER);
        int markSize = UnitConverter.dip2px(getContext(), 20);
        tile.addView(removeView, new LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END));
        removeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is taken out of data, then the whole grid is rebuilt. This brings the
                // add tile back if the field had been full.
                data.remove(item);
                refresh();
            }
        });
        return tile;
    }

    protected View createAddTile(int size) {
        TextView addView = new TextView(getContext());
        addView.setLayoutParams(tileParams(size));
        addView.setText("+");
        addView.setTextSize(30);
        addView.setTextColor(Color.GRAY);
        addView.setGravity(Gravity.CENTER);
        addView.setBackgroundColor(0xFFF2F2F2);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        return addView;
    }

    private GridLayout.LayoutParams tileParams(int size) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size;
        int margin = UnitConverter.dip2px(getContext(), 4);
        lp.setMargins(margin, margin, margin, margin);
        return lp;
    }

    /**
     * Opens the picture picker for the places left; the picked pictures are added at the end.
     */
    protected void pick() {
        BaseActivity activity = findBaseActivity(getContext());
        if (activity == null)
            return;
        Intent intent = ModuleApiManager.getDiskApi().getPicSelectorIntent(activity);
        // The picker is limited to the places left: with maxCount 9 and 4 items held, max is 5.
        intent.putExtra("max", maxCount - data.size());
        intent.putExtra("isMulit", true);
        intent.putExtra("imageDefinition", imageDefinition);
        // Videos are offered whenever mediaType is anything other than 1.
        intent.putExtra("isSelectVideoEnable", mediaType != 1);
        activity.startActivityForResult(intent, new BaseActivity.BaseActivityResultListener(activity) {
            @Override
            public void onActivityResult(int resultCode, Intent result) {
                // On cancel or an empty result the field stays as it is and nothing is redrawn.
                if (resultCode != android.app.Activity.RESULT_OK || result == null)
                    return;
                // The picker may report the definition the user chose. If it does not, the current
                // value is kept.
                imageDefinition = result.getIntExtra("imageDefinition", imageDefinition);
                Object files = result.getSerializableExtra("fileData");
                if (files instanceof List) {
                    for (Object file : (List<?>) files) {
                        // Each returned file is checked again against the limit and against items
                        // already held. A result that is larger than the places left, or that
                        // repeats an item, stops at maxCount without duplicates.
                        if (data.size() < maxCount && !isExists(getFileId(file)))
                            addFile(file);
                    }
                }
                // One refresh after all additions, rather than one per file.
                refresh();
            }
        });
    }

    /**
     * Walks the ContextWrapper chain, because a view's context may wrap the activity. If no
     * BaseActivity is found it returns null, and pick then does nothing.
     */
    private static BaseActivity findBaseActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity)
                return (BaseActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
