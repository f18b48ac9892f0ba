package com.quaviro.sled.business;

import com.quaviro.sled.util.Method;

import java.util.List;

/**
 * A paged source of list rows: each loadData gives the next page (null once complete), onRefresh
 * starts again from the first page.
 */
public interface BaseSearchProvider<T> {
    List<T> loadData();

    void onLastPageLoaded(Method.Action1<List<T>> callback);

    List<T> onRefresh();

    boolean isComplete();
}
