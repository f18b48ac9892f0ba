/*
 * A single call through which other code asks the business center to refresh.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.model.DMessageModel;

public interface IBusinessCenterApi {
    /**
     * 刷新业务中心的@我与待审批提示，msg为触发刷新的消息（可为空）
     */
    void getHasAtOrApproval(DMessageModel msg);
}
