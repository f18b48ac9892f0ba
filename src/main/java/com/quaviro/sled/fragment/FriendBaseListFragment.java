/*
 * Shows a list of items of type T under a head bar, using a layout-based row (photo, name, content
 * line, status button) plus an optional input line and two action texts that subclasses set up.
 * Views are looked up in initViews, where the single adapter is attached, and the back and
 * row-click listeners are added in initListeners. Subclasses push items through setData, fill each
 * row by overriding bindRow, and react to taps by overriding onRowClick. The adapter, the click
 * listener and setData all work on the same dataList.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A head bar over a list of rows (photo, name, a line of text, a status button), with an input
 * line for the screens that ask for something; the friend, invite and privacy screens are built on it.
 */
public abstract class FriendBaseListFragment<T> extends CMBaseFragment {

    protected View backView;
    protected View inputLayout;
    protected EditText inputView;
    protected TextView actionView;
    protected TextView secondActionView;
    protected TextView emptyView;
    protected ListView listView;
    /**
     * The one list the adapter and the row-click listener read from; setData changes its contents
     * in place rather than replacing the reference.
     */
    protected List<T> dataList = new ArrayList<>();

    /**
     * Row ids are plain positions, so they are not stable across data changes.
     */
    protected BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still holds the views and state of the item it last showed.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
            TextView statusView = (TextView) view.findViewById(R.id.status_view);
            // Clearing the status view first matters because the default bindRow, and any override
            // that ignores the status view, would otherwise leave the previous item's button text
            // and click action on a recycled row.
            statusView.setOnClickListener(null);
            statusView.setText(null);
            bindRow(dataList.get(position), (ImageView) view.findViewById(R.id.photo_view), (TextView) view.findViewById(R.id.name_view),
                    (TextView) view.findViewById(R.id.content_view), statusView);
            return view;
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friend_list_fragment, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        inputLayout = findViewById(R.id.input_layout);
        inputView = (EditText) findViewById(R.id.input_view);
        actionView = (TextView) findViewById(R.id.action_view);
        secondActionView = (TextView) findViewById(R.id.second_action_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.list_view);
        // The adapter is attached as soon as the list view exists, so setData works whenever it is
        // called after initViews.
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into dataList, matching the adapter's
                // getItem.
                onRowClick(dataList.get(position));
            }
        });
    }

    /** Shows the rows, or the empty text when there are none. */
    protected void setData(List<T> data) {
        // Clearing and refilling keeps the list the adapter holds, so the adapter only needs
        // notifyDataSetChanged.
        dataList.clear();
        dataList.addAll(data);
        // The empty text depends on the copied list, so an empty input shows it and any item hides
        // it.
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** Fills a row; by default the item's text as its name. */
    protected void bindRow(T item, ImageView photoView, TextView nameView, TextView contentView, TextView statusView) {
        // String.valueOf turns a null item into the text "null" rather than throwing.
        nameView.setText(String.valueOf(item));
    }

    /**
     * Does nothing by default; subclasses override it to act on a tapped row.
     */
    protected void onRowClick(T item) {
    }
}
