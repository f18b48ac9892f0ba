/*
 * Base list adapter over a List<T>. It holds the context and the data list and answers count, item
 * and id from that list. updateData swaps the list and notifies the view, and subclasses build the
 * rows.
 */
package com.quaviro.sled.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T; subclasses build the rows.
 */
public abstract class QBaseAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected List<T> dataList;

    public QBaseAdapter(Context context, List<T> dataList) {
        this.context = context;
        // A null list becomes an empty one, so getCount never meets null.
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    /**
     * Shows list instead of the current one.
     */
    public void updateData(List<T> list) {
        // The given list is held as is, not copied.
        this.dataList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }
}
