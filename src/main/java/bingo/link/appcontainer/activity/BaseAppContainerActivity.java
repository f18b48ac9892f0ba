/*
 * Base activity for app containers that adds callback-style activity results and an optional
 * finish listener to CMBaseActivity. Result requests and their handlers are delegated to an
 * ActivityResultActionManager, which also receives every onActivityResult. A listener taken from
 * OnActivityFinishController in onCreate can consume the back press and is told when the activity
 * finishes.
 */
package bingo.link.appcontainer.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.OnActivityFinishController;
import com.quaviro.utils.activity.ActivityResultAction;
import com.quaviro.utils.activity.ActivityResultActionManager;
import com.quaviro.utils.activity.IActivityResultActionManager;

public class BaseAppContainerActivity extends CMBaseActivity implements IActivityResultActionManager {

    /**
     * Built with this activity, so each container keeps its own set of pending result actions.
     */
    protected ActivityResultActionManager activityResultActionManager = new ActivityResultActionManager(this);

    protected OnActivityFinishController.IOnActivityFinishListener onActivityFinishListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // popListener is called once per creation, which binds the listener prepared before launch
        // to this instance; the value may be null, and later uses check for that.
        onActivityFinishListener = OnActivityFinishController.popListener();
    }

    @Override
    public void startActivityForResult(Intent intent, com.quaviro.utils.activity.ActivityResultAction action) {
        activityResultActionManager.startActivityForResult(intent, action);
    }

    @Override
    public void removeActivityResultHandler(com.quaviro.utils.activity.ActivityResultAction action) {
        activityResultActionManager.removeActivityResultHandler(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first, then the manager dispatches it to the matching
        // registered action.
        activityResultActionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onBackPressedIntercept() {
        boolean ret = super.onBackPressedIntercept();
        // The listener is asked only when the superclass did not already handle the back press,
        // and its answer becomes the return value.
        if (!ret && onActivityFinishListener != null) {
            ret = onActivityFinishListener.onBackPressed();
        }
        return ret;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the listener is told only once finishing has been requested.
        if (onActivityFinishListener != null) {
            onActivityFinishListener.onFinish();
        }
    }
}
