/*
 * Counts steps: callers set it up, read today's total, or observe Long updates.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.util.Method;

public interface IStepCounter {

    void init();
    void onPermissionGrant(); // 权限成功后调用
    long getTodayStep();
    void onStepCounterChange(Method.Action1<Long> action1);
}
