/*
 * Shows the invitation history as a plain list. onCreateView2 creates a ListView bound to rows
 * through an ArrayAdapter, then requests the history from EnterpriseManageService on the io
 * scheduler. On the main thread it rebuilds rows with one "name  mobile" line per invitation. A
 * failed request leaves the list unchanged and shows a toast.
 */
package com.quaviro.enterprisemanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.httpclient.DataResult2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The employees invited so far: name and mobile of each invitation.
 */
public class EnterpriseInviteUserHistoryFragment extends CMBaseFragment {
    /**
     * Shared with the adapter; it is changed only on the main thread, and each change is followed
     * by notifyDataSetChanged.
     */
    protected final List<String> rows = new ArrayList<>();
    protected ArrayAdapter<String> adapter;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // A new request starts each time the view is created.
        EnterpriseManageService.getInstance().getInviteHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<List<JsonObject>>>() {
                    @Override
                    public void accept(DataResult2<List<JsonObject>> result) {
                        // Rows are cleared first, so a repeated load replaces the list instead of
                        // appending to it; null data leaves it empty.
                        rows.clear();
                        if (result.getData() != null) {
                            for (JsonObject invite : result.getData()) {
                                // For example, {"name":"Ann","mobile":null} becomes "Ann  ", with
                                // the two-space separator kept.
                                rows.add(text(invite, "name") + "  " + text(invite, "mobile"));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(listView.getContext(), "Failed to load invitations", Toast.LENGTH_SHORT).show();
                    }
                });
        return listView;
    }

    private static String text(JsonObject json, String key) {
        // A missing key or a JSON null gives ""; any other value is read with getAsString.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
