// Stand-in for the meeting SDK's meeting service listener (the SDK's meeting engine is native).
package us.zoom.sdk;

public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}
