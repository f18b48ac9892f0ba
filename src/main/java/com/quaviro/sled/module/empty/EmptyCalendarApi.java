package com.quaviro.sled.module.empty;

import com.quaviro.sled.module.ICalendarApi;

/**
 * Stands where the calendar module is left out.
 */
public class EmptyCalendarApi extends EmptyApi implements ICalendarApi {

    @Override
    public String getModuleName() {
        return "Calendar";
    }

}