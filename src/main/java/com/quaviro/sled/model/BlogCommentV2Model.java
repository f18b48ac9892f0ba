package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A microblog comment with its reply, forward and praise details as the blog service returns it.
 */
public class BlogCommentV2Model implements Serializable {
    private static final long serialVersionUID = 1L;

    private String commentId;
    private String blogId;
    private String accountId;
    private String accountName;
    private String content;

    public String getCommentId() {
        return commentId;
    }

    public String getBlogId() {
        return blogId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getContent() {
        return content;
    }
}
