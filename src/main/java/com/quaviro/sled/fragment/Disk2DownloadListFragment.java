/*
 * Keeps one list of root download tasks that the adapter renders directly; reload() refills it in
 * place from DownloadDiskTaskModel and notifies the adapter. The list is refreshed when the view
 * is built, after a long-press deletion reports done, and on each local broadcast of a finished
 * download. The receiver listens only between onAttach and onDetach.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * The drive downloads the user started, with their state; a long press removes a download and its
 * files. The list follows finished downloads.
 */
public class Disk2DownloadListFragment extends CMBaseFragment {
    /**
     * The adapter holds this very list, so it must be cleared and refilled, never replaced by a
     * new one.
     */
    protected final List<DownloadDiskTaskModel> tasks = new ArrayList<>();
    protected ArrayAdapter<DownloadDiskTaskModel> adapter;

    protected BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    protected void reload() {
        tasks.clear();
        tasks.addAll(DownloadDiskTaskModel.getRootTaskList());
        // A broadcast can arrive before the view and adapter exist; the list is still refilled, so
        // the adapter later starts from current data.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Any state other than finished, downloading or failed, including one not listed here, shows
     * an ellipsis.
     */
    protected static String stateText(DownloadDiskTaskModel task) {
        switch (task.getState()) {
            case DownloadDiskModel.STATE_FINISHED: return "\u2713";
            case DownloadDiskModel.STATE_DOWNLOADING: return "\u2193";
            case DownloadDiskModel.STATE_FAIL: return "!";
            default: return "\u2026";
        }
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<DownloadDiskTaskModel>(inflater.getContext(), android.R.layout.simple_list_item_1, tasks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The platform row's TextView is reused and its text replaced; a finished task
                // named a.pdf reads "✓ a.pdf".
                TextView view = (TextView) super.getView(position, convertView, parent);
                DownloadDiskTaskModel task = tasks.get(position);
                view.setText(stateText(task) + " " + task.getName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadDiskTaskModel task = tasks.get(position);
                // The task's id and parent id are passed, and the list reloads only when the
                // deletion calls back.
                com.quaviro.sled.disk.Disk2Util.deleteDownloadTask(getActivity(), task.getId(), task.getParentId(), new Method.Action() {
                    @Override
                    public void invoke() {
                        reload();
                    }
                });
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        reload();
        return listView;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Registered on the application's broadcast manager and removed in onDetach; the two calls
        // must stay paired.
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(completeReceiver, new IntentFilter("DISK_SDK_DOWNLOAD_COMPLETE_ACTION"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(completeReceiver);
    }
}
