/*
 * Implements the step counter interface with the fixed name "StepCounter", empty init and
 * permission hooks, a daily count of zero, and a change callback that is never stored or called.
 */
package com.quaviro.sled.module.empty;

import com.quaviro.sled.module.IStepCounter;
import com.quaviro.sled.util.Method;

public class EmptyStepCounter extends EmptyApi implements IStepCounter {
    @Override
    public String getModuleName() {
        return "StepCounter";
    }

    @Override
    public void init() {

    }

    @Override
    public void onPermissionGrant() {

    }

    @Override
    public long getTodayStep() {
        return 0;
    }

    @Override
    public void onStepCounterChange(Method.Action1<Long> calback) {

    }
}
