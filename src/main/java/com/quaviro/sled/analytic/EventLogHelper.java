/*
 * Builds an Event from the caller's fields plus a timestamp and turns it into one text line with
 * the IEventLogClient the server config selects. It appends that line to event/event.log under the
 * app's files directory. The enum overloads pass the category's value, and the six-argument one
 * passes null parameters. append is synchronized on EventLogHelper.class, the same lock
 * EventIntentService takes while renaming the file, so a line is never written while the file is
 * being moved aside.
 */
package com.quaviro.sled.analytic;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.analytic.v1.EventLogClientV1;
import com.quaviro.sled.analytic.v1.EventLogClientV2;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.ServerConfigManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records what the user does (opened an app, signed out ...) as events, one line each, in the
 * event log file; EventIntentService uploads the file.
 */
public class EventLogHelper {
    private static final String TAG = "EventLogHelper";

    /** The logs service when the server config names one, else the UAM server's. */
    public static IEventLogClient getClient() {
        // The config is read on every call, so each event and each upload uses whichever client it
        // names at that moment.
        ServerConfigModel model = ServerConfigManager.getServerConfigModel();
        if (model != null && !TextUtils.isEmpty(model.getLogsUri()))
            return new EventLogClientV2();
        return new EventLogClientV1();
    }

    public static File getLogFile() {
        return new File(BaseApplication.Instance.getFilesDir(), "event/event.log");
    }

    public static void onEvent(Event.ModuleCategory moduleCategory, String moduleName, String eventType,
                               String eventEntry, String eventParams, String targetId, String targetName) {
        onEvent(moduleCategory.value, moduleName, eventType, eventEntry, eventParams, targetId, targetName);
    }

    /** An event without parameters. */
    public static void onEvent(Event.ModuleCategory moduleCategory, String moduleName, String eventType,
                               String eventEntry, String targetId, String targetName) {
        onEvent(moduleCategory.value, moduleName, eventType, eventEntry, null, targetId, targetName);
    }

    public static void onEvent(String moduleCategory, String moduleName, String eventType,
                               String eventEntry, String eventParams, String targetId, String targetName) {
        Event event = new Event();
        event.moduleCategory = moduleCategory;
        event.moduleName = moduleName;
        event.eventType = eventType;
        event.eventEntry = eventEntry;
        event.eventParams = eventParams;
        event.targetId = targetId;
        event.targetName = targetName;
        // Local time in a fixed pattern; Locale.US keeps the digits ASCII whatever the device
        // language.
        event.eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The client decides the line's format, so V1 and V2 lines can differ.
        append(getClient().toEventString(event));
    }

    protected static synchronized void append(String line) {
        try {
            File file = getLogFile();
            // The first event creates the event directory.
            file.getParentFile().mkdirs();
            // Opened in append mode and reopened for each event, so earlier lines stay.
            FileWriter writer = new FileWriter(file, true);
            try {
                // The newline ends each event, keeping one event per line.
                writer.write(line + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // A failed write loses only this event; the caller never sees an exception.
            LogPrint.error(TAG, "event not recorded: " + e);
        }
    }
}
