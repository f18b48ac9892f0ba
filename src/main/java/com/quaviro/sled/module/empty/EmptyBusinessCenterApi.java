/*
 * Lets business-center callers run while the module is absent: the name "BusinessCenter" appears
 * in the log, and getHasAtOrApproval only logs.
 */
package com.quaviro.sled.module.empty;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.IBusinessCenterApi;

/**
 * Stands where the business center is left out.
 */
public class EmptyBusinessCenterApi extends EmptyApi implements IBusinessCenterApi {

    @Override
    public String getModuleName() {
        return "BusinessCenter";
    }

    @Override
    public void getHasAtOrApproval(DMessageModel msg) {
        doNothing();
    }

}
