// Stand-in for the meeting SDK's meeting service (the SDK's meeting engine is native): with no
// engine no meeting can start, so start and join fail with the SDK's "unknown" error and no status
// change ever reaches the listeners.
package us.zoom.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeetingService {
    private static final int MEETING_ERROR_UNKNOWN = 100;

    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();

    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params, StartMeetingOptions options) {
        return MEETING_ERROR_UNKNOWN;
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        return MEETING_ERROR_UNKNOWN;
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }
}
