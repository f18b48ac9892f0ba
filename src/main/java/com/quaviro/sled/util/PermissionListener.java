package com.quaviro.sled.util;

import java.util.HashMap;

/**
 * Hears the answer to a permission request: each permission with whether it was granted, or
 * that the request was cancelled.
 */
public interface PermissionListener {

    void onComplete(HashMap<String, Boolean> results);

    void onCancel();
}
