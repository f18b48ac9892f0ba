package com.quaviro.sled.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import java.util.List;

/**
 * One section of the unified search: it searches for the value it is given, and draws its rows
 * under its title.
 */
public interface ISearchAdapter {
    String getTitle();

    void setSearchValue(String searchValue);

    /** The rows found, as shown in the summary. */
    List<Object> getData();

    /** Runs the search; endLock hears when it ends. */
    Observable<Object> getObservable(Activity activity, Handler endLock);

    /** The rows shown when the section is opened in full. */
    List<Object> getDataAtLast();

    int getItemViewType(Object obj);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, Object obj);
}
