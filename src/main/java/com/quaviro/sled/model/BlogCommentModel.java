package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A comment under a microblog post as the blog service returns it.
 */
public class BlogCommentModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
