package com.quaviro.sled.view.viewholder;

import android.view.View;

import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DiskModel;

/**
 * A resource row (file, picture, link) of a post being written or shown: the resource it shows,
 * its delete button, and the release of what it loads.
 */
public interface ResBaseItemView {

    BlogResourceModel getBlogResourceModel();

    void setBlogResourceModel(BlogResourceModel blogResourceModel);

    View getDelView();

    /** The disk file the row shows, when it shows one. */
    DiskModel getDiskModel();

    void dispose();
}
