/*
 * Opens the schedule screen and applies pushed changes, each call taking a Context; a delete
 * string such as "a,b" names two schedules.
 */
package com.quaviro.sled.module;

import android.content.Context;

import org.json.JSONObject;

public interface IScheduleApi {
    /**
     * 打开日程界面
     */
    void startScheduleFragment(Context context);

    /**
     * 新增或更新推送来的日程
     */
    void insertOrUpdateNaturalSchedules(Context context, JSONObject schedule);

    /**
     * 删除推送指定的日程，scheduleIds以逗号分隔
     */
    void deleteNaturalSchedules(Context context, String scheduleIds);
}
