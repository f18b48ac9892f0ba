/*
 * Lets activities call the resume check when none exists; it only logs, with "Check" as the module
 * name.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import com.quaviro.sled.module.ICheckApi;

/**
 * Stands where no resume check is configured.
 */
public class EmptyCheckApi extends EmptyApi implements ICheckApi {

    @Override
    public String getModuleName() {
        return "Check";
    }

    @Override
    public void checkOnActivityResume(Activity activity) {
        doNothing();
    }

}
