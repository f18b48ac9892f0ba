/*
 * Joins a meeting by passing the meetingCode parameter and the context to join on the
 * meeting-startup implementation that ServiceLoaderHelper loads for the interface declared in
 * StartWeMeetActionInvoker.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.utils.ServiceLoaderHelper;

public class JoinWeMeetActionInvoker extends BaseActionInvoker {
    public JoinWeMeetActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        String code = params.getProperty("meetingCode");
        StartWeMeetActionInvoker.ITencentMeetingStartup tencentMeetingStartup =
                ServiceLoaderHelper.load(StartWeMeetActionInvoker.ITencentMeetingStartup.class);
        tencentMeetingStartup.join(context,code);
    }
}
