/*
 * Starts activities for result under request codes it hands out itself, keeping each code's action
 * until that code's result arrives through onActivityResult, which the activity is to pass on.
 */
package com.quaviro.utils.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Gives each start its own request code and runs the action of a result once.
 */
public class ActivityResultActionManager {
    /** Request codes start here, clear of the small codes activities use themselves. */
    public static final int FIRST_REQUEST_CODE = 0x3000;
    protected final Activity activity;
    protected final SparseArray<ActivityResultAction> actions = new SparseArray<ActivityResultAction>();
    protected int nextRequestCode = FIRST_REQUEST_CODE;

    public ActivityResultActionManager(Activity activity) {
        this.activity = activity;
    }

    public void startActivityForResult(Intent intent, ActivityResultAction action) {
        int requestCode = nextRequestCode++;
        // Codes run from FIRST_REQUEST_CODE to 0xFFFF, keeping within 16 bits, then wrap back to
        // FIRST_REQUEST_CODE.
        if (nextRequestCode > 0xFFFF)
            nextRequestCode = FIRST_REQUEST_CODE;
        actions.put(requestCode, action);
        activity.startActivityForResult(intent, requestCode);
    }

    public void removeActivityResultHandler(ActivityResultAction action) {
        int index = actions.indexOfValue(action);
        if (index >= 0)
            actions.removeAt(index);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAction action = actions.get(requestCode);
        if (action == null)
            return;
        // Removed before running, so each result runs its action at most once, even if the action
        // starts another activity.
        actions.remove(requestCode);
        action.run(requestCode, resultCode, data);
    }
}
