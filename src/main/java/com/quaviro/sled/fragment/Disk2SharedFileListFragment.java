package com.quaviro.sled.fragment;

import com.quaviro.sled.model.DiskShareModel;

/**
 * The files of a share opened from a link: the share comes in the intent's "model" extra and
 * its files are listed read-only, under the share's name.
 */
public class Disk2SharedFileListFragment extends Disk2FileListFragment {

    @Override
    protected void initViews() {
        DiskShareModel model = (DiskShareModel) getIntent().getSerializableExtra("model");
        if (model != null) {
            setShareModel(model);
            setReadOnly(true);
            setHasSearchBar(false);
            setTitle(model.getShareName());
        }
        super.initViews();
    }
}
