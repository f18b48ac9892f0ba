package com.quaviro.sled.entity;

import java.io.Serializable;

/**
 * A blog pinned to the top of the content stream (v1/blog/list/top), as set by v1/info/top.
 */
public class TopBlogModel implements Serializable {
    protected String blogId;
    protected Integer level;
    protected String remain;

    public String getBlogId() {
        return blogId;
    }

    public Integer getLevel() {
        return level;
    }

    public String getRemain() {
        return remain;
    }
}
