// Stand-in for the meeting SDK's start parameters (the SDK's meeting engine is native).
package us.zoom.sdk;

public class StartMeetingParamsWithoutLogin {
    public String userId;
    public int userType;
    public String displayName;
    public String zoomAccessToken;
    public String meetingNo;
}
