package com.quaviro.sled.analytic;

import android.app.IntentService;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.LogPrint;

import java.io.File;

/**
 * Uploads the recorded events in the background; what was uploaded leaves the device.
 */
public class EventIntentService extends IntentService {
    private static final String TAG = "EventIntentService";

    public EventIntentService() {
        super(TAG);
    }

    /** Starts an upload when events are waiting. */
    public static void checkAndSendLog() {
        File file = EventLogHelper.getLogFile();
        if (!file.exists() || file.length() == 0)
            return;
        Intent intent = new Intent(BaseApplication.Instance, EventIntentService.class);
        BaseApplication.Instance.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = EventLogHelper.getLogFile();
        if (!file.exists() || file.length() == 0)
            return;
        // The file is moved aside first, so events recorded during the upload are kept.
        File sending = new File(file.getParentFile(), "event-" + System.currentTimeMillis() + ".log");
        synchronized (EventLogHelper.class) {
            if (!file.renameTo(sending))
                return;
        }
        try {
            EventLogHelper.getClient().putFile(sending.getName(), sending);
            sending.delete();
        } catch (Exception e) {
            LogPrint.error(TAG, "upload failed, kept for next time: " + e);
        }
    }
}
