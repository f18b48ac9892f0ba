package com.quaviro.sled.module.empty;

import android.content.Context;
import com.quaviro.sled.module.IScheduleApi;
import org.json.JSONObject;

/**
 * Stands where the schedule module is left out: schedule pushes and screens are ignored.
 */
public class EmptyScheduleApi extends EmptyApi implements IScheduleApi {

    @Override
    public String getModuleName() {
        return "Schedule";
    }

    @Override
    public void startScheduleFragment(Context context) {
        doNothing();
    }

    @Override
    public void insertOrUpdateNaturalSchedules(Context context, JSONObject schedule) {
        doNothing();
    }

    @Override
    public void deleteNaturalSchedules(Context context, String scheduleIds) {
        doNothing();
    }

}