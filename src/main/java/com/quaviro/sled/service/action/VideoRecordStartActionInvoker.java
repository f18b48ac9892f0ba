/*
 * Opens VideoRecordStartActivity from the current context; it reads no parameters.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.VideoRecordStartActivity;

public class VideoRecordStartActionInvoker extends BaseActionInvoker  {

    public VideoRecordStartActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        Intent intent = new Intent(context, VideoRecordStartActivity.class);
        context.startActivity(intent);
    }
}
