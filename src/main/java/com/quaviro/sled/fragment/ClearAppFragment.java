/*
 * Lists every stored AppModel row in a ListView built in code and, after a confirmed tap, asks
 * AppUtil to uninstall that app. The list is read once from the database in initViews and shared
 * by the adapter and the click listener. The uninstall callback removes the entry from that same
 * list and then refreshes the adapter, so the screen stays in step with it. The click listener
 * looks apps up by the tapped position, so it relies on apps having been loaded in initViews.
 */
package com.quaviro.sled.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The installed light apps with their sizes; a tap asks, then removes the app to free its space.
 */
public class ClearAppFragment extends CMBaseFragment {

    /**
     * The root view built in onCreateView2; it gets its adapter and click listener later.
     */
    protected ListView listView;
    /**
     * Loaded once in initViews; the shown code only shrinks it, through the uninstall callback.
     */
    protected List<AppModel> apps;
    protected BaseAdapter adapter;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // All AppModel rows, in whatever order the query returns them, since no order is given.
        apps = new Select().from(AppModel.class).execute();
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions, so they shift when an earlier app is removed.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only if it is a TextView, which every row built here
                // is. Padding and text size are set again on each call, so a reused view keeps no
                // leftover style.
                TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
                int padding = UnitConverter.dip2px(getActivity(), 14);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                AppModel app = apps.get(position);
                // The app's name, two spaces, then its byte size in readable units from Formatter.
                textView.setText(app.getName() + "  " + Formatter.formatFileSize(getActivity(), app.getSize()));
                return textView;
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so that the dialog's callback still holds this same model later. The later
                // removal matches by object, not by position.
                final AppModel app = apps.get(position);
                new AlertDialog.Builder(getActivity())
                        .setMessage(app.getName())
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is removed only inside the action handed to AppUtil; if
                                // that action never runs, the row stays.
                                AppUtil.uninstall(getBaseActivity(), app, new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        // remove(Object) drops the first element equal to this
                                        // model, so positions that shifted while the dialog was
                                        // open do not remove the wrong row.
                                        apps.remove(app);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });
    }
}
