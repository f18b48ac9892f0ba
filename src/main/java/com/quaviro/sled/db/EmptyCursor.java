package com.quaviro.sled.db;

import android.database.MatrixCursor;
import android.provider.MediaStore;

/**
 * A media cursor without rows, for when the media store cannot be queried.
 */
public class EmptyCursor extends MatrixCursor {
    public EmptyCursor() {
        super(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_TAKEN});
    }
}
