package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A microblog account (a user, group, project or service timeline) as the blog service returns it.
 */
public class BlogAccountModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
