package com.quaviro.sled.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ImageCheckedView;

import java.util.List;

/**
 * The grid of the picture picker: one square ImageCheckedView per picture or video, tagged with
 * its path so the picker can find the cells to load.
 */
public class ImageMapAdapter extends QBaseAdapter<FileModel> {

    protected final List<FileModel> selectedList;

    public ImageMapAdapter(Context context, List<FileModel> dataList, List<FileModel> selectedList) {
        super(context, dataList);
        this.selectedList = selectedList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageCheckedView view = convertView instanceof ImageCheckedView ? (ImageCheckedView) convertView : new ImageCheckedView(context);
        int columns = parent instanceof android.widget.GridView ? Math.max(1, ((android.widget.GridView) parent).getNumColumns()) : 4;
        int size = (parent.getWidth() > 0 ? parent.getWidth() : UnitConverter.getDisplayWidth(context)) / columns;
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setModel(dataList.get(position), selectedList);
        return view;
    }
}
