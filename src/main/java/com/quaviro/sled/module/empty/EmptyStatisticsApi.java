package com.quaviro.sled.module.empty;

import com.quaviro.sled.module.IStatisticsApi;

/**
 * Stands where the statistics module is left out.
 */
public class EmptyStatisticsApi extends EmptyApi implements IStatisticsApi {

    @Override
    public String getModuleName() {
        return "Statistics";
    }

}