package com.quaviro.sled.analytic;

import android.app.IntentService;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.LogPrint;

import java.io.File;
import java.io.FilenameFilter;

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
        if ((!file.exists() || file.length() == 0) && listPending(file).length == 0)
            return;
        Intent intent = new Intent(BaseApplication.Instance, EventIntentService.class);
        BaseApplication.Instance.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = EventLogHelper.getLogFile();
        if (file.exists() && file.length() > 0) {
            // The file is moved aside first, so events recorded during the upload are kept.
            File sending = new File(file.getParentFile(), "event-" + System.currentTimeMillis() + ".log");
            synchronized (EventLogHelper.class) {
                file.renameTo(sending);
            }
        }
        for (File sending : listPending(file)) {
            try {
                EventLogHelper.getClient().putFile(sending.getName(), sending);
                sending.delete();
            } catch (Exception e) {
                LogPrint.error(TAG, "upload failed, kept for next time: " + e);
            }
        }
    }

    /** Lists the batches moved aside that were not uploaded yet. */
    private static File[] listPending(final File file) {
        File[] files = file.getParentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.equals(file.getName()) && name.startsWith("event-") && name.endsWith(".log");
            }
        });
        return files == null ? new File[0] : files;
    }
}
