/*
 * Starts a meeting session through an implementation of the nested startup interface that is found
 * at runtime. Only start is used here; join and exportLog are left to other callers.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.utils.ServiceLoaderHelper;

public class StartWeMeetActionInvoker extends BaseActionInvoker {


    public StartWeMeetActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        // The implementation comes from ServiceLoaderHelper, so whichever module registers one
        // decides what start does.
        ITencentMeetingStartup tencentMeetingStartup = ServiceLoaderHelper.load(ITencentMeetingStartup.class);
        tencentMeetingStartup.start(context);
    }

    public interface ITencentMeetingStartup {
        void start(Context context);
        void join(Context context, String shareUrl);
        void exportLog(Context context);
    }
}
