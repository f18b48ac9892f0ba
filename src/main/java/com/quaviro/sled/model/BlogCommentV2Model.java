package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A microblog comment with its reply, forward and praise details as the blog service returns it.
 */
public class BlogCommentV2Model implements Serializable {
    private static final long serialVersionUID = 1L;
}
