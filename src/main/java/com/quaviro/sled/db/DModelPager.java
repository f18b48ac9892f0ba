package com.quaviro.sled.db;

import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

/**
 * Reads the rows of a query one page at a time. Each load() gives the next page; a page shorter
 * than the page size marks the pager completed.
 */
public class DModelPager<T> {
    public static final int DEFAULT_PAGE_SIZE = 20;

    protected final Where<T> query;
    protected final int pageSize;
    protected int pageIndex = 0;
    protected boolean isCompleted = false;

    public DModelPager(Where<T> query) {
        this(query, DEFAULT_PAGE_SIZE);
    }

    public DModelPager(Where<T> query, int pageSize) {
        this.query = query;
        this.pageSize = pageSize;
    }

    /** The next page, empty once every row was read. */
    public synchronized List<T> load() {
        List<T> page = query.offset(pageIndex * pageSize).limit(pageSize).queryList();
        pageIndex++;
        if (page.size() < pageSize) {
            isCompleted = true;
        }
        return page;
    }

    public boolean isCompleted() {
        return isCompleted;
    }
}
