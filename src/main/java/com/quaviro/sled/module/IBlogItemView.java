package com.quaviro.sled.module;

/**
 * A blog list item view the microblog module makes for other screens.
 */
public interface IBlogItemView {
}
